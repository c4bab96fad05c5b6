/*
 * Builds a field made of a one-byte ID child at index 0 followed by an optional payload field.
 * decode checks that ID against the data before decoding through the parent. copy goes through the
 * private constructor, which rebuilds the children and then re-binds id.
 */
package util;

import b.FieldException;

import util.Field.Field;

public class EventRecord extends Field{
	util.Field.Byte id = new util.Field.Byte("ID");
	
	public EventRecord(String name, byte id){
		super(name, 0);
		
		this.id.Value(id);
		
		AddChild(this.id);
	}

	private EventRecord(EventRecord instance){
		super(instance.name, 0);
		
		copy(instance);
		
		// id is re-pointed at child 0 so that ID() reads the copied child rather than the field
		// made by the initializer, which this constructor never adds as a child.
		id = (util.Field.Byte)children.elementAt(0);
	}
	
	public EventRecord(Field f, byte id) throws FieldException{
		this(f.Name(), id);
		
		AddChild(f);
	}
	
	@Override
	public int decode(byte[] data, int idx) throws FieldException {
		// The ID byte is compared without being consumed; super.decode then starts at the same idx
		// and decodes the ID child too.
		if (ID() != data[idx])
			throw new FieldException("Event ID mismatch");

		return super.decode(data, idx);
	}

	public byte ID(){
		return id.Value();
	}

	@Override
	public int encode(byte[] data, int idx) throws FieldException {
		return super.encode(data, idx);
	}

	@Override
	public String ToString(String tab) throws FieldException{
		String str = "";
		
		str += tab + name + " (ID: " + ID() + ")";
		if (b.Settings.getValue() == 2)
		{
			tab += indentation;

			for (int i = 1; i < children.size(); i++)
				str += ((Field)(children.elementAt(i))).ToString(tab);
		}
		return str;
	}

	@Override
	public Field copy(){
		return new EventRecord(this);
	}

	public int SizeInBytes() throws FieldException {
		return Size() / 8;
	}
	
	/**
	 * Example: Size() of 24 gives SizeInBytes 3 and dataLength 2, the bytes after the ID.
	 */
	public byte dataLength() throws FieldException{
		return (byte)(SizeInBytes() - 1);
	}
	
	protected int set(byte[] data, int idx) throws FieldException {
		return idx;
	}
}
