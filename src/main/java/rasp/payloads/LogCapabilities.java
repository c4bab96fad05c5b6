package rasp.payloads;

import logging.LogDefinitions;

import rasp.RASP_Exception;

import util.BigEndian;
import util.Drudgery;
import util.DrudgeryException;

/*
 * LogCapabilities is parsed from a device capabilities array gleaned from a received packet.
 * 
 * LogCapabilities encapsulates size/crucial flag for log IDs sent from the device.
 */
public class LogCapabilities {

	private static final int NUM_BYTES_PER_LOG = 6;
	
	private final byte[] buffer;
	
	private final byte numLogs;
	// parallel arrays describing the logs:
	private final byte[] logIDs;
	private final int[] logSizes;
	private final boolean[] logCrucials;
	
	private int totalSize = 0;
	
	
	public LogCapabilities (byte[] buf) throws RASP_Exception {
		if (buf == null || buf.length == 0 || buf.length % NUM_BYTES_PER_LOG != 0)
			throw new RASP_Exception("Log info has incorrect length!");
		
		this.buffer = buf;
		
		// memory allocation for parallel arrays:
		this.numLogs = (byte) (buf.length / NUM_BYTES_PER_LOG);
		logIDs = new byte[numLogs];
		logSizes = new int[numLogs];
		logCrucials = new boolean[numLogs];
		
		for (int i = 0; i < numLogs; i++) {
			final int base = i * NUM_BYTES_PER_LOG; 
			
			logIDs[i] = buf[base];
			try {
				logSizes[i] = BigEndian.toInt(buf, base + 1);
				logCrucials[i] = buf[base + 5] != 0;
			} catch (DrudgeryException e) {
				throw new RASP_Exception(e.getMessage());
			}
			
			totalSize += logSizes[i];
		}
	}
	
	
	public LogCapabilities (byte[] logIDs, int[] logSizes, boolean[] logCrucials) {
		this.numLogs = (byte)logIDs.length;
		this.logIDs = logIDs;
		this.logSizes = logSizes;
		this.logCrucials = logCrucials;
		this.buffer = null;
		for (int size : logSizes)
			totalSize += size;
	}
	
	
	public byte[] getBuffer () {
		return this.buffer;
	}
	public String getBufferString () {
		return Drudgery.toHexString(this.getBuffer());
	}
	
	
	/**
	 * returns number of logs, obviously parsed from the array of capabilities
	 * @return number of logs
	 */
	public byte getNumLogs () {
		return this.numLogs;
	}
	
	/**
	 * returns log IDs as defined in the RASP protocol
	 * @return log ID array
	 */
	public byte[] getLogIDs () {
		return this.logIDs;
	}
	
	/**
	 * returns log sizes, in bytes
	 * @return log size, in bytes
	 */
	public int[] getLogSizes () {
		return this.logSizes;
	}
	
	/**
	 * returns crucial status for each log
	 * @return crucial status, where true is crucial and false is ancillary
	 */
	public boolean[] getLogCrucials () {
		return this.logCrucials;
	}
	
	/**
	 * total size of all logs, in bytes
	 * @return total size of all logs
	 */
	public int getTotalSize () {
		return this.totalSize;
	}
	
	
	public String toString (String indent) {
		String ret = new String();
		for (int i = 0; i < this.numLogs; i++) {
			ret += indent + LogDefinitions.getLogString(this.logIDs[i]) + "; " + this.logSizes[i] / 1024.0 + " KB; crucial=" + this.logCrucials[i];
			if (i != this.numLogs - 1)
				ret += "\n";
		}
		return ret;
	}
	
}
