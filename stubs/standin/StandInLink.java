package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

import link.SerialLink;

/*
 * STAND-IN PORT: no device or serial port is on these machines. This link.SerialLink leads to a
 * StandInDevice in this process instead: the bytes Link.write sends go to the device, and the
 * device's replies wait in the input stream until Link.read takes them.
 */
public class StandInLink extends SerialLink
{
  private final StandInDevice device;

  public StandInLink(StandInDevice theDevice, int numPort)
  {
    super(numPort, 115200, "STANDIN");
    device = theDevice;
  }

  public void open()
  {
    final Replies replies = new Replies();
    inputStream = replies;
    outputStream = new OutputStream()
    {
      public void write(int b)
      {
        replies.add(device.receive(b));
      }
    };
    connected = true;
  }

  /**
   * Reply bytes the link has not read yet.
   */
  private static class Replies extends InputStream
  {
    private final ArrayDeque<Integer> bytes = new ArrayDeque<Integer>();

    synchronized void add(byte[] frame)
    {
      if(frame != null)
        for(byte b : frame)
          bytes.add(b & 0xFF);
    }

    public synchronized int read() throws IOException
    {
      return bytes.isEmpty() ? -1 : bytes.poll();
    }

    public synchronized int available()
    {
      return bytes.size();
    }
  }
}
