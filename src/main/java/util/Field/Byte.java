package util.Field;

// Byte
// A field containing a byte of data to be exchanged
public class Byte extends Field
{
    // Set only the mutable fields
    int value = 0;

    public Byte(String name) {
        super(name, 8);
    }

    public Field copy() {
        Byte f = new Byte(name);
        f.copy(this);
        f.value = value;
        return f;
    }

    /**
     * idx must be a plain byte index. Stores 0 to 255, as Value(int) does.
     */
    public int decode(byte[] b, int idx) {
        value = 0xff & b[idx++];
        return idx;
    }

    public int encode(byte[] b, int idx) {
        b[idx++] = (byte)value;
        return idx;
    }

    public String ValueToString(String indent) {
       return value + "";
    }

    public byte Value() {
        return (byte)(0xff & value); 
    }

    public void Value(int s) {
        value = 0xff & s;
    }
}
