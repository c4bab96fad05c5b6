/*
 * Models a setting encoded as an ID byte, then a length field (one byte, or two bytes low first),
 * then the data children. Length() sums the data children's sizes, divides by 8 and stores the
 * result in the length child, so the length is refreshed each time it is asked for; encode calls
 * it before writing. decode checks the ID, reads the length, copies just this setting's bytes into
 * a temporary buffer and lets the parent decode the children from it. Access only labels the dump
 * output.
 */
package util;

import b.FieldException;

import util.Field.Field;

public class Setting extends Field{
	public static final int RO = 0;
	public static final int RW = 1;
	public static final int WO = 2;
	public static final int NA = 3;

	/**
	 * Child order: the ID is child 0, the length child 1, and data fields start at 2.
	 */
	public static final int LengthFieldIndex = 1;
	public static final int DataFieldIndex = 2;
	
	int access;
	boolean twoByteLength;
	
	util.Field.Byte id = new util.Field.Byte("ID");
	util.Field.Byte len = new util.Field.Byte("Length");
	util.Field.Short len2 = new util.Field.Short("Length2");

	public Setting(String name, int access, byte id){
		this(name, access, id, false);
	}
	
	public Setting(String name, int access, byte id, boolean twoByteLength){
		super(name, 0);

		this.access = access;
		this.twoByteLength = twoByteLength;
		
		this.id.Value(id);
		
		AddChild(this.id);
		if( this.twoByteLength ){
			AddChild(len2);
		}else{
			AddChild(len);
		}
		// The length starts at zero, so a setting without data encodes a zero length.
		setLen(0);
		
	}

	public Setting(String name, byte id){
		this(name, NA, id);
	}
	
	private Setting(Setting instance){
		super(instance.name, 0);

		access = instance.access;
		twoByteLength = instance.twoByteLength;
		
		copy(instance);
		
		// Re-binds the fields to the copied children; which length child sits at index 1 depends
		// on twoByteLength.
		id = (util.Field.Byte)children.elementAt(0);
		if( twoByteLength ){
			len2 = (util.Field.Short)children.elementAt(1);
		}else{
			len = (util.Field.Byte)children.elementAt(1);
		}
	}
	
	public Setting(Field f, int access, byte id) throws FieldException{
		this(f, access, id, false);
	}

	public Setting(Field f, int access, byte id, boolean twoByteLength) throws FieldException{
		this(f.Name(), access, id, twoByteLength);
		
		AddChild(f);
		
		// Called for its side effect of storing the added field's byte length.
		Length();
	}
	
	public int Length() throws FieldException{
		int dataLen = 0;
		
		for (int i = DataFieldIndex; i < children.size(); i++){
			Field data = ((Field)(children.elementAt(i)));
			dataLen += data.Size();
		}
		// Example: data children of 8 and 16 bits give 24 / 8 = 3 bytes.
		setLen(dataLen / 8);

		if( twoByteLength ){
			return len2.Value();
		}else{
			return len.Value();
		}
	}

	//special function for length field
	private void setLen(int len){
		if( twoByteLength ){
			len2.Value(len);
		}else{
			this.len.Value(len);
		}
	}

	@Override
	public int decode(byte[] data, int idx) throws FieldException {
		int idxTmp = idx;
		// One more byte is added below when the length takes two bytes.
		int headerLen = 2; //id byte + length byte
		
		byte id = data[idxTmp++];
		
		if (ID() != id)
			throw new FieldException(name + " ID mismatch: Class ID " + ID() + " != data ID " + id + " @ idx " + idx);

		//get current field data length
		int len = (0xff & data[idxTmp++]);
		
		if( twoByteLength ){
			// Example: length bytes 0x2C then 0x01 give 44 + 256 = 300.
			len += (0xff & data[idxTmp++]) << 8;
			++headerLen;
		}
		
		//if length > 0
		if (len > 0){
			//copy id, length and data bytes of this setting into temp byte[]
			byte[] tmpData = new byte[len+headerLen];
			// tmpData ends at this setting's last byte, and its index 0 matches idx in data.
			System.arraycopy(data, idx, tmpData, 0, len+headerLen);
			
			// super.decode returns an index into tmpData, so idx maps it back to data.
			idxTmp = idx + super.decode(tmpData, 0);

			// The decoded end must equal the header plus the length recomputed from the decoded
			// children.
			if (idxTmp != idx + headerLen + Length())
				throw new FieldException("Decode size mismatch: new data items?");
		}
		
		// With a zero length no child is decoded, and the result points just past the header.
		return idxTmp;
	}

	@Override
	public Field copy(){
		return new Setting(this);
	}

	private String Access() throws FieldException{
		switch (access){
			case RO: return "Read Only";
			case RW: return "Read\\Write";
			case WO: return "Write Only";
			case NA: return "Not Applicable";
			// An access value outside 0 to 3 makes both dump methods throw.
			default: throw new FieldException("Invalid");
		}
	}
	
	public byte ID(){
		return id.Value();
	}

	@Override
	public int encode(byte[] buffer, int idx) throws FieldException {
		//handle ID field encoding
		buffer[idx++] = id.Value();
				
		//handle length field encoding
		//note: Length() returns the data length in bytes
		buffer[idx++] = (byte)Length();
		// In two-byte mode the high byte follows the low one, in the order decode reads them.
		if( twoByteLength ){
			buffer[idx++] = (byte)((Length() >> 8) & 0x00FF);
		}
		
		//handle data encoding
		Field data;
		for (int i = DataFieldIndex; i < children.size(); i++){ //skip setting id & length fields
			data = ((Field)(children.elementAt(i)));
			// Each child's encode returns the next free index, which chains the data fields.
			idx = data.encode(buffer, idx);
		}

		return idx;		
	}

	/**
	 * Return setting attributes and data in string form needing for dumping data. 
	 */
	@Override
	public String ToString(String tab) throws FieldException{
		String str = "";
		
		str += tab + name + " (ID: " + ID() + ", Access: " + Access() + ")\n";

		//increase tab length for child elements
		tab += indentation;
		for (int i = DataFieldIndex; i < children.size(); i++){
			str += ((Field)(children.elementAt(i))).ToString(tab);
		}
		
		return str;
	}

	/**
	 * Return setting attribute data in string form
	 */
	@Override
	protected String ValueToString(String indent) throws FieldException{
		return indent + "ID: " + ID() + ", Access: " + Access();
	}

	/**
	 * Return size of setting in bytes
	 */
	public int SizeInBytes() throws FieldException{
		return Size() / 8;
	}
	
	//no-op
	protected int set(byte[] data, int idx) throws FieldException {
		return idx;
	}
}
