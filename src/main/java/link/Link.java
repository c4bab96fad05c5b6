package link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.Drudgery;
import util.DrudgeryException;

/**
 * Abstraction for all the possible ways we can communicate with the device.
 */
public abstract class Link
{
  /**
   * Whether the link is open.
   */
  protected boolean connected = false;
  
  /**
   * OutputStream for sending data
   */
  protected OutputStream outputStream;
  
  /**
   * InputStream for receiving data
   */
  protected InputStream inputStream;
  
  /**
   * Maximum number of bytes written in one chunk.
   */
  protected int max_send_size = 64 * 1024;
  
  protected Link()
  {
  }
  
  /**
   * Open the connection.
   */
  public abstract void open() throws LinkException;
  
  /**
   * Close the connection.
   */
  public void close()
  {
    // Marked closed first, so write and read reject calls from here on whatever the stream closes
    // do.
    connected = false;
    
    // Try to close all the streams
    if(outputStream != null)
    {
      try
      { outputStream.close(); }
      catch(IOException e) { /* ignore */ }
      // Nulled so a second close skips it.
      outputStream = null;
    }
    
    if(inputStream != null)
    {
      try
      { inputStream.close(); }
      catch(IOException e) { /* ignore */ }
      // A null input stream also makes read report the link as not open.
      inputStream = null;
    }
  }
  
  /**
   * Write data to the opened link.
   *
   * @param data Data to write.
   */
  public void write(byte[] data) throws LinkException
  {
    if(connected)
    {
      try
      {
        int dataLen = data.length;
        int offset = 0;
        // Sends in chunks of at most max_send_size, e.g. 150000 bytes with a 65536 limit go as
        // 65536, 65536 and 18928. Empty data sends nothing.
        while(dataLen > 0)
        {
          int thisLen = dataLen;
          if(dataLen > max_send_size)
            thisLen = max_send_size;
          
          byte[] thisData;
          try
          { thisData = Drudgery.createNewByteArray(data, offset, thisLen); }
          catch(DrudgeryException e)
          {
            e.printStackTrace();
            throw new LinkException("Failed to allocate temp buffer");
          }
          
          // Each chunk is written and flushed before the next is copied.
          writeOutput(thisData);
          
          offset += thisLen;
          dataLen -= thisLen;
          
          Drudgery.userMsg("Sending " + thisLen + " bytes (" + offset + " of " + data.length + " sent)");
        }
      }
      catch(IOException e)
      { throw new LinkException(e.getMessage()); }
    }
    else
      throw new LinkException("Connection not open");
  }
  
  /**
   * Subclasses override this and readInput to change how bytes move.
   */
  protected void writeOutput(byte[] data) throws IOException
  {
    outputStream.write(data);
    outputStream.flush();
  }
  
  /**
   * Read data from previously open link.
   *
   * @return Data.
   */
  public byte[] read() throws LinkException
  {
    if(connected && (inputStream != null))
    {
      try
      {
        byte[] data;
        int len;
        // Reads only what is available, so a short read is an error, not a partial result.
        if((len = inputStream.available()) > 0)
        {
          data = Drudgery.createNewByteArray(len);
          if(data.length == readInput(data))
            return data;
          throw new LinkException("Mismatch between available and read!");
        }
        // Nothing available: reads into an empty buffer and returns null for no data.
        data = Drudgery.createNewByteArray(len);
        readInput(data);
        
        // No data
        return null;
      }
      catch(DrudgeryException e)
      { throw new LinkException(e.getMessage()); }
      catch(IOException e)
      { throw new LinkException(e.getMessage()); }
    }
    // Also reached when connected but the input stream is null.
    throw new LinkException("Connection not open");
  }
  
  /**
   * For derived classes.
   *
   * @param buffer Buffer to read data into.
   * @return Number of bytes read.
   * @throws IOException
   */
  protected int readInput(byte[] buffer) throws IOException
  {
    return inputStream.read(buffer);
  }
  
  public boolean isConnected()
  {
    return connected;
  }
}
