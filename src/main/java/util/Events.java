package util;

import b.FieldException;

import java.util.Vector;

/**
 * Records keep insertion order, and IDs are not checked for uniqueness.
 */
public class Events{
	//holds events
	Vector events = new Vector();
	
	public Events(){
	}

	/**
	 * Method to Add EventRecords to Event vector
	 * @param event
	 */
	public void add(EventRecord event){
		events.addElement(event);
	}
	
	/**
	 * Method to get Event from Vector with index
	 * @param idx
	 * @return
	 */
	public EventRecord get(int idx){
		return (EventRecord)events.elementAt(idx);
	}

	/**
	 * Method to dump all Event information
	 * @return
	 * @throws FieldException
	 */
	public String ToString() throws FieldException{
		String str = "";

		for (int i = 0; i < events.size(); i++)
			str += get(i).ToString();

		return str;
	}

	/**
	 * Method to find EventRecord with matching ID in Vector
	 * @param ID
	 * @return Event
	 */
	public EventRecord Find(int ID) throws FieldException{
		EventRecord event;

		//cycle through above items
		for (int i = 0; i < events.size(); i++){
			event = (EventRecord)(events.elementAt(i));
			if (event.ID() == ID){
				return event;
			}
		}

		throw new FieldException("Unknown Event ID: " + ID);
	}

	/**
	 * Method to get to get Event Size in Bytes
	 * @return
	 * @throws FieldException
	 */
	public int Size() throws FieldException{
		int size = 0;

		for (int i = 0; i < events.size(); i++)
			size += ((EventRecord)(events.elementAt(i))).SizeInBytes();

		return size;
	}

	/**
	 * Method to get number of Event objects
	 * @return count
	 */
	public int count(){
		return events.size();
	}
	
	/**
	 * Method for encoding Events objects byte array
	 * @param data
	 * @param idx
	 * @throws FieldException
	 */
	public void encode(byte[] data, int idx) throws FieldException{
		EventRecord event;

		for (int i = 0; i < events.size(); i++){
			event = (EventRecord)(events.elementAt(i));
			event.encode(data, idx);
			idx += event.SizeInBytes();
		}
	}

	/**
	 * Method for encoding Events objects into a new byte array using encode(data, idx)
	 * @return
	 * @throws FieldException
	 */
	public byte[] toByteArray() throws FieldException{
		// Sized from Size(), so every record must write exactly SizeInBytes bytes.
		byte[] data = new byte[Size()];
		
		encode(data, 0);
		
		return data;
	}

}
