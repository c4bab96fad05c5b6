/*
 * Checks the Link base through ScriptedLink and StandInLink. Writes are split into max_send_size
 * chunks with one progress message each, reads return the scripted bytes and then null, a closed
 * link refuses both reads and writes, and a serial port name joins a prefix and a number.
 */
package link;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rasp.ScriptedLink;

import standin.StandInLink;

import util.Drudgery;
import util.UserMessage;

/**
 * The link base and its progress messages.
 */
public class LinkTest
{
  @Test
  public void writesInChunksWithProgress() throws Exception
  {
    final List<String> messages = new ArrayList<String>();
    Drudgery.setMsgHandler(new UserMessage()
    {
      public void userMessage(String msg)
      {
        messages.add(msg);
      }
    });
    ScriptedLink link = new ScriptedLink();
    // With chunks of 4, the 10 bytes go out as 4, 4 and 2, which gives the three messages checked
    // below.
    link.max_send_size = 4;
    try
    {
      link.write(new byte[10]);
    }
    finally
    {
      // The message handler is static, so it is cleared in finally to keep it from reaching other
      // tests.
      Drudgery.setMsgHandler(null);
    }
    assertEquals(10, link.sent.size());
    assertEquals("[Sending 4 bytes (4 of 10 sent), Sending 4 bytes (8 of 10 sent), Sending 2 bytes (10 of 10 sent)]",
      messages.toString());
  }

  @Test
  public void readsWhatIsAvailableUntilClosed() throws Exception
  {
    ScriptedLink link = new ScriptedLink(new byte[] {1, 2, 3});
    link.write(new byte[1]);
    assertArrayEquals(new byte[] {1, 2, 3}, link.read());
    // ScriptedLink loads a reply only on a write, and the single reply was taken by the read
    // above, so this read yields null.
    assertNull(link.read());
    link.close();
    assertFalse(link.isConnected());
    try
    {
      link.read();
      fail();
    }
    catch(LinkException e)
    {
      assertEquals("Connection not open", e.getMessage());
    }
    try
    {
      link.write(new byte[1]);
      fail();
    }
    catch(LinkException e)
    {
      assertEquals("Connection not open", e.getMessage());
    }
  }

  @Test
  public void namesSerialPortsByPrefixAndNumber()
  {
    assertEquals("STANDIN3", new StandInLink(null, 3).portName);
  }
}
