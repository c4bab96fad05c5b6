package rasp;

/**
 * Abstract base class for both Requests and Responses.
 */
abstract class RaspMessage
{
  /**
   * Message ID.
   */
  protected int id;
  
  /**
   * Message payload.
   */
  protected byte[] payload;
  
  /**
   * Derived class will call.
   */
  RaspMessage()
  {
    // Empty rather than null, so a reply without data leaves an empty payload.
    payload = new byte[0];
  }
  
  /**
   * Command Id with no arguments.
   *
   * @param theId Command Id.
   */
  RaspMessage(int theId)
  {
    // An empty array rather than null, so encode writes only the id.
    this(theId, new byte[0]);
  }
  
  /**
   * Command Id with single byte of data.
   *
   * @param theId Command Id.
   * @param data  Data.
   */
  RaspMessage(int theId, byte data)
  {
    id = theId;
    // One-byte payload.
    payload = new byte[1];
    payload[0] = data;
  }
  
  /**
   * Command Id with byte array of data.
   *
   * @param theId Command Id.
   * @param data  Data.
   */
  RaspMessage(int theId, byte[] data)
  {
    id = theId;
    // Kept by reference, not copied.
    payload = data;
  }
  
  /**
   * Decode. Unique for Request and Response
   *
   * @param data  Encoded data.
   */
  abstract void decodePayload(byte[] data) throws RASP_Exception;
  
  /**
   * Encode. Unique for Request and Response. Returns data.
   */
  abstract byte[] encode() throws RASP_Exception;
  
  /**
   * Return Id.
   */
  public final int getId()
  {
    // encode writes the id as three bytes.
    return id;
  }
}
