package util;

/**
 * Class to manipulate multibyte (big endian) numbers.
 */
public final class BigEndian {
	public static short toShort (byte[] buf) throws DrudgeryException {
		return toShort(buf, 0);
	}

	public static short toShort (byte[] buf, int index) throws DrudgeryException {
		try {
			return (short)((buf[index] & 0xFF) << 8 | (buf[index + 1] & 0xFF));
		} catch (Exception e) {
			throw new DrudgeryException(e.getMessage());
		}
	}
	
	/** 
	 * Returns the integer represented by the specified bytes of a buffer.
	 * 
	 * The byte order of the integer within a buffer is Big Endian.
	 */
	public static int toIntViaShort (byte[] buf) throws DrudgeryException {
		return toShort(buf) & 0xFFFF;
	}
	
	/** 
	 * Returns the integer represented by the specified bytes of a buffer, starting from a given offset.
	 * 
	 * The byte order of the integer within a buffer is Big Endian.
	 */
	public static int toIntViaShort (byte[] buf, int index) throws DrudgeryException {
		// effectively treat the leading two bytes as all zeros and perform a normal java short to java int cast:
		return BigEndian.toShort(buf, index) & 0xFFFF;  
	}
	
	/** 
	 * Returns the integer represented by the specified bytes of a buffer.
	 * 
	 * The byte order of the integer within a buffer is Big Endian.
	 */
	public static int toIntViaTriplet (byte[] buf) throws DrudgeryException {
		return toIntViaTriplet(buf, 0);
	}
	
	/** 
	 * Returns the integer represented by the specified bytes of a buffer, starting from a given offset.
	 * 
	 * The byte order of the integer within a buffer is Big Endian.
	 */
	public static int toIntViaTriplet (byte[] buf, int index) throws DrudgeryException {
		try {
			// Effectively treat one byte as all zeros and return (b[index] << 16) | (b[index + 1] << 8) | b[index + 2]
			return (buf[index++] & 0xFF) << 16 | (buf[index++] & 0xFF) << 8 | (buf[index] & 0xFF);
		} catch (Exception e) {
			throw new DrudgeryException(e.getMessage());
		}
	}
	
	/** 
	 * Returns the integer represented by the specified bytes of a buffer.
	 * 
	 * The byte order of the integer within a buffer is Big Endian.
	 */
	public static int toInt (byte[] buf) throws DrudgeryException {
		return toInt(buf, 0);
	}
	
	/** 
	 * Returns the integer represented by the specified bytes of a buffer, starting from a given offset.
	 * 
	 * The byte order of the integer within a buffer is Big Endian.
	 */
	public static int toInt (byte[] buf, int index) throws DrudgeryException {
		try {
			return (buf[index++] & 0xFF) << 24 | (buf[index++] & 0xFF) << 16 | (buf[index++] & 0xFF) << 8 | (buf[index] & 0xFF);
		} catch (Exception e) {
			throw new DrudgeryException(e.getMessage());
		}
	}

	/**
	 *  Writes a short value (2 bytes) into a new byte[2] buffer.
	 */
	public static byte[] fromShort (short val) throws DrudgeryException {
		byte[] buf = new byte[2];
		fromShort(val, buf);
		return buf;
	}
	
	/**
	 *  Writes a short value (2 bytes) into a buffer.
	 *  Ensure that the buffer is an array of 2 or more bytes
	 */
	public static void fromShort (short val, byte[] buf) throws DrudgeryException {
		fromShort(val, buf, 0);
	}
	
	/**
	 *  Writes a short value (2 bytes) into a buffer, starting from a given offset.
	 *  Ensure that the buffer has 2 or more bytes from the offset
	 */
	public static void fromShort (short val, byte[] buf, int index) throws DrudgeryException {
		try {
			buf[index]  = (byte)(val >>> 8 );
			buf[index + 1] = (byte)val;
		} catch (Exception e) {
			throw new DrudgeryException(e.getMessage());
		}
	}
	
	/**
	 *  Writes the low 3 bytes of an int value into a buffer, ignoring the most-significant 8 bits.
	 *  Ensure that the buffer is an array of 3 or more bytes
	 */
	public static void fromTriplet (int val, byte[] buf) throws DrudgeryException {
		fromTriplet(val, buf, 0);
	}
	
	/**
	 *  Writes the low 3 bytes of an int value into a buffer, starting from a given offset,
	 *  ignoring the most-significant 8 bits.
	 *  Ensure that the buffer has 3 or more bytes from the offset
	 */
	public static void fromTriplet (int val, byte[] buf, int index) throws DrudgeryException {
		try {
			buf[index]  = (byte)(val >>> 16 );
			buf[index + 1] = (byte)(val >>> 8 );
			buf[index + 2] = (byte)val;
		} catch (Exception e) {
			throw new DrudgeryException(e.getMessage());
		}
	}
	
	/**
	 *  Writes an int value (4 bytes) into a new byte[4] buffer.
	 */
	public static byte[] fromInt (int val) throws DrudgeryException {
		byte[] buf = new byte[4];
		fromInt(val, buf);
		return buf;
	}
	
	/**
	 *  Writes an int value (4 bytes) into a buffer.
	 *  Ensure that the buffer is an array of 4 or more bytes
	 */
	public static void fromInt (int val, byte[] buf) throws DrudgeryException {
		fromInt(val, buf, 0);
	}
	
	/**
	 *  Writes an int value (4 bytes) into a buffer, starting from a given offset.
	 *  Ensure that the buffer has 4 or more bytes from the offset
	 */
	public static void fromInt (int val, byte[] buf, int index) throws DrudgeryException {
		try {
			buf[index]  = (byte)(val >>> 24 );
			buf[index + 1] = (byte)(val >>> 16 );
			buf[index + 2] = (byte)(val >>> 8 );
			buf[index + 3] = (byte)val;
		} catch (Exception e) {
			throw new DrudgeryException(e.getMessage());
		}
	}
}
