/*
 * An Int under a fixed name that getFrom looks up among a parent's children.
 */
package util.Field;

// TimeStamp
// A field containing an int time stamp value
public class TimeStamp extends Int
{
    public final static String NAME = "Time stamp"; 
    /**
     * (1<<31) is the minimum int; subtracting 1 wraps to 2147483647.
     */
    public final static int MAX = (1 << 31) - 1;

    public TimeStamp() {
        super(NAME);
        value = 0;
    }

    public Field copy() {
        TimeStamp f = new TimeStamp();
        f.copy(this);
        f.value = value;
        return f;
    }

    public static TimeStamp getFrom(Field f) {
       return (TimeStamp)f.FindChild(NAME);
    }
}
