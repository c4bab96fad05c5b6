package util;

public final class LittleEndian
{
	/**
	 * convert 1 byte from buffer, into an unsigned short, with offset idx
	 * @param buffer: byte[]
	 * @param idx: position of byte in byte array
	 * @return (short)
	 */
	public static short toShortViaByte(byte[] buffer, int idx) throws DrudgeryException {
		short result;
		
		try{
			result = (short)(buffer[idx] & 0x00ff);
		}
		catch( Exception e ){
			throw new DrudgeryException(e.getMessage());
		}

		return result;
	}
	
	/**
	 * convert 2 bytes from buffer, into a short, with offset 0 - Little Endian
	 * @param buffer: byte[]
	 * @return (short)
	 */
	public static short toShort(byte[] buffer) throws DrudgeryException{
		return toShort(buffer, 0);
	}
	
	/**
	 * convert 2 bytes from buffer, into a short, with offset idx - Little Endian
	 * @param buffer: byte[]
	 * @param idx: start of short in byte array
	 * @return (short)
	 */
	public static short toShort(byte[] buffer, int idx) throws DrudgeryException{
		// Low byte first: {0x34, 0x12} gives 0x1234. Masking the low byte stops its sign extension
		// from overwriting the high byte.
		short result;
		
		try{
			//create short by OR'ing bytes backwards - Little Endian Format
			result = (short)((buffer[idx++] & 0x00ff) | ((buffer[idx] & 0x00ff) << 8));
		}
		catch( Exception e ){
			throw new DrudgeryException(e.getMessage());
		}

		return result;
	}

	/**
	 * convert 2 bytes from buffer, into a int, with offset 0 - Little Endian
	 * note: same as converting short and casting to int, but without sign extension
	 * @param buffer: byte[]
	 * @return (int)
	 */
	public static int toIntViaShort(byte[] buffer) throws DrudgeryException{
		// The mask removes sign extension: {0xFF, 0xFF} gives 65535, not -1.
		return toShort(buffer) & 0x0000FFFF;
	}
	
	/**
	 * convert 2 bytes from buffer, into a int, with offset idx - Little Endian
	 * note: same as converting short and casting to int, but without sign extension
	 * @param buffer: byte[]
	 * @param idx: start of short in byte array
	 * @return (int)
	 */
	public static int toIntViaShort(byte[] buffer, int idx) throws DrudgeryException{
		return toShort(buffer, idx) & 0x0000FFFF;
	}
	
	/**
	 * convert 4 bytes from buffer, into a int, with offset 0 - Little Endian
	 * @param buffer: byte[]
	 * @return (int)
	 */
	public static int toInt(byte[] buffer) throws DrudgeryException{
		return toInt(buffer, 0);
	}

	/**
	 * convert 4 bytes from buffer, into a int, with offset idx - Little Endian
	 * @param buffer: byte[]
	 * @param idx: start of int in byte array
	 * @return (int)
	 */
	public static int toInt(byte[] buffer, int idx) throws DrudgeryException{
		// Example: {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
		int result;
		
		try{
			//create int by OR'ing bytes backwards - Little Endian Format
			result = (buffer[idx++] & 0x000000FF) 
						 | ((buffer[idx++] & 0x000000FF) << 8)
						 | ((buffer[idx++] & 0x000000FF) << 16)
						 | ((buffer[idx] & 0x000000FF) << 24);
		}
		catch( Exception e ){
			throw new DrudgeryException(e.getMessage());
		}

		return result;
	}
	
	/**
	 * convert short to 2 byte buffer - Little Endian
	 * @return byte[] 2 bytes long
	 */
	public static byte[] fromShort(short value) throws DrudgeryException{
		byte[] buffer = new byte[2];
		
		fromShort(value, buffer);
			
		return buffer;
	}

	/**
	 * convert short to buffer 
	 * short value's 2 bytes placed into buffer - Little Endian
	 */
	public static void fromShort(short value, byte[] buffer) throws DrudgeryException{
		fromShort(value, buffer, 0);
	}

	/**
	 * convert short to buffer 
	 * short value's 2 bytes placed into buffer with offset idx - Little Endian
	 */
	public static void fromShort(short value, byte[] buffer, int idx) throws DrudgeryException{
		// The shift works on the sign-extended int, but the byte cast keeps only bits 8..15, so
		// negative values encode correctly.
		try{
			//split short into bytes, least significant first - Little Endian Format
			buffer[idx] = (byte)(value);
			++idx;
			buffer[idx] = (byte)(value >>> 8);
		}
		catch( Exception e ){
			throw new DrudgeryException(e.getMessage());
		}
	}

	/**
	 * convert int to 4 byte buffer - Little Endian
	 * @return byte[] 4 bytes long
	 */
	public static byte[] fromInt(int value) throws DrudgeryException{
		byte[] buffer = new byte[4];
		
		fromInt(value, buffer);
			
		return buffer;
	}

	/**
	 * convert int to buffer 
	 * int value's 4 bytes placed into buffer - Little Endian
	 */
	public static void fromInt(int value, byte[] buffer) throws DrudgeryException{
		fromInt(value, buffer, 0);
	}

	/**
	 * convert int to buffer 
	 * int value's 4 bytes placed into buffer with offset idx - Little Endian
	 */
	public static void fromInt(int value, byte[] buffer, int idx) throws DrudgeryException{
		try{
			//split int into bytes, least significant first - Little Endian Format
			buffer[idx] = (byte)(value);
			++idx;
			buffer[idx] = (byte)(value >>> 8);
			++idx;
			buffer[idx] = (byte)(value >>> 16);
			++idx;
			buffer[idx] = (byte)(value >>> 24);
		}
		catch( Exception e ){
			throw new DrudgeryException(e.getMessage());
		}
	}

	/**
	 * Method created to convert a string in IP address form into a int IP address
	 */
	public static int convertIP_Address(String ip) {
		int idx;
		int[] part = new int[4];
		
		//cycle through IP creating each integer!
		String str = ip;
		for(int i = 0; i < 4; i++){
			idx = str.indexOf('.');
			
			//check for ending
			if( idx <= 0 ){
				idx = str.length();
			}
			
			//pull integer out
			String substr = str.substring(0, idx);
			//convert it into integer
			try {
				part[i] = Integer.parseInt(substr); 
			}
			catch (NumberFormatException nfe) {};  // on error the part stays zero
			   
			//move beyond that part
			if( (idx+1) > str.length() ){
				// Stops once the string is used up, so "10.1" gives 10.1.0.0.
				break;
			}
			str = str.substring(idx+1, str.length());
		}

		//merge all int ip address portions together in one IP address
		return (part[0] << 24) + (part[1] << 16) + (part[2] << 8) + part[3];
	}

	/**
	 * Method to convert a int IP address into a string IP address
	 */
	public static String convertIP_Address(int ip) {
		return (ip >>> 24) + "." + ((ip >> 16) & 0x0FF) + "." + ((ip >> 8) & 0x0FF) + "." + (ip & 0x0FF);
	}

}
