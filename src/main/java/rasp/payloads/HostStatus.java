/*
 * Decodes an 8-byte host status message. The first four bytes, read big-endian, give the time
 * value, and the next four carry packed indicator bits. The constructor unpacks everything once
 * into fields, and the getters only read those fields. Read errors from BigEndian are rethrown as
 * RASP_Exception.
 */
package rasp.payloads;

import rasp.RASP_Exception;

import util.BigEndian;
import util.DrudgeryException;

/**
 * Host time/status info structure.
 */
public class HostStatus {
	/** Time value read from the first four bytes of the status */
	private int time;
	
	private boolean callRequest;
	
	/** off=(0b00); dim=(0b01); bright=(0b10); (0b11) is invalid */
	private int ledStatus;
	
	private boolean blowerOn;
	
	private boolean timeout;
	
	private boolean rtcValueSuspect;
	
	private boolean safeState;
	
	private boolean eraseRequest;
	
	/**
	 * Constructor.
	 * @param buf a byte buffer to construct from
	 * @throws RASP_Exception problem parsing buffer
	 */
	public HostStatus (byte[] buf) throws RASP_Exception {
		// The time word sits at offset 0 and the indicator word at offset 4, so exactly 8 bytes
		// are accepted.
		if (buf.length != 8)
			throw new RASP_Exception("Received status has incorrect length!");
		
		try {
			time = BigEndian.toInt(buf);
			int indicators = BigEndian.toInt(buf, 4);
			
			callRequest = (indicators & 1) != 0;
			// Bits 1 and 2 hold the LED field; for example, indicators 0b0100 gives (4 & 6) >> 1 =
			// 2, which is bright.
			ledStatus = (indicators & 6) >> 1;
			blowerOn = (indicators & 8) != 0;
			timeout = (indicators & 16) != 0;
			rtcValueSuspect = (indicators & 32) != 0;
			safeState = (indicators & 64) != 0;
			// Only the low eight indicator bits are examined, and the upper 24 bits are ignored.
			eraseRequest = (indicators & 128) != 0;
		} catch (DrudgeryException e) {
			throw new RASP_Exception(e.getMessage());
		}
	}
	
	public int getTime () {
		return time;
	}
	
	public boolean isCallRequest () {
		return callRequest;
	}
	
	public int getLED_Status () {
		return ledStatus;
	}
	
	public String getLED_StatusText () {
		switch (ledStatus) {
			case 0b00: return "Off";
			case 0b01: return "Dim";
			case 0b10: return "Bright";
			// The 0b11 LED value is the only other result the mask can produce.
			default: return "???";
		}
	}
	
	/**
	 * The three LED checks exclude each other, and all three return false when ledStatus is 3.
	 */
	public boolean areLEDsOff () {
		if (ledStatus == 0b00)
			return true;
		else
			return false;
	}
	
	public boolean areLEDsDim () {
		if (ledStatus == 0b01)
			return true;
		else
			return false;
	}

	public boolean areLEDsBright () {
		if (ledStatus == 0b10)
			return true;
		else
			return false;
	}
	
	public boolean isBlowerOn () {
		return blowerOn;
	}
	
	public boolean isTimeout () {
		return timeout;
	}
	
	public boolean isRtcValueSuspect () {
		return rtcValueSuspect;
	}
	
	public boolean isSafeState () {
		return safeState;
	}
	
	public boolean isEraseRequest () {
		return eraseRequest;
	}
	
}
