package util;

import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers for null-terminated byte strings, hex text, byte copies and time strings. Most
 * failures are rethrown as the checked DrudgeryException.
 */
public final class Drudgery 
{
	//null teminator byte & length
	public static final byte NULL_TERMINATOR = 0;
	public static final byte NULL_TERMINATOR_LENGTH = 1;
	
	//User message handler
	public static UserMessage msgHandler = null;

	/**
	 * Only one handler is kept; a new call replaces it, and null switches messages off.
	 */
	public static void setMsgHandler(UserMessage h){
		msgHandler = h;
	}
	
	/**
	 * Without a handler the message is dropped silently.
	 */
	public static void userMsg(String msg){
		if(msgHandler != null){
			msgHandler.userMessage( msg );
		}
	}
	
	/**
	 * Returns String created by converting byte array content starting at index idx up to the null terminator byte
	 * @param buffer
	 * @param idx
	 * @return
	 * @throws DrudgeryException
	 */
	public static String toString(byte[] buffer, int idx) throws DrudgeryException {
		// The scan stops at the first zero byte or at the array end, so an unterminated string
		// runs to the end of the buffer. idx equal to buffer.length gives "". A negative or larger
		// idx is rethrown as DrudgeryException. Bytes are decoded with the platform default
		// charset.
		String result;
		
		try
		{
			int endIdx = idx;
			
			while( endIdx < buffer.length && buffer[endIdx] != NULL_TERMINATOR){
				++endIdx;
			}
			
			result = new String(buffer, idx, (endIdx-idx));
		}
		catch (Exception e)
		{
			throw new DrudgeryException(e.getMessage());
		}
		catch (OutOfMemoryError e){
			// Garbage collection is requested before the error is turned into a checked exception.
			Runtime.getRuntime().gc();
			throw new DrudgeryException(e.getMessage());
		}

		return result;
	}
	
	/**
	 * Returns String created by converting byte array content starting at index idx and numBytes long
	 * @param buffer
	 * @param idx
	 * @return
	 * @throws DrudgeryException
	 */
	public static String toString(byte[] buffer, int idx, int numBytes) throws DrudgeryException {
		String result;
		
		try
		{
			result = new String(buffer, idx, numBytes);
		}
		catch (Exception e)
		{
			throw new DrudgeryException(e.getMessage());
		}
		catch (OutOfMemoryError e){
			Runtime.getRuntime().gc();
			throw new DrudgeryException(e.getMessage());
		}

		return result;
	}
	
	/**
	 * Returns Strings stored as seperate byte sequences with null terminators starting at index idx 
	 * to end of array
	 * @param buffer
	 * @param idx
	 * @return
	 * @throws DrudgeryException
	 */
	public static String[] toStrings(byte[] buffer, int idx) throws DrudgeryException {
		// Only bytes up to the last zero become strings; trailing bytes without a terminator are
		// ignored.
		String[] result = null;
		int i, count = 0;
		
		try
		{
			for( i = idx; i < buffer.length; i++ ){
				if( buffer[i] == NULL_TERMINATOR ){
					++count;
				}
			}
		}
		catch (Exception e)
		{
			throw new DrudgeryException(e.getMessage());
		}

		//create array of strings
		result = new String[count];
		
		for( i = 0; i < count; i++ ){
			result[i] = toString(buffer, idx);
			// Example: for "ab\0c\0", count is 2, and after "ab" idx moves by 3 onto 'c'.
			// Bytes are counted, not decoded chars, which differ for multi-byte characters.
			while( buffer[idx] != NULL_TERMINATOR ){
				++idx;
			}
			++idx; //jump over null terminator
		}

		return result;
	}
	
	/** 
	 * Returns byte array made from string sequence
	 * @param str
	 * @return
	 * @throws DrudgeryException
	 */
	public static byte[] fromString(String str, boolean appendNullTerminator) throws DrudgeryException {
		// One byte per char plus one for the terminator, e.g. "abc" with a terminator needs 4
		// bytes.
		byte[] result = createNewByteArray(str.length()+ (appendNullTerminator?NULL_TERMINATOR_LENGTH:0));
		
		fromString(str, result, 0, appendNullTerminator);

		return result;
	}

	/** 
	 * Puts string sequence (optional with null terminator tag) into byte array and returns length of string
	 * @param str
	 * @return
	 * @throws DrudgeryException
	 */
	public static int fromString(String str, byte[] buffer, int idx, boolean appendNullTerminator) throws DrudgeryException {
		// Each char is cast to a byte, keeping only its low 8 bits. The return value counts the
		// terminator, e.g. "abc" with a terminator returns 4. On overflow, bytes already written
		// stay in the buffer.
		int i = str.length();
		
		try
		{
			for( i = 0; i < str.length(); i++ ){
				buffer[idx+i] = (byte)str.charAt(i);
			}
			
			if( appendNullTerminator ){
				buffer[idx+str.length()] = NULL_TERMINATOR;
				i++;
			}
		}
		catch (Exception e)
		{
			throw new DrudgeryException(e.getMessage());
		}

		return i;
	}

	/** 
	 * Puts string sequences (optional with null terminator tags) into byte array starting at offset idx
	 * @param str: String[]
	 * @param idx: start offset
	 * @throws DrudgeryException
	 */
	public static void fromStrings(String[] str, byte[] buffer, int idx, boolean appendNullTerminator) throws DrudgeryException {
		// Strings are packed back to back; without terminators they cannot be split again by
		// toStrings.
		for( int i = 0; i < str.length; i++ ){
			idx += fromString(str[i], buffer, idx, appendNullTerminator);
		}
	}
	
	/** 
	 * Function to copy contents of one byte array to another, 
	 * dest array must be pre-instantiated and length of array must be >= contents of src array 
	 * @param src
	 * @param dest
	 * @throws DrudgeryException
	 */
	public static void copy(byte[] src, byte[] dest) throws DrudgeryException {
		copy(src, 0, dest, 0, src.length);
	}
	
	/** 
	 * Function to copy contents of one byte array to another, 
	 * dest array must be pre-instantiated and length of dest array must be >= contents of src array
	 * src content will be copied to dest array from idx till end of dest array length 
	 * @param src
	 * @param dest
	 * @throws DrudgeryException
	 */
	public static void copy(byte[] src, int srcIdx, byte[] dest) throws DrudgeryException {
		// Copies dest.length bytes, so src must hold at least srcIdx + dest.length bytes.
		copy(src, srcIdx, dest, 0, dest.length);
	}

	/** 
	 * Function to copy contents of one byte array to another, 
	 * dest array must be pre-instantiated and length of array must be >= contents of src array plus idx offset 
	 * @param src
	 * @param dest
	 * @param idx
	 * @throws DrudgeryException
	 */
	public static void copy(byte[] src, byte[] dest, int idx) throws DrudgeryException {
		copy(src, 0, dest, idx, src.length);
	}

	/** 
	 * Function to copy contents of one byte array to another 
	 * @param src
	 * @param dest
	 * @throws DrudgeryException
	 */
	public static void copy(byte[] src, int srcIdx, byte[] dest, int destIdx, int numBytes) throws DrudgeryException {
		// Copies forward one byte at a time. If an index goes out of range, bytes copied so far
		// stay in dest. Within one array, overlapping ranges with destIdx > srcIdx overwrite
		// source bytes before they are read.
		try
		{
			for( int i = 0; i < numBytes; i++ ){
				dest[destIdx+i] = src[srcIdx+i];
			}
		}
		catch (Exception e)
		{
			throw new DrudgeryException(e.getMessage());
		}
	}
	
	/**
	 * Convert UTC time stamp in seconds, into time string
	 */
	public static String toTimeString(int time, boolean isUTC){
		// Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so the time is the fourth
		// token. Example: "Thu Jan 01 00:00:00 GMT 1970" gives "00:00:00".
		String dateStr = toDateString(time, isUTC);

		int idx = dateStr.indexOf(' ');				//go to first space
		idx = dateStr.indexOf(' ', idx+1);			//skip to second space
		idx = dateStr.indexOf(' ', idx+1);			//skip to third space
		int idx2 = dateStr.indexOf(' ', idx+1);		//skip to forth space

		//return 00:00:00 string
		return dateStr.substring(idx+1, idx2);
	}
	
	/**
	 * Convert UTC time stamp in seconds, into date string
	 */
	public static String toDateString(int time, boolean isUTC){
		String timeStr; 
		
		// Date.toString renders in the default zone, so the zone's offset at that time, daylight
		// saving included, is subtracted first and the local fields then show UTC. Example: an
		// offset of +1h (3600000 ms) subtracts 3600 seconds. The long cast before "* 1000" avoids
		// int overflow.
		if( isUTC ){
			//Rest to UTC time!
			time -= TimeZone.getDefault().getOffset((long)time * 1000)/1000;
			
			//create Date String
			Date stamp = new Date((long)time * 1000);
			String result = stamp.toString();
			int idx = result.indexOf(' ');				//go to first space
			idx = result.indexOf(' ', idx+1);			//skip to next space
			idx = result.indexOf(' ', idx+1);			//skip to next space
			// The fourth space follows the time; the zone name sits between it and the last space.
			idx = result.indexOf(' ', idx+1);			//skip to next space - past time
			
			int idx2 = result.lastIndexOf(' ');			//go to last space - past TimeZone
			String prefix = result.substring(0, idx+1) + "GMT"; 	//replace TimeZone with GMT
			
			// Example result: "Thu Jan 01 00:00:00 GMT 1970".
			timeStr = prefix + " " + result.substring(idx2+1); //append year
		}
		else
			timeStr = (new Date((long)time * 1000)).toString(); 
		
		return timeStr;
	}
	
	/**
	 * Method to generate hex string from binary data
	 * @param data
	 * @return
	 */
	public static String toHexString(byte[] data) {
		return toHexString(data, true);
	}

	/**
	 * Method to generate hex string from binary data
	 * @param data
	 * @param spaceHexChars
	 * @return
	 */
	public static String toHexString(byte[] data, boolean spaceHexChars) {
		// Two uppercase chars per byte, with optional single spaces between bytes and none after
		// the last. Any exception, including null data, yields "".
		String result;
		final String[] hex = { "0", "1", "2", "3",
							   "4", "5", "6", "7",
							   "8", "9", "A", "B",
							   "C", "D", "E", "F"
							 };

		try{
			byte in;
			int idx;
			int strBufSize = data.length << 1;
			
			//if hexChar spacing used
			if( spaceHexChars ){
				// With spacing, empty input gives a capacity of -1; that exception is caught and
				// the result is still "".
				strBufSize = data.length*3 - 1;
			}
			
			StringBuffer output = new StringBuffer(strBufSize);
			//convert binary data into a hex string
			for(idx = 0; idx < data.length; idx++){
				in = (byte) (data[idx] & 0xF0 );
				in = (byte) (in >>> 4);
				in = (byte) (in & 0x0F);

				// The last mask is required: for 0xA5, the byte -96 shifted unsigned as an int
				// gives 0x0FFFFFFA, and only "& 0x0F" brings it back to 0x0A.
				output.append(hex[in]);

				in = (byte) (data[idx] & 0x0F);
				output.append(hex[in]);
				
				if( spaceHexChars && (idx+1 < data.length)){
					output.append(' ');
				}
			}
			
			result = new String(output);
			
		}catch( Exception e ){
			result = "";
		}
		
		return result;
	}

	public static String toHexString(int data){
		return toHexString(data, false);
	}

	/**
	 * Most significant byte first, always 8 hex chars: 0x1234 gives "00001234", or "00 00 12 34"
	 * with spacing.
	 */
	public static String toHexString(int data, boolean hexSupportByteSpacing) {
		byte[] buffer = new byte[4];

		//byte [0] is most significant
		buffer[0] = (byte)((data >> 24) & 0xFF); 
		
		//byte [1]
		buffer[1] = (byte)((data >> 16) & 0xFF);
		
		//byte [2]
		buffer[2] = (byte)((data >> 8) & 0xFF);
		
		//byte [3] is least significant
		buffer[3] = (byte)(data & 0xFF);

		//convert byte content to hex string
		return toHexString(buffer, hexSupportByteSpacing);
	}

	/**
	 * Method to turn hex string to binary Data
	 * @param hexString
	 * @return binary Data
	 * @throws DrudgeryException if the hex string is invalid
	 */
	public static byte[] fromHexString(String hexString) throws DrudgeryException {
		// Accepts upper and lower case digits; empty input gives an empty array. A null string
		// throws NullPointerException, not DrudgeryException. The exception for an invalid char is
		// caught below and rethrown with the same message.
		byte[] data;
		short buffer;
		
		int idx, len = hexString.length();

		//check for even hex string length
		if( (len % 2) != 0 ){
			throw new DrudgeryException("Invalid Hex String!");
		}
		
		data = createNewByteArray(len/2);

		// The new array starts zeroed, so "+=" on it acts as assignment. Example "A5": 'A' gives
		// 0xA0 in buffer, and adding 5 stores 165, i.e. byte 0xA5. For 'C', 'A' - 'C' = -2,
		// negated to 2, plus 10 gives 12.
		buffer = 0;
		try{
			for(idx = 0; idx < len; idx++){
				byte in;
				char hex = hexString.charAt(idx);

				//cycle through hex chars
				if( hex >= '0' && hex <= '9' ){
					in = (byte)('0' - hex);
					in = (byte)((~in) + 1);
				}else if( hex >= 'A' && hex <= 'F' ){
					in = (byte)('A' - hex);
					in = (byte)((~in) + 1);
					in = (byte)(in + 10);
				}else if( hex >= 'a' && hex <= 'f' ){
					in = (byte)('a' - hex);
					in = (byte)((~in) + 1);
					in = (byte)(in + 10);
				}else{
					throw new DrudgeryException("Invalid Hex String!");
				}

				//Pack bytes
				if(idx % 2 == 0){
					//high byte
					buffer = (short)(in << 4);
				}else{
					//low byte
					data[idx/2] += buffer + in; 
				}
			}
		}catch( Exception e ){
			throw new DrudgeryException(e.getMessage());
		}

		return data;
	}

	/**
	 * Allocates memory for new byte array. If insufficient memory error occurs after collecting garbage, DrudgeryException is thrown.
	 * Should be used for any method wishing to return a byte[] in order to make it more likely that array can be allocated.
	 * @param size
	 * @return
	 */
	public static byte[] createNewByteArray(int size) throws DrudgeryException {
		// Allocation is retried once after garbage collection; a negative size is rejected.
		byte[] in;
		
		try
		{
			in = new byte[size];
		}
		catch (NegativeArraySizeException e)
		{
			throw new DrudgeryException("Can't allocate an array having negative size!");
		}
		catch (OutOfMemoryError e)
		{
			//try to collect garbage then
			Runtime.getRuntime().gc();
			
			//try to create byte array again
			try{
				in = new byte[size];
			}
			catch (OutOfMemoryError e2){
				throw new DrudgeryException("Out of Memory!");
			}
		}
		
		return in;
	}
	
	/**
	 * Allocates memory for new byte[] copy of buffer content. Should be used for any method wishing to return a byte[] in order to make it more likely that array can be allocated.
	 * @param orig byte array to copy from
	 * @param offset start offset in orig array to copy data from
	 * @param size size of desired byte array
	 * @return byte[] copy of buffer content
	 * @throws DrudgeryException
	 */
	public static byte[] createNewByteArray(byte[] orig, int offset, int size) throws DrudgeryException {
		byte[] result = createNewByteArray(size);

		// Out-of-range offset or size throws an unchecked IndexOutOfBoundsException here, not
		// DrudgeryException.
		System.arraycopy(orig, offset, result, 0, size);
		
		return result;
	}

	
	
	/**
	 * Clones an array and returns a new array.
	 * If insufficient memory error occurs after collecting garbage, DrudgeryException is thrown.
	 * Should be used for any method wishing to return a byte[] in order to make it more likely that array can be allocated.
	 * @param in
	 * @return
	 */
	public static byte[] clone(byte[] in) throws DrudgeryException{
		// Allocation is retried once after garbage collection. A null array throws
		// NullPointerException.
		byte[] out;
		
		try
		{
			out = new byte[in.length];
		}
		catch (NegativeArraySizeException e)
		{
			throw new DrudgeryException("Can't allocate an array having negative size!");
		}
		catch (OutOfMemoryError e)
		{
			//try to collect garbage then
			Runtime.getRuntime().gc();
			
			//try to create byte array again
			try{
				out = new byte[in.length];
			}
			catch (OutOfMemoryError e2){
				throw new DrudgeryException("Out of Memory!");
			}
		}
		
		//copy data into array
		System.arraycopy(in, 0, out, 0, in.length);
		
		return out;
	}

	//function to convert seconds to a string of H:M:S or up to a day if large enough
	public static String toHMS(long secfull) {
		// Negative gives "expired" and above 86400 gives "more than a day"; exactly 86400 gives
		// "24:00:00". Example: 3725 gives "01:02:05".
		String stringfull;
		
		if (secfull < 0)
			stringfull = "expired";
		else if (secfull > 86400)
			stringfull = "more than a day";
		else
		{
			long HH = (secfull / 3600);
			secfull = secfull - HH * 3600;
			long MM = (secfull / 60);
			secfull = secfull - MM * 60;
			long SS = secfull;
			
			//insert leading zero if hours are one digit
			if (HH < 10) {
				stringfull = "0" + HH;
			} else {
				stringfull = "" + HH;
			}
			if (MM < 10) {
				stringfull += ":0" + MM;
			} else {
				stringfull += ":" + MM;
			}
			if (SS < 10) {
				stringfull += ":0" + SS;
			} else {
				stringfull += ":" + SS;
			}
		}
		return stringfull;
	}
}
