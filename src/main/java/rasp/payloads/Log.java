package rasp.payloads;

import rasp.RASP_Exception;

import util.BigEndian;
import util.Drudgery;
import util.DrudgeryException;

/**
 * Log handling class.
 */
public class Log {
	/** Number of bytes to read from host device to get a response */
	private static final int NUM_RESPONSE_BYTES = 10;
	
	/** Offset within response to number of bytes per block of internal data */
	private static final int NUM_BYTES_PER_BLOCK_OFFSET = 0;
	private static final int NUM_BYTES_PER_BLOCK_SIZE = 2;
	
	/** Offset within response to number of blocks in internal data */
	private static final int NUM_BLOCKS_OFFSET = NUM_BYTES_PER_BLOCK_OFFSET + NUM_BYTES_PER_BLOCK_SIZE;
	private static final int NUM_BLOCKS_SIZE = 4;
	
	/** Offset within response to total number of bytes in internal data */
	private static final int NUM_BYTES_OFFSET = NUM_BLOCKS_OFFSET + NUM_BLOCKS_SIZE;
	
	/** The number of bytes in each block of data */
	private int bytesPerBlock;
	/** The number of blocks of data */
	protected int numberOfBlocks;
	/** The number of bytes of data */
	protected int numberOfBytes;
	
	/** The number of bytes in the final block of data */
	private int numberOfBytesInFinalBlock;
	
	/** Buffer to build the block current data segment or the entire data segment into one chunk */
	private byte[] buffer;
	/** Index to easily write the block data bytes into a buffer */
	private int currentIndex = 0;
	
	/**
	 * Constructor.
	 * @param buf a byte buffer to construct from
	 * @throws RASP_Exception problem parsing buffer
	 */
	public Log (byte[] buf) throws RASP_Exception {
		if (buf.length != NUM_RESPONSE_BYTES)
			throw new RASP_Exception("Log info has incorrect length!");
		
		try {
			bytesPerBlock = BigEndian.toShort(buf);
			numberOfBlocks = BigEndian.toInt(buf, NUM_BLOCKS_OFFSET);
			numberOfBytes = BigEndian.toInt(buf, NUM_BYTES_OFFSET);
			
			numberOfBytesInFinalBlock = numberOfBytes - (numberOfBlocks - 1) * bytesPerBlock;
			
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
	 * Gets the entire byte buffer data that makes up the log.
	 * @return the binary log
	 */
	public byte[] getBytes () {
		return buffer;
	}

	/**
	 * Gets the number of blocks of data of the log.
	 * @return the number of blocks of data 
	 */
	public int getNumBlocks () {
		return numberOfBlocks;
	}
	
	/**
	 * Gets the total number of bytes of the log.
	 * @return total number of bytes
	 */
	public int getNumBytes () {
		return numberOfBytes;
	}
	
	/**
	 * Returns the length of a block of data.
	 * @return the number of bytes in a block of data
	 */
	public int getBytesPerBlock () {
		return bytesPerBlock;
	}
	
	/**
	 * Returns the length of the final block.
	 * @return the number of bytes in the final block of data
	 */
	public int getNumBytesFinalBlock () {
		return numberOfBytesInFinalBlock;
	}
}
