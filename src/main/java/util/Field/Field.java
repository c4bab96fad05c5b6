package util.Field;

import b.FieldException;

import java.util.Vector;

// Base class for all other fields. A field can be a named container with a list of named sub-fields
public abstract class Field
{
    protected static final String indentation = "  ";
    protected String name;
    protected Vector children = new Vector();
    protected int size;

    public Field(String name) {
        this(name,0);
    }

    protected Field(String name, int size) {
        this.name = name; 
        this.size = size;
    }

    public abstract Field copy();
    /**
     * Appends deep copies of f's children without clearing existing ones, so copy into a freshly
     * built field.
     */
    public void copy(Field f) {
        name = f.name;
        size = f.size;
        for (int i = 0 ; i < f.children.size() ;i++) {
            Field cf = (Field)f.children.elementAt(i);
            children.addElement(cf.copy());
        }
    }

    /**
     * Returns the first child whose name matches exactly, or null.
     */
    public Field FindChild(String name) {
        for (int i = 0 ; i < children.size() ;i++) {
            Field f = (Field)children.elementAt(i);
            if (f.name.compareTo(name) == 0)
                return f;
        }
        return null;
    }

    public Field child(int n) {
        if (n >= children.size())   // return null if no such child 
            return null;
        return (Field)children.elementAt(n);
    }

    public int SizeOfChildren() throws FieldException {
        int ret = 0;
        for (int i = 0 ; i < children.size() ;i++) {
            Field f = (Field)children.elementAt(i);
            ret += f.Size();
        }
        return ret;
    }

    // returns 0 for generic fields
    public int Size() throws FieldException {
        // Own size plus the children's; the children must total whole bytes, e.g. 3 + 4 bits
        // throws.
        int ret = size;
        if (children.size() > 0) {
            int sz = SizeOfChildren();
            int whole = (sz/8)*8;
            int extra = (sz - whole);
            if (extra > 0)
                throw new FieldException("There are some unaccounted for bits");
            else
                ret += sz;

        }
        return ret;
    }

    public String Name() {
        return name;
    }
    public void AddChild(Field f) {
        children.addElement(f);
    }

    public String ToString() throws FieldException {
        return ToString("");
    }

    /**
     * A field whose ValueToString returns null prints only its name; children follow with deeper
     * indentation.
     */
    public String ToString(String indent) throws FieldException
    {
        String cur = indent + name; 
        String valueStr;
        if ((valueStr = ValueToString(indent)) != null)
            cur += " = " + valueStr + "\n";
        else
            cur += "\n";
        indent += indentation;
        for (int i = 0 ; i < children.size() ;i++) {
            cur += ((Field)children.elementAt(i)).ToString(indent);
        }

        return cur;
    }

    // override this to implement your special value to string
    protected String ValueToString(String indent) throws FieldException {
        return null;
    }

    // decode contiguous bytes for these fields, expecting to be in the same order
    public void decode(byte[] b) throws FieldException {
        decode(b, 0);
    }

    /**
     * Children decode in order, each starting at the index the previous one returned. A leaf
     * without an override consumes nothing.
     */
    public int decode(byte[] b, int idx) throws FieldException {
        if (children.size() > 0) { // allow the children to do the decoding
            for (int i = 0 ; i < children.size() ;i++) {
                Field f = (Field)children.elementAt(i);
                idx = f.decode(b, idx);
            }
            return idx;
        } 
        return idx;
    }

    /**
     * Unlike decode, a leaf without an override throws.
     */
    public int encode(byte[] b, int idx) throws FieldException {
        if (children.size() > 0) { // allow the children to do the encoding
            for (int i = 0 ; i < children.size() ;i++) {
                Field f = (Field)children.elementAt(i);
                idx = f.encode(b, idx);
            }
            return idx;
        } 
        throw new FieldException("Abstract object cannot encode data");
    }

    // allow you to convert the field to a byte array
    public byte[] toByteArray() throws FieldException {
        // Size() throws unless the children fill whole bytes. The buffer starts zeroed, which Bits
        // encoding relies on since it ORs into existing bytes.
        byte[] b = new byte[Size()/8];
        encode(b, 0);
        return b;
    }
}
