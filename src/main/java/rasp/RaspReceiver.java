package rasp;

import java.util.Arrays;

import util.BigEndian;
import util.Checksum;
import util.DrudgeryException;

/**
 * Decoder for incoming messages, but you shouldn't call this directly.
 *
 * States: 0 idle, 1 prefix seen, 2 id bytes, 3 prefix in id, 4 payload bytes,
 * 5 prefix in payload, 6 first checksum byte, 7 second checksum byte.
 */
class RaspReceiver
{
  byte state = 0;
  private boolean done = false;
  
  byte[] payload;
  short length = 0;
  private byte[] checksumBytes;
  private byte[] rest = new byte[0];
  
  /**
   * Set up.
   */
  RaspReceiver(RaspTransport transport)
  {
    // Holds at most 255 unescaped id and payload bytes; one more raises an exception.
    payload = new byte[255];
    checksumBytes = new byte[2];
  }
  
  /**
   * Process incoming bytes.
   *
   * @param data Incoming data.
   * @return True if complete.
   */
  boolean process(byte[] data) throws RASP_Exception
  {
    short checksum;
    // The loop stops once a frame completes; the bytes after it in the same array are kept and
    // processed first on the next call.
    if(rest.length > 0)
    {
      byte[] joined = Arrays.copyOf(rest, rest.length + data.length);
      System.arraycopy(data, 0, joined, rest.length, data.length);
      data = joined;
      rest = new byte[0];
    }
    done = false;
    
    for(int index = 0; (index < data.length) && (!done); ++index)
    {
      switch (state)
      {
        case 0:
          if(data[index] == 16)
            state = 1;
          break;

        case 1:
          if(data[index] == 1)
          {
            state = 2;
            // Restarting the count drops bytes from any abandoned frame.
            length = 0;
          }
          else
          {
            // Repeated 0x10 keeps waiting, so 0x10 0x10 0x01 still starts a frame.
            if(data[index] == 16)
            {
              // See if prefix before SOH
            }
            else
              state = 0;
          }
          break;

        case 2:
          if(data[index] == 16)
            state = 3;
          else
            addByte(data[index]);
          break;

        case 3:
          if(data[index] == 16)
          {
            // A doubled 0x10 stands for one data byte.
            state = 2;
            addByte(data[index]);
          }
          else
          {
            // Any other byte after a single 0x10 abandons the frame.
            if(data[index] == 2)
              state = 4;
            else
              state = 0;
          }
          break;

        case 4:
          if(data[index] == 16)
            state = 5;
          else
            addByte(data[index]);
          break;

        case 5:
          if(data[index] == 16)
          {
            state = 4;
            addByte(data[index]);
          }
          else
          {
            if(data[index] == 3)
              state = 6;
            else
              state = 0;
          }
          break;

        case 6:
          checksumBytes[0] = data[index];
          state = 7;
          break;

        case 7:
          checksumBytes[1] = data[index];
          // Back to idle before the check, so after a bad checksum the receiver is ready for the
          // next frame.
          state = 0;
          done = true;
          rest = Arrays.copyOfRange(data, index + 1, data.length);
          try
          {
            checksum = BigEndian.toShort(checksumBytes, 0);
            // The checksum covers the id bytes and payload together.
            if(checksum != Checksum.fletchers(payload, length))
              throw new RASP_Exception("bad checksum");
          }
          catch(DrudgeryException e)
          { throw new RASP_Exception(e.getMessage()); }
          break;

        default:
          if(data[index] == 16)
            state = 1;
          break;
      }
    }
    return done;
  }
  
  /**
   * Add a byte to the end of our message.
   *
   * @param aByte Byte to add.
   */
  private void addByte(byte aByte) throws RASP_Exception
  {
    if(length < payload.length)
      payload[length++] = aByte;
    else
      throw new RASP_Exception("payload contains too many bytes");
  }
  
  /**
   * Reset state for next message.
   */
  void reset()
  {
    // The buffer is reused; only length marks the valid bytes.
    state = 0;
    length = 0;
  }
  
  /**
   * Return decoded message payload.
   */
  byte[] getPayload()
  {
    byte[] copy;
    // Returns a copy so later frames do not change it.
    copy = new byte[length];
    for(int i = 0; i < length; ++i)
      copy[i] = payload[i];
    return copy;
  }
}
