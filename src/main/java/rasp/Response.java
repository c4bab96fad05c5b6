package rasp;

import util.BigEndian;
import util.Drudgery;
import util.DrudgeryException;

/**
 * Response to Request commands.
 */
final class Response extends RaspMessage
{
  /**
   * Indexed by reply code. RASP_Exception's codes 1, 2, 13 and 15 match the entries here.
   */
  private static final String[] REPLY_NAMES =
  {
    "Accepted",
    "Rejected: menu enabled",
    "Rejected: not available",
    "Rejected: blower on",
    "Rejected: ramping",
    "Rejected: blower off",
    "Rejected: just plain rejected!",
    "Rejected: invalid command",
    "Rejected: not valid in current mode",
    "Rejected: not applicable",
    "Rejected: command obsolete",
    "Rejected: removable media not available",
    "Rejected: variable length data out-of-range",
    "Rejected: in safe state",
    "Rejected: command failed",
    "Rejected: busy",
    "Rejected: sequence no longer valid"
  };
  
  /**
   * 0, shown as "Accepted", until a response is decoded.
   */
  private byte replyCode;

  /**
   * Decode the payload of a Response.  The payload must be array of
   * bytes that looks like this:
   * <br><br>
   * byte[0-2] = message ID<br>
   * byte[3]   = reply code<br>
   * byte[4- ] = payload<br>
   * <br>
   * The payload is loaded into the super class's payload field.  The
   * payload field is left unchanged if there is no return payload.  
   *
   * @param payload   Payload to decode.
   */
  final void decodePayload(byte[] payload) throws RASP_Exception
  {
    int msgLength;

    try
    {
      // Needs three id bytes plus the reply code.
      if(payload.length < 4)
        throw new RASP_Exception("Response's payload is too small");

      // Get the Id
      id = BigEndian.toIntViaTriplet(payload, 0);
      
      // Get the rest
      replyCode = payload[3];
      // With exactly four bytes the earlier payload stays, not cleared.
      if(payload.length > 4)
      {
        msgLength = payload.length - 4;
        this.payload = new byte[msgLength];
        Drudgery.copy(payload, 4, this.payload, 0, msgLength);
      }
    }
    catch(DrudgeryException e)
    { throw new RASP_Exception(e.getMessage()); }
  }

  /**
   * Encode message info.
   *
   * @return Encoded message data.
   */
  final byte[] encode() throws RASP_Exception
  {
    byte[] encode;
    // Three id bytes, reply code, then payload, e.g. a two-byte payload gives 6.
    int length = 4;
    
    if(payload != null)
      length += payload.length;
    try
    {
      encode = new byte[length];
      
      // Copy the command Id
      BigEndian.fromTriplet(id, encode, 0);
      
      // Copy the return code
      encode[3] = replyCode;
      
      // Copy the payload
      if(payload != null)
        Drudgery.copy(payload, 0, encode, 4, payload.length);
    }
    catch(DrudgeryException e)
    { throw new RASP_Exception(e.getMessage()); }
    return encode;
  }

  final String getReplyName()
  {
    try
    {
      // Codes above 16 and negative bytes (0x80 to 0xFF) fall to the unknown text. 0xFF shows as
      // -1.
      return REPLY_NAMES[replyCode];
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return "Unknown reply code (" + replyCode + ")";
    }
  }

  final byte getReplyCode()
  {
    return replyCode;
  }
}
