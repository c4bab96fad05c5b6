/*
 * A Short under a fixed name that getFrom looks up among a parent's children, returning null if it
 * is absent.
 */
package util.Field;

// TimeStampRelative
// A field containing a short int relative time stamp value
public class TimeStampRelative extends Short
{
    public final static String NAME = "Time stamp (relative)"; 
    /**
     * 65535, the largest value a 16-bit unsigned Short field can hold.
     */
    public final static int MAX = (1 << 16) - 1;

    public TimeStampRelative() {
        super(NAME);
        value = 0;
    }

    public TimeStampRelative(int v) {
        super(NAME);
        value = v;
    }

    public Field copy() {
        TimeStampRelative f = new TimeStampRelative();
        f.copy(this);
        f.value = value;
        return f;
    }

    public static TimeStampRelative getFrom(Field f) {
       return (TimeStampRelative)f.FindChild(NAME);
    }
}
