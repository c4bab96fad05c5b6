/*
 * Holds a run of whole bytes, sized at 8 bits per byte, and copies them straight between its array
 * and a buffer at a plain byte index. A zero-length field takes every remaining byte when
 * decoding, and setting a value of another length resizes it.
 */
package util.Field;

import b.FieldException;

// Bytes
// A field containing variable number of bytes to be exchanged
public class Bytes extends Field
{
    byte[] data;

    public Bytes(String name, int len) {
        super(name, (8*len));
        data = new byte[len];
    }

    public Field copy() {
        Bytes f = new Bytes(name, data.length);
        f.copy(this);
        System.arraycopy(data, 0, f.data, 0, data.length);
        return f;
    }

    public int decode(byte[] b, int idx) {
        if (data == null || data.length == 0) {
            // An empty array first grows to b.length-idx, so it swallows the rest of the buffer.
            data = new byte[b.length-idx];
        }
        System.arraycopy(b, idx, data, 0, data.length);
        idx += data.length;
        return idx;
    }

    public int encode(byte[] b, int idx) {
        System.arraycopy(data, 0, b, idx, data.length);
        idx += data.length;
        return idx;
    }

    public byte[] Value() {
        return data;
    }

    public void Value(byte[] b) {
        if (data.length != b.length)
            data = new byte[b.length];
        System.arraycopy(b, 0, data, 0, data.length);
    }

    /**
     * Counts bits from the current array, so 3 bytes give 24; the size field and any children are
     * ignored.
     */
    public int Size() throws FieldException {
        if (data == null)
            return 0;
        return data.length<<3;
    }

    // override this to implement your special value to string
    protected String ValueToString(String indent) throws FieldException {
        byte[] b = new byte[Size()/8];
        encode(b, 0);
        String ret = "";
        for (int i = 0 ; i < Size()/8 ; i++) {
            String code = Integer.toHexString(0xff&b[i]);
            if (code.length() < 2)
                code = "0" + code;
            ret += code;
        }
        return ret;
    }
}
