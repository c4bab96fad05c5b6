package rasp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

import link.Link;

import standin.StandInDevice;

/**
 * A link that keeps what is written and answers each write with the next scripted reply.
 */
public class ScriptedLink extends Link
{
  public final ByteArrayOutputStream sent = new ByteArrayOutputStream();
  private final ArrayDeque<byte[]> replies;

  /**
   * @param replies Raw bytes to answer each write with, in order.
   */
  public ScriptedLink(byte[]... replies)
  {
    this.replies = new ArrayDeque<byte[]>(Arrays.asList(replies));
    connected = true;
  }

  /**
   * A framed reply: 3 id bytes, the reply code, then the data.
   */
  public static byte[] reply(int id, int code, int... data)
  {
    byte[] message = new byte[4 + data.length];
    message[0] = (byte) (id >> 16);
    message[1] = (byte) (id >> 8);
    message[2] = (byte) id;
    message[3] = (byte) code;
    for(int i = 0; i < data.length; ++i)
      message[4 + i] = (byte) data[i];
    return StandInDevice.frame(message);
  }

  public void open()
  {
    connected = true;
  }

  protected void writeOutput(byte[] data) throws IOException
  {
    sent.write(data);
    inputStream = new ByteArrayInputStream(replies.isEmpty() ? new byte[0] : replies.poll());
  }
}
