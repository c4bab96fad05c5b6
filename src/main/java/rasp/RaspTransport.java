package rasp;

import link.Link;
import link.LinkException;

import util.BigEndian;
import util.Checksum;
import util.Drudgery;
import util.DrudgeryException;

import a.Clock;

/**
 * Automatically encodes/decodes outgoing/incoming RASP messages.
 */
abstract class RaspTransport
{
  /**
   * Elapsed time
   */
  private final Clock clock = Clock.getInstance();
  
  /**
   * Link to use.
   */
  private Link link;
  
  /**
   * For decoding data.
   */
  private RaspReceiver receiver = new RaspReceiver(this);
  
  private boolean debugBytes = false;

  /**
   * Set with link.
   *
   * @param theLink Link.
   */
  RaspTransport(Link theLink)
  {
    link = theLink;
  }

  public void enableDebug(boolean enabled)
  {
    debugBytes = enabled;
  }
  
  /**
   * Encode and send a message.
   * Framing: 0x10 0x01, id bytes, 0x10 0x02, payload, 0x10 0x03, checksum.
   * Every 0x10 inside the data is doubled.
   *
   * @param msg Message.
   */
  protected void send(RaspMessage msg) throws RASP_Exception
  {
    // The first three bytes are the message id and are framed apart, so data needs at least three
    // bytes.
    byte data[] = msg.encode();
    int count = 0;
    
    // Count prefix bytes that need escaping
    for(int i = 0; i < data.length; ++i)
      if(data[i] == 16)
        ++count;
    
    // Create message
    byte[] frame = new byte[data.length + 8 + count];
    int index = 0;
    
    // Packetize and escape
    frame[index++] = 16;
    frame[index++] = 1;
    // Doubling 0x10 lets the receiver tell a data byte from a marker.
    for(int i = 0; i < 3; ++i)
    {
      if(data[i] == 16)
        frame[index++] = 16;
      frame[index++] = data[i];
    }
    frame[index++] = 16;
    frame[index++] = 2;
    for(int i = 3; i < data.length; ++i)
    {
      if(data[i] == 16)
        frame[index++] = 16;
      frame[index++] = data[i];
    }
    frame[index++] = 16;
    frame[index++] = 3;
    
    try
    {
      // Add checksum
      short checksum = Checksum.fletchers(data, (short) data.length);
      BigEndian.fromShort(checksum, frame, index);
      
      // Write to link!
      link.write(frame);
      if(debugBytes)
        System.out.println("To Host: " + Drudgery.toHexString(frame, false));
    }
    catch(DrudgeryException e)
    { throw new RASP_Exception(e.getMessage()); }
    catch(LinkException e)
    { throw new RASP_Exception("LinkException: " + e.getMessage()); }
  }
  
  /**
   * Read and decode a message.
   *
   * @param msg       Message to return.
   * @param timeout   Max time to wait for response.
   */
  protected void receive(RaspMessage msg, long timeout) throws RASP_Exception
  {
    boolean done = false;
    byte[] data;
    // Drops any partial frame left from an earlier call.
    receiver.reset();
    try
    {
      // Calc time
      long future = clock.elapsedMillis() + timeout;
      // Bytes kept from the read that completed the last frame come first.
      done = receiver.process(new byte[0]);
      
      do
      {
        if(!done && (data = link.read()) != null)
          done = receiver.process(data);
        // Checked after each read, so a frame completed at the deadline is used. The wait can
        // overrun by up to about 100 ms plus read time.
        if(!done && clock.elapsedMillis() > future)
          throw new RASP_Exception("Link Timed out ");
        
        // Keep from bogging down
        try
        { Thread.sleep(100); }
        catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        
      } while(!done);
      
      if(debugBytes)
        System.out.println("From Host: " +
          Drudgery.toHexString(receiver.getPayload(), false));
      // The payload still begins with the three id bytes, which decodePayload parses.
      msg.decodePayload(receiver.getPayload());
    }
    catch(LinkException e)
    { throw new RASP_Exception("LinkException: " + e.getMessage()); }
  }
}
