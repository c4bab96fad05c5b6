package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

import logging.DataType;

import util.Checksum;

/*
 * STAND-IN DEVICE: the real device is not on these machines, so this plays its part for
 * rasp.RASP_Client over a StandInLink. It reads request frames, checks their checksum and answers
 * each from its factory state (given to the constructor) and from what it was sent. It is a plain
 * stand-in, not the device's firmware: packets pushed to it and tunnel data are looped back.
 */
public class StandInDevice
{
  /**
   * Largest block the device sends or asks for, so a reply frame stays under 255 bytes.
   */
  private static final int BLOCK = 200;

  private static final byte[] NONE = new byte[0];

  /**
   * Set command, get command, and the length of the zero value read before anything is set.
   */
  private static final int[][] PAIRS =
  {
    {0x3200, 0x0001, 1}, {0x0100, 0x0101, 1}, {0x2000, 0x2001, 4}, {0x2B00, 0x2B01, 0},
    {0x2C00, 0x2C01, 0}, {0x5400, 0x5401, 4}, {0xDE10, 0xDE0F, 1}, {0x7407, 0x7408, 4},
    {0x7409, 0x740A, 0}, {0x740B, 0x740C, 1}, {0x740F, 0x740E, 2}, {0x7500, 0x7501, 1},
    {0x9A08, 0x9A09, 4}, {0xA601, 0xA600, 0}, {0xDE02, 0xDE01, 0}, {0xA60A, 0xA609, 1},
    {0xA60C, 0xA60B, 0}, {0x9C01, 0x9C01, 0}
  };

  // Factory state
  private final short[] interfaces;
  private final String hardwareVersion;
  private final String softwareVersion;
  private final Map<Byte, byte[]> logs;
  private final Set<Byte> crucialLogs;
  private final DataType dataType;
  private final Map<Byte, byte[]> keys;
  private final String iChipFirmwareVersion;

  // State changed by requests, back to factory state on 0x740D
  private final Map<Integer, byte[]> values = new HashMap<Integer, byte[]>();
  private final Map<Byte, byte[]> parameters = new HashMap<Byte, byte[]>();
  private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
  private final List<Waiting> packets = new ArrayList<Waiting>();
  private final Map<Byte, ByteArrayOutputStream> tunnel = new TreeMap<Byte, ByteArrayOutputStream>();
  private int uploadChunk;
  private byte pushClient;
  private byte[] pushBytes;
  private Waiting pulled;
  private int pushesStarted;
  private int pushesCompleted;
  private byte[] pendingWifi;
  private byte[] currentWifi;

  // Frame reader: unescaped id and payload bytes, then the two checksum bytes
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private boolean inFrame;
  private boolean prefix;
  private int checksumBytes = -1;
  private int checksum;

  /**
   * Reply code of the request being answered.
   */
  private byte code;

  /**
   * A packet pushed to the device, waiting for its client.
   */
  private static class Waiting
  {
    byte client;
    byte[] bytes;
    int sessionID;
    boolean acknowledged;
  }

  public StandInDevice(short[] interfaces, String hardwareVersion, String softwareVersion,
    Map<Byte, byte[]> logs, Set<Byte> crucialLogs, DataType dataType, Map<Byte, byte[]> keys,
    String iChipFirmwareVersion)
  {
    this.interfaces = interfaces;
    this.hardwareVersion = hardwareVersion;
    this.softwareVersion = softwareVersion;
    this.logs = logs;
    this.crucialLogs = crucialLogs;
    this.dataType = dataType;
    this.keys = keys;
    this.iChipFirmwareVersion = iChipFirmwareVersion;
    factoryReset();
  }

  /**
   * Frames a message: 0x10 0x01, the 3 id bytes, 0x10 0x02, the rest, 0x10 0x03, the checksum;
   * every 0x10 doubled.
   *
   * @param message Id bytes followed by the payload.
   * @return Frame.
   */
  public static byte[] frame(byte[] message)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0x10);
    out.write(1);
    for(int i = 0; i < message.length; ++i)
    {
      if(i == 3)
      {
        out.write(0x10);
        out.write(2);
      }
      if(message[i] == 0x10)
        out.write(0x10);
      out.write(message[i]);
    }
    out.write(0x10);
    out.write(3);
    short sum = Checksum.fletchers(message, (short) message.length);
    out.write(sum >> 8);
    out.write(sum);
    return out.toByteArray();
  }

  /**
   * Takes one byte sent to the device.
   *
   * @param b Byte.
   * @return The reply frame once a request frame is complete, else null.
   */
  public byte[] receive(int b)
  {
    b &= 0xFF;
    if(checksumBytes >= 0)
    {
      checksum = (checksum << 8) | b;
      if(++checksumBytes < 2)
        return null;
      checksumBytes = -1;
      byte[] request = body.toByteArray();
      // A frame with a bad checksum gets no reply.
      if(request.length < 3 || Checksum.fletchers(request, (short) request.length) != (short) checksum)
        return null;
      int command = (request[0] & 0xFF) << 16 | (request[1] & 0xFF) << 8 | (request[2] & 0xFF);
      byte[] data = answer(command, Arrays.copyOfRange(request, 3, request.length));
      if(data == null)
        return null;
      byte[] reply = new byte[4 + data.length];
      System.arraycopy(request, 0, reply, 0, 3);
      reply[3] = code;
      System.arraycopy(data, 0, reply, 4, data.length);
      return frame(reply);
    }
    if(prefix)
    {
      prefix = false;
      if(b == 0x10 && inFrame)
        body.write(b);
      else if(b == 1)
      {
        inFrame = true;
        body.reset();
      }
      else if(b == 3 && inFrame)
      {
        inFrame = false;
        checksumBytes = 0;
        checksum = 0;
      }
      else if(b != 2)
        inFrame = false;
    }
    else if(b == 0x10)
      prefix = true;
    else if(inFrame)
      body.write(b);
    return null;
  }

  /**
   * Answers one request.
   *
   * @param command Command id.
   * @param data    Request payload.
   * @return Reply data, with the reply code left in code; null for no reply.
   */
  private byte[] answer(int command, byte[] data)
  {
    ByteBuffer in = ByteBuffer.wrap(data);
    code = 0;
    for(int[] pair : PAIRS)
    {
      if(command == pair[0])
      {
        values.put(pair[1], data);
        return NONE;
      }
      if(command == pair[1])
        return value(pair[1], pair[2]);
    }
    switch(command)
    {
      case 0x0000:
        ByteBuffer ids = ByteBuffer.allocate(2 * interfaces.length);
        for(short id : interfaces)
          ids.putShort(id);
        return ids.array();
      case 0x0D02:
        return text(hardwareVersion);
      case 0x0D03:
        return text(softwareVersion);
      case 0x0D04:
        CRC32 crc = new CRC32();
        crc.update(softwareVersion.getBytes(StandardCharsets.ISO_8859_1));
        return ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
      case 0xA60D:
        return text(iChipFirmwareVersion);
      case 0x2F00:
        // Resetting: no reply.
        return null;
      case 0x740D:
        factoryReset();
        return NONE;

      // Own logs, and the one tagged parameter store
      case 0x7200:
        byte[] logIDs = new byte[logs.size()];
        int n = 0;
        for(byte id : logs.keySet())
          logIDs[n++] = id;
        return logIDs;
      case 0x7202:
        return header(logs.get(in.get()));
      case 0x7203:
        return block(logs.get(in.get()), in.getInt());
      case 0x9800:
        ByteBuffer caps = ByteBuffer.allocate(6 * logs.size());
        for(Map.Entry<Byte, byte[]> log : logs.entrySet())
          caps.put(log.getKey()).putInt(log.getValue().length).put((byte) (crucialLogs.contains(log.getKey()) ? 1 : 0));
        return caps.array();
      case 0x7207:
      case 0x9801:
        byte[] type = new byte[1 + dataType.getVersions().length];
        type[0] = dataType.getFormat();
        System.arraycopy(dataType.getVersions(), 0, type, 1, type.length - 1);
        return type;
      case 0x7205:
      case 0x9900:
        byte[] parameter = parameters.get(in.get());
        if(parameter == null)
          return reject(9);
        return parameter;
      case 0x7206:
      case 0x9901:
        parameters.put(in.get(), rest(in));
        return NONE;

      // Node logs
      case 0x7400:
        return ByteBuffer.allocate(8).putInt(pushesStarted).putInt(pushesCompleted).array();
      case 0x7401:
        String node = "node " + in.get() + " ";
        for(String key : stored.keySet())
          if(key.startsWith(node))
            return new byte[] {1};
        return new byte[] {0};
      case 0x7402:
        return header(stored.get(nodeLog(in)));
      case 0x7403:
        return block(stored.get(nodeLog(in)), in.getInt());
      case 0x7404:
        String cleared = "node " + in.get() + " ";
        for(Iterator<String> i = stored.keySet().iterator(); i.hasNext();)
          if(i.next().startsWith(cleared))
            i.remove();
        return NONE;
      case 0x7405:
        return startUpload(nodeLog(in), in);
      case 0x7406:
        return addBlock(nodeLog(in), in);

      // Packets, looped back to their client
      case 0x9A00:
        byte[] key = keys.get(in.get());
        return key == null ? NONE : key;
      case 0x9A01:
        byte client = in.get();
        if(in.hasRemaining() && !Arrays.equals(rest(in), keys.get(client)))
          return reject(6);
        pulled = null;
        for(Waiting packet : packets)
          if(packet.client == client && !packet.acknowledged)
          {
            pulled = packet;
            break;
          }
        if(pulled == null)
          return new byte[12];
        return ByteBuffer.allocate(12).putInt(blocks(pulled.bytes)).putInt(pulled.bytes.length).putInt(pulled.sessionID).array();
      case 0x9A02:
        return block(pulled == null ? null : pulled.bytes, in.getInt());
      case 0x9A03:
        if(pulled != null)
          pulled.acknowledged = true;
        return NONE;
      case 0x9A04:
        byte acknowledged = in.get();
        for(Waiting packet : packets)
          if(packet.client == acknowledged)
            packet.acknowledged = true;
        return NONE;
      case 0x9A05:
        byte erased = in.get();
        for(Iterator<Waiting> i = packets.iterator(); i.hasNext();)
        {
          Waiting packet = i.next();
          if(packet.client == erased && packet.acknowledged)
            i.remove();
        }
        return NONE;
      case 0x9A06:
        pushClient = in.get();
        pushBytes = new byte[in.getInt()];
        ++pushesStarted;
        return ByteBuffer.allocate(5).put((byte) BLOCK).putInt(blocks(pushBytes)).array();
      case 0x9A07:
        int index = in.getInt();
        in.get(pushBytes, index * BLOCK, in.remaining());
        if(index == blocks(pushBytes) - 1)
        {
          Waiting packet = new Waiting();
          packet.client = pushClient;
          packet.bytes = pushBytes;
          packet.sessionID = ByteBuffer.wrap(value(0x9A09, 4)).getInt();
          packets.add(packet);
          ++pushesCompleted;
        }
        return NONE;

      // Host status
      case 0x9C00:
        in.get();
        int flags = in.getInt();
        int indicators = 0;
        for(Waiting packet : packets)
          if(!packet.acknowledged)
            indicators |= 1;
        if((flags & 2) != 0)
          indicators |= 2 << 1;
        if(value(0x0101, 1)[0] != 0)
          indicators |= 8;
        if(!values.containsKey(0x2001))
          indicators |= 32;
        return ByteBuffer.allocate(8).put(value(0x2001, 4)).putInt(indicators).array();

      // Certificates, plain (0xA6..) and Nirvana (0xDE..) kept apart
      case 0xA604:
      case 0xDE05:
        return startUpload(certificate(command, in), in);
      case 0xA605:
      case 0xDE06:
        return addBlock(certificate(command, in), in);
      case 0xA602:
      case 0xDE03:
        return header(stored.get(certificate(command, in)));
      case 0xA603:
      case 0xDE04:
        return block(stored.get(certificate(command, in)), in.getInt());

      // Wi-Fi
      case 0xA606:
        pendingWifi = data;
        return NONE;
      case 0xA607:
        currentWifi = pendingWifi;
        return NONE;
      case 0xA608:
        return currentWifi;

      // Tunnel, looped back
      case 0xC702:
        byte socket = in.get();
        byte[] sent = new byte[in.get() & 0xFF];
        in.get(sent);
        if(!tunnel.containsKey(socket))
          tunnel.put(socket, new ByteArrayOutputStream());
        tunnel.get(socket).write(sent, 0, sent.length);
        return NONE;
      case 0xC703:
        ByteArrayOutputStream received = tunnel.remove(in.get());
        return received == null ? NONE : received.toByteArray();
      case 0xC704:
        byte[] sockets = new byte[tunnel.size()];
        n = 0;
        for(byte s : tunnel.keySet())
          sockets[n++] = s;
        return sockets;

      default:
        return reject(7);
    }
  }

  private void factoryReset()
  {
    values.clear();
    parameters.clear();
    stored.clear();
    packets.clear();
    tunnel.clear();
    pulled = null;
    pushBytes = null;
    pushesStarted = 0;
    pushesCompleted = 0;
    pendingWifi = new byte[2];
    currentWifi = pendingWifi;
  }

  private byte[] reject(int replyCode)
  {
    code = (byte) replyCode;
    return NONE;
  }

  private byte[] value(int getCommand, int zeroLength)
  {
    byte[] value = values.get(getCommand);
    return value == null ? new byte[zeroLength] : value;
  }

  private static byte[] text(String s)
  {
    return (s + '\0').getBytes(StandardCharsets.ISO_8859_1);
  }

  private static byte[] rest(ByteBuffer in)
  {
    byte[] rest = new byte[in.remaining()];
    in.get(rest);
    return rest;
  }

  /**
   * Key of a node's log: the request's node and log bytes.
   */
  private static String nodeLog(ByteBuffer in)
  {
    return "node " + in.get() + " log " + in.get();
  }

  /**
   * Key of a certificate: plain (0xA6..) and Nirvana (0xDE..) ones kept apart, then the id byte.
   */
  private static String certificate(int command, ByteBuffer in)
  {
    return Integer.toHexString(command >> 8) + " certificate " + in.get();
  }

  private static int blocks(byte[] data)
  {
    return (data.length + BLOCK - 1) / BLOCK;
  }

  /**
   * The 10-byte description of stored data: bytes per block (2), blocks (4), total bytes (4); all
   * zero when there is none.
   */
  private static byte[] header(byte[] data)
  {
    if(data == null || data.length == 0)
      return new byte[10];
    return ByteBuffer.allocate(10).putShort((short) BLOCK).putInt(blocks(data)).putInt(data.length).array();
  }

  private static byte[] block(byte[] data, int index)
  {
    if(data == null)
      return NONE;
    return Arrays.copyOfRange(data, Math.min(index * BLOCK, data.length), Math.min((index + 1) * BLOCK, data.length));
  }

  /**
   * Start of an upload: chunk size (2), blocks (4), total bytes (4).
   */
  private byte[] startUpload(String key, ByteBuffer in)
  {
    uploadChunk = in.getShort();
    in.getInt();
    stored.put(key, new byte[in.getInt()]);
    return NONE;
  }

  /**
   * A block of an upload: index (4), data.
   */
  private byte[] addBlock(String key, ByteBuffer in)
  {
    byte[] data = stored.get(key);
    if(data == null)
      return reject(9);
    in.get(data, in.getInt() * uploadChunk, in.remaining());
    return NONE;
  }
}
