/*
 * Checks the shared helpers against fixed inputs: big- and little-endian conversions with their
 * unsigned forms, dotted IP text, null-terminated strings and hex text, and array copies. It also
 * checks time formatting under a forced default zone, log and format names, and the fixed-length
 * payload parsers with their length checks.
 */
package util;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

import logging.DataType;
import logging.LogDefinitions;

import rasp.RASP_Exception;
import rasp.payloads.HostStatus;
import rasp.payloads.Log;
import rasp.payloads.LogCapabilities;
import rasp.payloads.Packet;

/**
 * Byte order, byte and text helpers, names and payloads.
 */
public class HelpersTest
{
  private static final byte[] INT = {0x12, 0x34, 0x56, 0x78};

  @Test
  public void convertsByteOrders() throws Exception
  {
    assertEquals(0x12345678, BigEndian.toInt(INT));
    // Reads three bytes from offset 1: 34 56 78.
    assertEquals(0x345678, BigEndian.toIntViaTriplet(INT, 1));
    // Two 0xFF bytes give 65535, not -1, so the short is read unsigned.
    assertEquals(0xFFFF, BigEndian.toIntViaShort(new byte[] {-1, -1}));
    assertArrayEquals(INT, BigEndian.fromInt(0x12345678));
    // Four 0xFF bytes give 4294967295 as a long.
    assertEquals(0xFFFFFFFFL, BigEndian2.toUnsignedInt(new byte[] {-1, -1, -1, -1}, 0));
    assertArrayEquals(INT, BigEndian2.fromInt(BigEndian2.toInt(INT)));
    // The same four bytes read as 0x78563412 little-endian.
    assertEquals(0x78563412, LittleEndian.toInt(INT));
    assertArrayEquals(new byte[] {0x34, 0x12}, LittleEndian.fromShort((short) 0x1234));
    assertEquals(0xFFFF, LittleEndian.toIntViaShort(new byte[] {-1, -1}));
    try
    {
      // Three bytes are too few for an int.
      BigEndian.toInt(new byte[3]);
      fail();
    }
    catch(DrudgeryException e)
    {
      // too short
    }
  }

  @Test
  public void convertsIPAddressText()
  {
    int ip = LittleEndian.convertIP_Address("200.1.2.3");
    assertEquals(0xC8010203, ip);
    assertEquals("200.1.2.3", LittleEndian.convertIP_Address(ip));
    // Missing parts become zero, so "10.1" reads back as 10.1.0.0.
    assertEquals("10.1.0.0", LittleEndian.convertIP_Address(LittleEndian.convertIP_Address("10.1")));
  }

  @Test
  public void handlesStringsAndHex() throws Exception
  {
    byte[] two = new byte[7];
    // Two null-terminated strings fill 3 + 4 = 7 bytes: a b 0 c d e 0.
    Drudgery.fromStrings(new String[] {"ab", "cde"}, two, 0, true);
    assertArrayEquals(new String[] {"ab", "cde"}, Drudgery.toStrings(two, 0));
    assertArrayEquals(new String[] {"\u00e9", "x"}, Drudgery.toStrings("\u00e9\0x\0".getBytes(), 0));
    assertEquals("cde", Drudgery.toString(two, 3));
    // Length 1 from offset 1 takes just the b.
    assertEquals("b", Drudgery.toString(two, 1, 1));
    assertArrayEquals(new byte[] {'x', 0}, Drudgery.fromString("x", true));
    assertEquals("0A 10 FF", Drudgery.toHexString(new byte[] {10, 16, -1}));
    // An int prints as eight hex digits, zero-padded.
    assertEquals("00001234", Drudgery.toHexString(0x1234));
    assertArrayEquals(new byte[] {(byte) 0xA5, 0x0c}, Drudgery.fromHexString("a50C"));
    // A non-hex digit and an odd number of digits both fail.
    for(String bad : new String[] {"0G", "123"})
    {
      try
      {
        Drudgery.fromHexString(bad);
        fail(bad);
      }
      catch(DrudgeryException e)
      {
        assertEquals("Invalid Hex String!", e.getMessage());
      }
    }
  }

  @Test
  public void copiesAndAllocates() throws Exception
  {
    byte[] dest = new byte[4];
    // Copies 2 bytes from offset 1 of INT to offset 2 of dest.
    Drudgery.copy(INT, 1, dest, 2, 2);
    assertArrayEquals(new byte[] {0, 0, 0x34, 0x56}, dest);
    assertArrayEquals(new byte[] {0x56, 0x78}, Drudgery.createNewByteArray(INT, 2, 2));
    byte[] clone = Drudgery.clone(INT);
    assertNotSame(INT, clone);
    assertArrayEquals(INT, clone);
    try
    {
      // Four bytes do not fit at offset 1 of a four-byte array.
      Drudgery.copy(INT, dest, 1);
      fail();
    }
    catch(DrudgeryException e)
    {
      // dest too small
    }
    try
    {
      Drudgery.createNewByteArray(-1);
      fail();
    }
    catch(DrudgeryException e)
    {
      assertEquals("Can't allocate an array having negative size!", e.getMessage());
    }
  }

  @Test
  public void formatsTimes()
  {
    TimeZone zone = TimeZone.getDefault();
    // The default zone is forced for these checks, and finally restores the previous one.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
    try
    {
      // With true the output is GMT whatever the default zone is: 3665 seconds is 01:01:05 after
      // the epoch.
      assertEquals("Thu Jan 01 01:01:05 GMT 1970", Drudgery.toDateString(3665, true));
      assertEquals("01:01:05", Drudgery.toTimeString(3665, true));
      // Berlin in summer, so daylight time must not shift the result; 1593604800 is noon GMT.
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
      assertEquals("Wed Jul 01 12:00:00 GMT 2020", Drudgery.toDateString(1593604800, true));
    }
    finally
    {
      TimeZone.setDefault(zone);
    }
    // 3725 seconds is 1 h, 2 min, 5 s.
    assertEquals("01:02:05", Drudgery.toHMS(3725));
    // Negative seconds and anything over a day, such as 86401, give words instead of a time.
    assertEquals("expired", Drudgery.toHMS(-1));
    assertEquals("more than a day", Drudgery.toHMS(86401));
  }

  @Test
  public void namesLogsFormatsAndDataTypes()
  {
    assertEquals("Device", LogDefinitions.getLogString(LogDefinitions.DEVICE_LOG));
    assertEquals("Unknown Log ID (9)", LogDefinitions.getLogString((byte) 9));
    // Ids 0 and 4 name Compliance and Error, joined by a comma and a space.
    assertEquals("Compliance, Error", LogDefinitions.getLogsString(new byte[] {0, 4}));
    assertEquals("ERROR decoding array of log IDs -- it's null!", LogDefinitions.getLogsString(null));
    assertEquals("Unknown Format Type (5)", LogDefinitions.getFormatString(5));
    assertTrue(LogDefinitions.getLogsToolTip().startsWith("0 ==> Compliance\n1 ==> Super Compliance\n"));
    DataType type = new DataType((byte) 0, new byte[] {1, 2});
    assertEquals("format: UDF; versions: 01 02", type.toString());
    assertTrue(type.equals(new DataType((byte) 0, new byte[] {1, 2})));
    // equals compares the version bytes too, so a shorter version array differs.
    assertFalse(type.equals(new DataType((byte) 0, new byte[] {1})));
  }

  @Test
  public void parsesPayloads() throws Exception
  {
    // The first four bytes hold the time big-endian, 00 00 01 00 = 256; the flags checked next sit
    // in the last four, here 0x8B.
    HostStatus status = new HostStatus(new byte[] {0, 0, 1, 0, 0, 0, 0, (byte) 0x8B});
    assertEquals(256, status.getTime());
    assertTrue(status.isCallRequest() && status.areLEDsDim() && status.isBlowerOn() && status.isEraseRequest());
    assertEquals("Dim", status.getLED_StatusText());
    assertFalse(status.isSafeState());

    // Bytes per block 100 (2 bytes), 3 blocks (4), 250 in total (4): the final block holds 250 - 2
    // × 100 = 50.
    Log log = new Log(new byte[] {0, 100, 0, 0, 0, 3, 0, 0, 0, (byte) 250});
    assertEquals(100, log.getBytesPerBlock());
    assertEquals(50, log.getNumBytesFinalBlock());
    log.add(new byte[] {1, 2});
    assertEquals(1, log.getBytes()[0]);

    // Blocks 1, length 2 and session 9, each a 4-byte big-endian int, in the same layout as the
    // device's 12-byte pull reply.
    Packet packet = new Packet(new byte[] {0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 9});
    assertEquals(1, packet.getNumBlocks());
    assertEquals(2, packet.getBytes().length);
    assertEquals(9, packet.getSessionID());

    // Two 6-byte entries of id, size and crucial flag: log 3 with 512 bytes and crucial, log 4
    // with 1024 bytes and not crucial.
    LogCapabilities caps = new LogCapabilities(new byte[] {3, 0, 0, 2, 0, 1, 4, 0, 0, 4, 0, 0});
    assertEquals(512 + 1024, caps.getTotalSize());
    // Sizes print in KB with one decimal, so 512 bytes shows as 0.5.
    assertEquals("  Device; 0.5 KB; crucial=true\n  Error; 1.0 KB; crucial=false", caps.toString("  "));
    LogCapabilities built = new LogCapabilities(caps.getLogIDs(), caps.getLogSizes(), caps.getLogCrucials());
    assertEquals(caps.toString(""), built.toString(""));
    assertEquals(512 + 1024, built.getTotalSize());

    // Eight bytes were accepted above; 7 and 11 are refused.
    for(int length : new int[] {7, 11})
    {
      try
      {
        new HostStatus(new byte[length]);
        fail();
      }
      catch(RASP_Exception e)
      {
        // wrong length
      }
    }
    try
    {
      new Log(new byte[9]);
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Log info has incorrect length!", e.getMessage());
    }
    try
    {
      new Packet(new byte[11]);
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Packet info has incorrect length!", e.getMessage());
    }
    try
    {
      // Five bytes are refused, where the 12 bytes above, two 6-byte entries, were accepted.
      new LogCapabilities(new byte[5]);
      fail();
    }
    catch(RASP_Exception e)
    {
      assertEquals("Log info has incorrect length!", e.getMessage());
    }
  }
}
