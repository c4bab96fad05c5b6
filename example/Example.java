/*
 * Builds a StandInDevice with one compliance log, a key for client 1 and fixed version strings,
 * opens a StandInLink to it and drives RASP_Client through identity queries, a serial number round
 * trip, a log read and a packet push then pull, printing each result. The link is opened before
 * the client makes any call. The pushed packet comes back because the device loops each pushed
 * packet to the client byte it was pushed for.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import link.Link;

import logging.DataType;
import logging.LogDefinitions;

import rasp.RASP_Client;
import rasp.payloads.Log;
import rasp.payloads.Packet;

import standin.StandInDevice;
import standin.StandInLink;

/**
 * Makes a few of the library's calls to the stand-in device of stubs/ and prints what came
 * back.
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    Map<Byte, byte[]> logs = new HashMap<Byte, byte[]>();
    logs.put(LogDefinitions.COMPLIANCE_LOG, "night 1: 7h 12m, night 2: 6h 55m".getBytes());
    Map<Byte, byte[]> keys = new HashMap<Byte, byte[]>();
    // Client 1's key; the same array is passed to pullPacket below, because the device rejects a
    // pull whose key bytes differ from the ones it holds.
    keys.put((byte) 1, new byte[] {0x11, 0x22});
    StandInDevice device = new StandInDevice(new short[] {1, 2}, "HW 1.0", "SW 2.3", logs,
      Collections.singleton(LogDefinitions.COMPLIANCE_LOG), new DataType(LogDefinitions.UDF_FORMAT, new byte[] {1, 2}),
      keys, "iChip 8.1");

    Link link = new StandInLink(device, 1);
    link.open();
    RASP_Client client = new RASP_Client(link);

    System.out.println("Interfaces: " + Arrays.toString(client.getInterfaces()));
    System.out.println("Hardware: " + client.getHardwareVersion() + ", software: " + client.getSoftwareVersion());
    System.out.println("Flash CRC: " + Integer.toHexString(client.getFlashCRC()));

    client.setSerialNumber("SN-0042");
    System.out.println("Serial number: " + client.getSerialNumber());

    Log log = client.getLog(LogDefinitions.COMPLIANCE_LOG);
    System.out.println(LogDefinitions.getLogString(LogDefinitions.COMPLIANCE_LOG) + " log: " + new String(log.getBytes()));

    client.pushPacket((byte) 1, "hello, device".getBytes());
    // Pulls the packet pushed just above, since the device keeps it for client 1 until it is
    // acknowledged.
    Packet packet = client.pullPacket((byte) 1, keys.get((byte) 1));
    System.out.println("Packet pulled back: " + new String(packet.getBytes()));
    // Marks the pulled packet acknowledged, so a later pull for client 1 would no longer return
    // it.
    client.acknowledgePacket();

    link.close();
  }
}
