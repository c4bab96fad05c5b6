/*
 * Runs each RASP_Client call against a StandInDevice over a StandInLink and checks the round trip.
 * Values that are set read back, a factory reset clears them, and logs and certificates larger
 * than the device's 200-byte block come back whole. Packets and tunnel data loop back to their
 * client or socket, and rejected requests surface as RASP_Exception carrying the reply text. The
 * @Before method builds a fresh device and link for every test, so no state carries from one test
 * to the next.
 */
package rasp;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;

import logging.DataType;

import rasp.payloads.HostStatus;
import rasp.payloads.LogCapabilities;
import rasp.payloads.Packet;

import standin.StandInDevice;
import standin.StandInLink;

/**
 * RASP_Client over the stand-in device's link.
 */
public class ClientTest
{
  /**
   * The key the device holds for client 1; a pull must present exactly these bytes or it is
   * rejected.
   */
  private static final byte[] KEY = {0x11, 0x22};
  /**
   * Format 0 with versions 1 and 2; the device answers both data-type commands with it, which both
   * getDataType0072 and getDataType check.
   */
  private static final DataType TYPE = new DataType((byte) 0, new byte[] {1, 2});
  private RASP_Client client;

  /**
   * n bytes, 0x10 among them, so that the frames escape it.
   */
  private static byte[] data(int n)
  {
    // Each byte is i*7 cut to 8 bits; index 112 gives 784, which wraps to 0x10, so data(250)
    // contains the escaped value while data(20), data(5) and data(3) do not.
    byte[] data = new byte[n];
    for(int i = 0; i < n; ++i)
      data[i] = (byte) (i * 7);
    return data;
  }

  @Before
  public void open() throws Exception
  {
    Map<Byte, byte[]> logs = new LinkedHashMap<Byte, byte[]>();
    // 250 bytes exceed the device's 200-byte block, so reading this log back takes two blocks of
    // 200 and 50 bytes.
    logs.put((byte) 3, data(250));
    // The device describes an empty log with an all-zero header, and getLog for id 4 returns null
    // below.
    logs.put((byte) 4, new byte[0]);
    // Only log 3 is crucial, which shows up as true, false in the capabilities test.
    StandInDevice device = new StandInDevice(new short[] {0x72, 0x74}, "HW 1", "SW 2", logs,
      Collections.singleton((byte) 3), TYPE, Collections.singletonMap((byte) 1, KEY), "iChip 3");
    StandInLink link = new StandInLink(device, 1);
    link.open();
    client = new RASP_Client(link);
  }

  @Test
  public void identifiesTheDevice() throws Exception
  {
    assertArrayEquals(new short[] {0x72, 0x74}, client.getInterfaces());
    client.setDeviceType(RASP_Client.PRODUCT_ID_Q_BROADBAND);
    assertEquals(RASP_Client.PRODUCT_ID_Q_BROADBAND, client.getDeviceType());
    assertEquals(RASP_Client.PRODUCT_ID_Q_BROADBAND, client.getDeviceType(500));
    assertEquals("HW 1", client.getHardwareVersion());
    assertEquals("SW 2", client.getSoftwareVersion());
    CRC32 crc = new CRC32();
    crc.update("SW 2".getBytes());
    // The device answers the flash CRC with a CRC32 of its software version string, so the
    // expected value is computed the same way.
    assertEquals((int) crc.getValue(), client.getFlashCRC());
  }

  @Test
  public void switchesTheBlower() throws Exception
  {
    assertFalse(client.isBlowerOn());
    client.setBlower(true);
    assertTrue(client.isBlowerOn());
  }

  @Test
  public void setsTheClock() throws Exception
  {
    client.setTime(1700000000L);
    assertEquals(1700000000L, client.getTime());
  }

  @Test
  public void keepsIdentityStrings() throws Exception
  {
    client.setSerialNumber("SN1");
    client.setModelNumber("M2");
    client.setHostSerialNumber("H3");
    assertEquals("SN1", client.getSerialNumber());
    assertEquals("M2", client.getModelNumber());
    assertEquals("H3", client.getHostSerialNumber());
  }

  @Test
  public void resetsAndFactoryResets() throws Exception
  {
    client.setSerialNumber("SN1");
    client.reset();
    assertEquals("SN1", client.getSerialNumber());
    // resetNV brings the device back to factory state, so the serial number set above reads back
    // empty.
    client.resetNV();
    assertEquals("", client.getSerialNumber());
  }

  @Test
  public void changesOneBroadbandFlagAtATime() throws Exception
  {
    // Turning Wi-Fi off after turning SSL on must leave SSL on, so each setter changes only its
    // own flag.
    client.setWifiEnabled(true);
    client.setSSL_Enabled(true);
    client.setWifiEnabled(false);
    assertFalse(client.isWifiEnabled());
    assertTrue(client.isSSL_Enabled());
    client.setSSL_EnabledNirvana(true);
    assertTrue(client.isSSL_EnabledNirvana());
  }

  @Test
  public void readsDeviceLogsAndParameters() throws Exception
  {
    assertArrayEquals(new byte[] {3, 4}, client.getLogIDs0072());
    assertArrayEquals(data(250), client.getLog((byte) 3).getBytes());
    assertNull(client.getLog((byte) 4));
    // The first byte, 5, is the tag and 9, 8 its value; setting returns no data, and the value
    // reads back by tag alone.
    assertEquals(0, client.setParameter0072(new byte[] {5, 9, 8}).length);
    assertArrayEquals(new byte[] {9, 8}, client.getParameter0072(new byte[] {5}));
    assertTrue(TYPE.equals(client.getDataType0072()));
  }

  @Test
  public void storesNodeLogs() throws Exception
  {
    // Node 1, log 2 with 250 bytes, so the upload spans two blocks.
    client.setLog((byte) 1, (byte) 2, data(250));
    assertTrue(client.isLogAvailable((byte) 1));
    assertFalse(client.isLogAvailable((byte) 2));
    assertArrayEquals(data(250), client.getLog((byte) 1, (byte) 2).getBytes());
    client.clearLogs((byte) 1);
    assertFalse(client.isLogAvailable((byte) 1));
    assertNull(client.getLog((byte) 1, (byte) 2));
    client.pushPacket((byte) 1, data(5));
    // One push was started and completed just above, read back as the pair of counters {started,
    // completed}.
    assertArrayEquals(new long[] {1, 1}, client.getConnectionStats());
  }

  @Test
  public void keepsConnectionSettings() throws Exception
  {
    // 0xFFFFFFF0 lies above the signed int range, so this checks that the time survives as an
    // unsigned 32-bit value.
    client.setNextConnectionTime(0xFFFFFFF0L);
    client.setShowIcons(true);
    client.setRetryPeriod(40000);
    client.setCountryCode((byte) 44);
    assertEquals(0xFFFFFFF0L, client.getNextConnectionTime());
    assertTrue(client.isShowIcons());
    assertEquals(40000, client.getRetryPeriod());
    assertEquals(44, client.getCountryCode());
  }

  @Test
  public void reportsCapabilitiesAndTaggedParameters() throws Exception
  {
    LogCapabilities caps = client.getLogCapabilities(1000, 200);
    assertArrayEquals(new byte[] {3, 4}, caps.getLogIDs());
    assertArrayEquals(new int[] {250, 0}, caps.getLogSizes());
    assertArrayEquals(new boolean[] {true, false}, caps.getLogCrucials());
    assertTrue(TYPE.equals(client.getDataType()));
    client.setParameter(new byte[] {7, 1});
    assertArrayEquals(new byte[] {1}, client.getParameter(new byte[] {7}));
    try
    {
      client.getParameter(new byte[] {8});
      fail();
    }
    catch(RASP_Exception e)
    {
      // Tag 8 was never set, so the device rejects with reply code 9; the message runs the reply
      // name and the command id together with no separator.
      assertEquals("Rejected: not applicablecommand: 0x009900", e.getMessage());
    }
  }

  @Test
  public void pushesAndPullsPackets() throws Exception
  {
    assertArrayEquals(KEY, client.getCurrentKey((byte) 1));
    client.setSessionID(77);
    assertEquals(77, client.getSessionID());
    client.pushPacket((byte) 1, data(250));
    try
    {
      // A key other than KEY is rejected with reply code 6 before any waiting packet is chosen.
      client.pullPacket((byte) 1, new byte[] {1});
      fail();
    }
    catch(RASP_Exception e)
    {
      assertTrue(e.getMessage().startsWith("Rejected: just plain rejected!"));
    }
    Packet packet = client.pullPacket((byte) 1, KEY);
    assertArrayEquals(data(250), packet.getBytes());
    // The device stamps the session id set just above onto the packet when its last block arrives.
    assertEquals(77, packet.getSessionID());
    client.acknowledgePacket();
    // After the acknowledgement client 1 has no unacknowledged packet left, so a pull returns
    // null.
    assertNull(client.pullPacket((byte) 1, null));
    client.pushPacket((byte) 1, data(3));
    client.acknowledgePackets((byte) 1);
    // Acknowledging all packets and then erasing removes every acknowledged one, so nothing is
    // left to pull.
    client.erasePackets((byte) 1);
    assertNull(client.pullPacket((byte) 1, null));
  }

  @Test
  public void exchangesHostStatus() throws Exception
  {
    // On a fresh device the time has never been set, so the RTC-suspect indicator is on and the
    // blower is off.
    HostStatus status = client.exchangeAccessoryStatus((byte) 0, true, false, false, false);
    assertTrue(status.areLEDsBright());
    assertTrue(status.isRtcValueSuspect());
    assertFalse(status.isBlowerOn());
    client.setTime(5);
    client.setBlower(true);
    client.pushPacket((byte) 1, data(3));
    client.setIcon(null);
    // The time, the blower and the unacknowledged packet set above now show in the reply: time 5,
    // blower on and a call request.
    status = client.exchangeAccessoryStatus((byte) 0, false, true, true, true);
    assertEquals(5, status.getTime());
    assertTrue(status.areLEDsOff());
    assertFalse(status.isRtcValueSuspect());
    assertTrue(status.isBlowerOn());
    assertTrue(status.isCallRequest());
  }

  @Test
  public void keepsServerURLsApart() throws Exception
  {
    client.setServerURL("https://a.example");
    client.setServerURLNirvana("https://n.example");
    assertEquals("https://a.example", client.getServerURL());
    assertEquals("https://n.example", client.getServerURLNirvana());
  }

  @Test
  public void storesCertificatesInBlocks() throws Exception
  {
    client.setCertificate(RASP_Client.SERVER_CERTIFICATE, data(250));
    assertArrayEquals(data(250), client.getCertificate(RASP_Client.SERVER_CERTIFICATE));
    // Certificates under the second command family are kept apart, so the server certificate
    // stored above is not found there.
    assertNull(client.getCertificateNirvana(RASP_Client.SERVER_CERTIFICATE));
    client.setCertificateNirvana(RASP_Client.CLIENT_CERTIFICATE, data(20));
    assertArrayEquals(data(20), client.getCertificateNirvana(RASP_Client.CLIENT_CERTIFICATE));
  }

  @Test
  public void setsUpWifi() throws Exception
  {
    client.setWifiParams("home", "secret");
    assertArrayEquals(new String[] {"home", "secret"}, client.getWifiParams());
    client.setWifiRegion(RASP_Client.WIFI_REGION_EU);
    assertEquals(RASP_Client.WIFI_REGION_EU, client.getWifiRegion());
    client.setIChipMAC_Address("00:11:22:33:44:55");
    assertEquals("00:11:22:33:44:55", client.getIChipMAC_Address());
    assertEquals("iChip 3", client.getIChipFirmwareVersion());
  }

  @Test
  public void loopsTheTunnel() throws Exception
  {
    // Twenty bytes sent to socket 3 are buffered by the device; select then lists socket 3,
    // receive drains it, and the socket drops out of the list.
    assertTrue(client.TunnelSend(data(20), 3));
    assertArrayEquals(new byte[] {3}, client.TunnelSelect());
    assertArrayEquals(data(20), client.TunnelReceive(3));
    assertEquals(0, client.TunnelSelect().length);
  }
}
