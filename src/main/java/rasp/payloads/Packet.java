package rasp.payloads;

import rasp.RASP_Exception;

import util.BigEndian;
import util.Drudgery;
import util.DrudgeryException;

public class Packet {
	private static final int NUM_RESPONSE_BYTES = 12;
	
	/** Offset within response to number of blocks in internal data */
	private static final int NUM_BLOCKS_OFFSET = 0;
	private static final int NUM_BLOCKS_SIZE = 4;
	
	/** Offset within response to total number of bytes in internal data */
	private static final int NUM_BYTES_OFFSET = NUM_BLOCKS_OFFSET + NUM_BLOCKS_SIZE;
	private static final int NUM_BYTES_SIZE = 4;
	
	/** Offset within response to session ID */
	private static final int SESSION_ID_OFFSET = NUM_BYTES_OFFSET + NUM_BYTES_SIZE;
	
	/** The number of blocks of data */
	protected int numberOfBlocks;
	/** The number of bytes of data */
	protected int numberOfBytes;
	
	/** The session ID */
	protected int sessionID = 0;
	
	/** Buffer to build the block current data segment or the entire data segment into one chunk */
	private byte[] buffer;
	/** Index to easily write the block data bytes into a buffer */
	private int currentIndex = 0;
	
	public Packet (byte[] buf) throws RASP_Exception {
		if (buf.length != NUM_RESPONSE_BYTES)
			throw new RASP_Exception("Packet info has incorrect length!");
		
		try {
			numberOfBlocks = BigEndian.toInt(buf);
			numberOfBytes = BigEndian.toInt(buf, NUM_BYTES_OFFSET);
			sessionID = BigEndian.toInt(buf, SESSION_ID_OFFSET);
			
			buffer = Drudgery.createNewByteArray(numberOfBytes);
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}
	
	/**
	 * Appends the specified byte array (which probably came from a block) 
	 * to the internal buffer.
	 * @param block a buffer of data to add to the internal buffer
	 * @throws RASP_Exception problem adding block data to buffer
	 */
	public void add (byte[] block) throws RASP_Exception {
		try {
			Drudgery.copy(block, 0, this.buffer, this.currentIndex, block.length);
			this.currentIndex += block.length;
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}
	
	/**
	 * Gets the entire byte buffer data that makes up the packet.
	 * @return the binary packet
	 */
	public byte[] getBytes () {
		return buffer;
	}

	/**
	 * Gets the number of blocks of data of the packet.
	 * @return the number of blocks of data 
	 */
	public int getNumBlocks () {
		return numberOfBlocks;
	}
	
	/**
	 * Gets the total number of bytes of the packet.
	 * @return total number of bytes
	 */
	public int getNumBytes () {
		return numberOfBytes;
	}
	
	/**
	 * Gets the session id of the packet
	 * @return the session id
	 */
	public int getSessionID() {
		return sessionID;
	}
}
