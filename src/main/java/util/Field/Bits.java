package util.Field;

// Bits
// A variable-size field of data which can be encoded and decoded 
public class Bits extends Field
{
    protected byte mask;
    protected byte value;

    // Set only the mutable fields
    public Bits(String name, int bits) {
        this(name, bits, (byte)0);
    }

    /**
     * The mask has the low `bits` set, e.g. 3 bits gives 0x07; the initial value is stored
     * unmasked.
     */
    public Bits(String name, int bits, byte value) {
        super(name, bits);
        // get the mask for this set of bit
        for (int i = 0 ; i < bits ; i++)
            mask = (byte)((mask<<1) | 0x1);
        // set the initial value
        this.value = value;
    }
    public Bits(String name, int bits, int value) {
        this(name, bits, (byte)value);
    }

    public Field copy() {
        Bits f = new Bits(name, size);
        f.copy(this);
        f.mask = mask;
        f.value = value;
        return f;
    }

    public int encode(byte[] b, int idx) {
        return code(b, idx, true);
    }
    public int decode(byte[] b, int idx) {
        return code(b, idx, false);
    }

    // Set/Get value 
    private int code(byte[] b, int idx, boolean bEncode) {
        // extract the offset: an offset of zero starts the byte
        int offset = (idx & 0xf000)>>12;
        // the actual byte in 
        int byteIdx = idx & 0x0fff;
        // idx carries a bit offset in bits 12-15 and a byte index below. Encoding shifts earlier
        // bits up, so the first field lands in the high bits, as decode expects.
        if (bEncode) {
            b[byteIdx] <<= size;
            b[byteIdx] |= (value & mask);
        } else {
            // cast to make sure unsigned
            value = (byte)(((0xff & b[byteIdx]) >>>(8-size-offset)) & mask);
        }
        // Offset 3 with size 2 returns the same byte at offset 5; offset 5 with size 3 moves to
        // the next byte at offset 0.
        int nextOffset;
        // set the offset
        if ((nextOffset = offset + size)%8 == 0)  // refer to the next byte
            byteIdx += (nextOffset/8);
        else if (nextOffset < 8)          // refer to the same byte
            byteIdx |= (nextOffset<<12);  
        return byteIdx;
    }

    public String ValueToString(String indent) {
       return value + "";
    }

    public byte Value() {
        return value; 
    }

    public void Value(byte v) {
        value = (byte)(v & mask);
    }

    public static byte get(Field f, int idx) {
        return ((Bits)f.children.elementAt(idx)).Value();
    }
    public static void set(Field f, int idx, byte value) {
        ((Bits)f.children.elementAt(idx)).Value(value);
    }
}
