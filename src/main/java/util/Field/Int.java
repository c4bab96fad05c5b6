package util.Field;

// Int
// A field containing an int value to be exchanged
// The user has to handle bit/byte ordering
public class Int extends Field
{
    // Set only the mutable fields
    int value = 0;

    public Int(String name) {
        super(name,32);
    }

    public Field copy() {
        Int f = new Int(name);
        f.copy(this);
        f.value = value;
        return f;
    }

    /**
     * Reads little-endian, as encode writes: bytes 04 03 02 01 give 0x01020304.
     */
    public int decode(byte[] b, int idx) {
        value = 0;
        for (int i = 0 ; i < 4 ; i+= 1) {
            value |= (0xff & b[idx++]) << (i*8);
        }
        return idx;
    }

    /**
     * Writes little-endian: 0x01020304 gives bytes 04 03 02 01.
     */
    public int encode(byte[] b, int idx) {
        b[idx++] = (byte)(value);
        b[idx++] = (byte)(value>>8 & 0xff);
        b[idx++] = (byte)(value>>16 & 0xff);
        b[idx++] = (byte)(value>>24);
        return idx;
    }

    /**
     * The text ends with a newline.
     */
    public String ValueToString(String indent) {
       return value + "\n";
    }

    // returns the int value
    public int Value() {
        return value; 
    }

    public void Value(int s) {
        value = s;
    }
}
