/*
 * Drives RaspTransport and RASP_Client over ScriptedLink with hand-built frames to pin down the
 * wire format. A frame starts with 0x10 0x01, puts 0x10 0x02 after the three id bytes, ends with
 * 0x10 0x03 and a Fletcher-16 checksum of the unescaped bytes, and doubles every 0x10. The
 * remaining tests cover how the client handles bad checksums, reply codes, mismatched ids,
 * silence, empty payloads, retries and debug output.
 */
package rasp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import util.Checksum;

/**
 * Framing, checksums, rejected replies, id mismatches, timeouts and the debug trace.
 */
public class TransportTest
{
  private static byte[] bytes(int... values)
  {
    byte[] b = new byte[values.length];
    for(int i = 0; i < values.length; ++i)
      b[i] = (byte) values[i];
    return b;
  }

  @Test
  public void checksumIsFletcher16()
  {
    // For "abcde" sum1 wraps past 255 and ends at 240 (0xF0) while sum2 ends at 200 (0xC8), giving
    // 0xC8F0.
    assertEquals((short) 0xC8F0, Checksum.fletchers("abcde".getBytes(), (short) 5));
    assertEquals((short) 0x2057, Checksum.fletchers("abcdef".getBytes(), (short) 6));
  }

  @Test
  public void requestIsFramedWithEscapesAndChecksum() throws Exception
  {
    ScriptedLink link = new ScriptedLink();
    // Id 0x100010 holds 0x10 twice, so both of those id bytes and the payload's 0x10 are doubled;
    // the checksum over the unescaped 10 00 10 10 05 gives sum1 0x35 and sum2 0xA5.
    new RaspTransport(link) {}.send(new Request(0x100010, bytes(0x10, 0x05)));
    assertArrayEquals(bytes(0x10, 0x01, 0x10, 0x10, 0x00, 0x10, 0x10, 0x10, 0x02, 0x10, 0x10, 0x05,
      0x10, 0x03, 0xA5, 0x35), link.sent.toByteArray());
  }

  @Test
  public void replyIsUnescapedAndDecoded() throws Exception
  {
    ScriptedLink link = new ScriptedLink(bytes(0x10, 0x01, 0x00, 0x01, 0x10, 0x10, 0x10, 0x02, 0x00,
      0x10, 0x10, 0x07, 0x10, 0x03, 0x6C, 0x28));
    RaspTransport transport = new RaspTransport(link) {};
    transport.send(new Request(0x000110));
    Response response = new Response();
    transport.receive(response, 1000);
    assertEquals(0x000110, response.getId());
    assertEquals(0, response.getReplyCode());
    // The doubled 0x10 in the payload arrives as a single byte, and the reply code byte after the
    // id is not part of the payload.
    assertArrayEquals(bytes(0x10, 0x07), response.payload);
  }

  @Test
  public void frameAfterACompletedOneInTheSameReadIsKept() throws Exception
  {
    // Both replies arrive in one read, so the second call must find the second frame already
    // buffered instead of waiting on an empty link.
    byte[] first = ScriptedLink.reply(0x0101, 0, 1), second = ScriptedLink.reply(0x0101, 0, 0);
    byte[] both = java.util.Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, both, first.length, second.length);
    RASP_Client client = new RASP_Client(new ScriptedLink(both));
    assertTrue(client.isBlowerOn());
    assertFalse(client.isBlowerOn());
  }

  @Test
  public void badChecksumIsRejected() throws Exception
  {
    byte[] frame = ScriptedLink.reply(0x0101, 0, 1);
    // Flips the low bit of the last checksum byte.
    frame[frame.length - 1] ^= 1;
    try
    {
      new RASP_Client(new ScriptedLink(frame)).isBlowerOn();
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("bad checksum", e.getMessage());
    }
  }

  @Test
  public void rejectedReplyCarriesNameCommandAndCode() throws Exception
  {
    // Three replies for three calls: code 2 is a bad-time rejection, code 13 the safe-state one,
    // and code 20 has no name.
    RASP_Client client = new RASP_Client(new ScriptedLink(ScriptedLink.reply(0x7205, 2),
      ScriptedLink.reply(0x7205, 13), ScriptedLink.reply(0x7205, 20)));
    try
    {
      client.getParameter0072(bytes(1));
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Rejected: not availablecommand: 0x007205", e.getMessage());
      assertTrue(e.isThisABadTime());
      assertFalse(e.isSafeState());
    }
    try
    {
      client.getParameter0072(bytes(1));
      fail();
    }
    catch(RASP_Exception e)
    {
      assertTrue(e.getMessage().startsWith("Rejected: in safe state"));
      assertFalse(e.isThisABadTime());
      assertTrue(e.isSafeState());
    }
    try
    {
      client.getParameter0072(bytes(1));
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Unknown reply code (20)command: 0x007205", e.getMessage());
    }
  }

  @Test
  public void replyWithAnotherIdIsRefused() throws Exception
  {
    try
    {
      // The reply id 0x0101 (257) answers a request with id 1, so the client refuses it.
      new RASP_Client(new ScriptedLink(ScriptedLink.reply(0x0101, 0, 1))).getDeviceType();
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Response's ID(257) doesn't match Request's ID(1)!", e.getMessage());
    }
  }

  @Test
  public void noReplyTimesOut() throws Exception
  {
    long start = System.currentTimeMillis();
    try
    {
      new RASP_Client(new ScriptedLink(), 300).getDeviceType();
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Link Timed out ", e.getMessage());
    }
    // The failure must come only after the full 300 ms wait set in the constructor.
    assertTrue(System.currentTimeMillis() - start >= 300);
  }

  @Test
  public void emptyReplyGivesEmptyPayload() throws Exception
  {
    assertEquals(0, new RASP_Client(new ScriptedLink(ScriptedLink.reply(0x0000, 0))).getInterfaces().length);
  }

  @Test
  public void setWifiParamsRetriesWhileBadTime() throws Exception
  {
    ScriptedLink link = new ScriptedLink(ScriptedLink.reply(0xA606, 0), ScriptedLink.reply(0xA607, 15),
      ScriptedLink.reply(0xA607, 0));
    // The code-15 reply to A607 is treated as a bad time, so that request is sent again and
    // succeeds on the second try.
    new RASP_Client(link).setWifiParams("net", "pw");
    // One 18-byte A606 frame, then the A607 frame (11 bytes) twice.
    assertEquals(18 + 2 * 11, link.sent.size());
  }

  @Test
  public void debugPrintsTheBytesEachWay() throws Exception
  {
    RASP_Client client = new RASP_Client(new ScriptedLink(ScriptedLink.reply(0x0001, 0, 0x43)));
    client.enableDebug(true);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try
    {
      assertEquals(0x43, client.getDeviceType());
    }
    finally
    {
      System.setOut(out);
    }
    // Debug prints the raw frame sent, whose checksum over 00 00 01 is 0x0101, and the unframed
    // reply: id 000001, reply code 00, payload 43.
    assertEquals("To Host: 1001000001100210030101" + System.lineSeparator()
      + "From Host: 0000010043" + System.lineSeparator(), printed.toString());
  }
}
