/*
 * Names the values of a bit field. The constructor turns an array of Bits into value/name pairs,
 * and ValueToString shows the current value with its name, or every pair when the shared verbose
 * flag is set. The static arrays give ready one-bit pairs for common flags.
 */
package util.Field;

import java.util.Vector;

// Enum
// A Bits Field that represents names for values available some data to be exchanged

public class Enum extends Bits {
   
    class EnumPair {
        byte value;
        String name;
        public EnumPair(byte v, String n) {
            value = v;
            name = n;
        }
    }

    /**
     * Static, so it switches the output of every Enum at once.
     */
    public static boolean verbose = false;
   
    /* Some handy Enum types defined */
    public static Bits truefalse[];
    static {
        truefalse = new Bits[2];
        truefalse[0] = new Bits("false", 1, 0);
        truefalse[1] = new Bits("true", 1, 1);
    }
    public static Bits detect[];
    static {
        detect = new Bits[2];
        detect[0] = new Bits("not detected", 1, 0);
        detect[1] = new Bits("detected", 1, 1);
    }
    public static Bits use[];
    static {
        use = new Bits[2];
        use[0] = new Bits("not used", 1, 0);
        use[1] = new Bits("used", 1, 1);
    }
    public static Bits enabled[];
    static {
        enabled = new Bits[2];
        enabled[0] = new Bits("disabled", 1, 0);
        enabled[1] = new Bits("enabled", 1, 1);
    }
    public static Bits active[];
    static {
        active = new Bits[2];
        active[0] = new Bits("not active", 1, 0);
        active[1] = new Bits("active", 1, 1);
    }
    public static Bits locked[];
    static {
        locked = new Bits[2];
        locked[0] = new Bits("unlocked", 1, 0);
        locked[1] = new Bits("locked", 1, 1);
    }
    public static Bits allowed[];
    static {
        allowed = new Bits[2];
        allowed[0] = new Bits("disallow", 1, 0);
        allowed[1] = new Bits("allow", 1, 1);
    }
    


    Vector map;

    public Enum(String name, Bits[] dataValues, int bits) {
        super(name, bits);
        map = new Vector();
        for (int i = 0 ; i < dataValues.length ; i++)
            map.addElement(new EnumPair(dataValues[i].Value(), dataValues[i].name));
        // The field starts at the first entry's value, so dataValues must not be empty.
        value = dataValues[0].Value();
    }

    private Enum(String name, Vector mapped, int bits) {
        super(name, bits);
        map = mapped;
    }

    public Field copy() {
        // The private constructor reuses this map, so the copy shares its pairs instead of
        // duplicating them.
        Enum f = new Enum(name, map, size);
        f.copy(this);
        return f;
    }

    /**
     * Linear search that returns the first matching name, or null when no pair has that value.
     */
    public String ValueToName(int key) {
        for (int i = 0; i < map.size() ; i++)
            if (((EnumPair)map.elementAt(i)).value == key)
               return ((EnumPair)map.elementAt(i)).name;
        return null;
    }

    /**
     * For value 1 over truefalse this gives "1 (true)", or "1 [0(false), 1(true)]" when verbose.
     */
    public String ValueToString(String indent) {
        String cur = Value() + "";
        if (verbose) 
            cur += " [";
        else
            cur += " (" + ValueToName(Value()) + ")";
        if (verbose) {
            for (int i = 0; i < map.size(); i++) {
                EnumPair f = (EnumPair)map.elementAt(i);
                cur += f.value + "(" + f.name + ")";
                if (i+1 < map.size()) 
                    cur += ", ";
            }
            cur += "]";
        }
        return cur;
    }

    /**
     * Casts child idx to Enum, so any other child type throws ClassCastException.
     */
    public static byte get(Field f, int idx) {
       return ((Enum)f.children.elementAt(idx)).Value();
    }

    /**
     * Stores through Bits.Value(byte), which keeps only the masked bits.
     */
    public static void set(Field f, int idx, byte value) {
       ((Enum)f.children.elementAt(idx)).Value(value);
    }
}
