package rasp;

import util.BigEndian;
import util.Drudgery;
import util.DrudgeryException;

final class Request extends RaspMessage
{
  /**
   * Request with no payload.
   *
   * @param msgId Message Id.
   */
  Request(int msgId)
  {
    super(msgId);
  }
  
  /**
   * Request with Boolean payload.
   *
   * @param msgId Message Id.
   * @param flag  Payload.
   */
  Request(int msgId, boolean flag)
  {
    // true is sent as 1, false as 0.
    super(msgId, (byte) (flag ? 1 : 0));
  }
  
  /**
   * Request with byte payload.
   *
   * @param msgId Message Id.
   * @param b     Payload.
   */
  Request(int msgId, byte b)
  {
    super(msgId, b);
  }
  
  /**
   * Command Id with variable-length byte array of data.
   *
   * @param theId Command Id.
   * @param data Data.
   */
  Request(int theId, byte[] data)
  {
    super(theId, data);
  }
  
  /**
   * Decode the payload for a request.  The payload must be array of
   * bytes that looks like this: <br>
   * <br>
   * byte[0-2] = message ID<br>
   * byte[3- ] = payload<br>
   * <br>
   * The payload is loaded into the super class's "payload" array only
   * when there are bytes after the message ID.
   *
   * @param payload   Payload to decode.
   */
  @Override
  final void decodePayload(byte[] payload) throws RASP_Exception
  {
    int msgLength;
    
    // Fewer than three bytes leaves no room for the id.
    if(payload.length < 3)
      throw new RASP_Exception("Request's payload is too small");
    
    try
    {
      // Receiver already stripped checksum
      
      // Get Request Id
      id = BigEndian.toIntViaTriplet(payload, 0);
      
      // Load the payload
      msgLength = payload.length - 3;
      // With exactly three bytes the previous payload stays, not cleared.
      if(msgLength > 0)
      {
        this.payload = new byte[msgLength];
        Drudgery.copy(payload, 3, this.payload, 0, msgLength);
      }
    }
    catch(DrudgeryException e)
    { throw new RASP_Exception(e.getMessage()); }
  }
  
  /**
   * Encode the message. The ordering of the bytes is described with
   * decodePayload().
   *
   * @return Encoded message.
   */
  @Override
  final byte[] encode() throws RASP_Exception
  {
    byte[] encode;
    // Three id bytes then the payload, e.g. a two-byte payload gives 5.
    int length = 3;
    
    // A null payload encodes just the id.
    if(payload != null)
      length += payload.length;
    try
    {
      encode = new byte[length];
      
      // Copy the command Id
      BigEndian.fromTriplet(id, encode, 0);
      
      // Copy the payload
      if(payload != null)
        Drudgery.copy(payload, 0, encode, 3, payload.length);
    }
    catch(DrudgeryException e)
    { throw new RASP_Exception(e.getMessage()); }
    return encode;
  }
}
