package util;

import b.FieldException;

import java.util.Vector;

public class Settings{
	Vector settings = new Vector();
	
	public Settings(){
	}

	/**
	 * Method to Add Setting objects to Setting vector
	 * @param setting
	 */
	public void add(Setting setting){
		settings.addElement(setting);
	}
	
	/**
	 * Method to get Setting object from Vector with index
	 * @param idx
	 * @return
	 */
	public Setting get(int idx){
		return (Setting)settings.elementAt(idx);
	}

	/**
	 * Method to dump all settings in vector
	 * @return
	 * @throws FieldException
	 */
	public String ToString() throws FieldException{
		String str = "";

		for (int i = 0; i < settings.size(); i++)
			str += get(i).ToString();

		return str;
	}

	/**
	 * Method to find Setting object with matching ID in Vector
	 * @param ID
	 * @return
	 */
	public Setting Find(int ID) throws FieldException{
		Setting setting;

		//cycle through above items
		for (int i = 0; i < settings.size(); i++){
			setting = (Setting)(settings.elementAt(i));
			if (setting.ID() == ID){
				return setting;
			}
		}

		throw new FieldException("Unknown Presciprtion ID: " + ID);
	}

	/**
	 * Method to get to get Settings Size in Bytes
	 * @return
	 * @throws FieldException
	 */
	public int Size() throws FieldException{
		int size = 0;

		for (int i = 0; i < settings.size(); i++)
			size += ((Setting)(settings.elementAt(i))).SizeInBytes();

		return size;
	}

	/**
	 * Method for encoding Settings objects byte array
	 * @param buffer
	 * @param idx
	 * @throws FieldException
	 */
	public void encode(byte[] buffer, int idx) throws FieldException{
		Setting setting;

		for (int i = 0; i < settings.size(); i++){
			setting = (Setting)(settings.elementAt(i));
			setting.encode(buffer, idx);
			idx += setting.SizeInBytes();
		}
	}

}
