package util.Field;

// Short
// A field containing a short int to be exchanged
// The user has to handle bit/byte ordering
public class Short extends Field
{
    // Set only the mutable fields
    int value = 0;

    public Short(String name) {
        super(name, 16);
    }

    public Field copy() {
        Short f = new Short(name);
        f.copy(this);
        f.value = value;
        return f;
    }

    /**
     * Little-endian both ways: bytes 34 12 give 0x1234.
     */
    public int decode(byte[] b, int idx) {
        value = 0;
        for (int i = 0 ; i < 2 ; i++) {
            int v = (0xff&b[idx++])<<(i*8);
            value |= v;
        }
        return idx;
    }

    public int encode(byte[] b, int idx) {
        b[idx++] = (byte)(value);
        b[idx++] = (byte)(value>>8 & 0xff);
        return idx;
    }

    public String ValueToString(String indent) {
       return (0xffff & value) + "";
    }

    /**
     * Stored unmasked; encode writes only the low 16 bits and Value() masks to them.
     */
    public void Value(int s) {
        value = s;
    }

    // returns the int value
    public int Value() {
        return 0xffff & value;
    }
}
