/*
 * Fills unused bit positions: it encodes and decodes like Bits under a fixed name, and its empty
 * ToString drops it from a parent's printout.
 */
package util.Field;

import b.FieldException;

// ReservedBits
public class ReservedBits extends Bits
{
    public static final String NAME = "~~reserved";

    public ReservedBits(int bits) {
        super(NAME, bits, 0);
    }

    public ReservedBits(int bits, int value) {
        super(NAME, bits, value);
    }

    public Field copy() {
        ReservedBits f = new ReservedBits(size);
        f.copy(this);
        f.mask = mask;
        f.value = value;
        return f;
    }

    // do not print for reserved bits
    public String ToString(String indent) throws FieldException {
        return "";
    }
}
