/*
 * Builds records from util.Field pieces and checks their byte layout, copying, decoding and text
 * dump, then does the same for Settings and Events, which prefix each entry with an id byte and
 * check that byte on decode. Bit fields pack from the top of a byte, multi-byte numbers are
 * little-endian, and a record whose bits do not fill whole bytes cannot be encoded.
 */
package util;

import static org.junit.Assert.*;

import org.junit.Test;

import b.FieldException;

import util.Field.Bits;
import util.Field.Bytes;
import util.Field.Enum;
import util.Field.Field;
import util.Field.Int;
import util.Field.ReservedBits;
import util.Field.TimeStamp;
import util.Field.TimeStampRelative;

/**
 * Binary records, settings and events.
 */
public class FieldTest
{
  /**
   * A plain named container, as records are built.
   */
  static class Record extends Field
  {
    Record()
    {
      super("Record");
    }

    public Field copy()
    {
      Record r = new Record();
      // Copies the children, so the new record has the same layout and values but its own child
      // objects, as the check on count below shows.
      r.copy(this);
      return r;
    }
  }

  private static util.Field.Byte byteField(String name, int value)
  {
    util.Field.Byte f = new util.Field.Byte(name);
    f.Value(value);
    return f;
  }

  private static util.Field.Short shortField(String name, int value)
  {
    util.Field.Short f = new util.Field.Short(name);
    f.Value(value);
    return f;
  }

  @Test
  public void recordEncodesDecodesCopiesAndDumps() throws Exception
  {
    Record record = new Record();
    // A 3-bit field holding 5, placed in the top bits of the first byte.
    record.AddChild(new Bits("mode", 3, 5));
    Enum on = new Enum("on", Enum.truefalse, 1);
    on.Value((byte) 1);
    record.AddChild(on);
    record.AddChild(new ReservedBits(4));
    record.AddChild(byteField("level", 200));
    record.AddChild(shortField("minutes", 0x1234));
    Int count = new Int("count");
    count.Value(0x01020304);
    record.AddChild(count);
    TimeStamp stamp = new TimeStamp();
    stamp.Value(1000);
    record.AddChild(stamp);
    record.AddChild(new TimeStampRelative(300));
    Bytes tag = new Bytes("tag", 2);
    tag.Value(new byte[] {(byte) 0xAB, 0x01});
    record.AddChild(tag);

    byte[] data = record.toByteArray();
    // The first byte is 101 (mode), 1 (on) and 0000 (reserved), which is 0xB0; then come level,
    // minutes 0x1234 as 34 12, count as 04 03 02 01, time 1000 as E8 03 00 00, relative 300 as 2C
    // 01, and the tag.
    assertArrayEquals(new byte[] {(byte) 0xB0, (byte) 200, 0x34, 0x12, 4, 3, 2, 1, (byte) 0xE8, 3, 0, 0,
      0x2C, 1, (byte) 0xAB, 1}, data);

    Field copy = record.copy();
    ((Int) copy.FindChild("count")).Value(0);
    ((util.Field.Byte) copy.FindChild("level")).Value(0);
    ((Bits) copy.FindChild("mode")).Value((byte) 0);
    // Zeroing fields in the copy left the original's count alone.
    assertEquals(0x01020304, count.Value());
    // Decoding the original's bytes restores the fields zeroed in the copy.
    copy.decode(data);
    assertEquals(0x01020304, ((Int) copy.FindChild("count")).Value());
    assertEquals(1000, TimeStamp.getFrom(copy).Value());
    assertEquals(300, TimeStampRelative.getFrom(copy).Value());
    assertEquals("Record\n  mode = 5\n  on = 1 (true)\n  level = 200\n  minutes = 4660\n"
      + "  count = 16909060\n\n  Time stamp = 1000\n\n  Time stamp (relative) = 300\n  tag = ab01\n",
      copy.ToString());
    // An unknown name gives null rather than an exception.
    assertNull(copy.FindChild("none"));
  }

  @Test
  public void partialBytesCannotBeSized()
  {
    Record record = new Record();
    // Three bits leave a byte partly filled, which toByteArray refuses.
    record.AddChild(new Bits("odd", 3));
    try
    {
      record.toByteArray();
      fail();
    }
    catch(FieldException e)
    {
      assertEquals("There are some unaccounted for bits", e.getMessage());
    }
  }

  @Test
  public void settingsEncodeAndDecodeWithOneOrTwoLengthBytes() throws Exception
  {
    Setting pressure = new Setting(byteField("Pressure", 12), Setting.RW, (byte) 5);
    Setting name = new Setting(new Bytes("Name", 300), Setting.RO, (byte) 6, true);
    Settings settings = new Settings();
    settings.add(pressure);
    settings.add(name);
    // Each setting is written as id, length, data: 1+1+1 for the byte setting, and 1+2+300 for the
    // 300-byte one, whose constructor flag gives it a two-byte length.
    assertEquals(3 + 303, settings.Size());
    byte[] data = new byte[settings.Size()];
    settings.encode(data, 0);
    // After id 6, the length 300 is written little-endian as 2C 01.
    assertArrayEquals(new byte[] {5, 1, 12, 6, 0x2C, 1}, java.util.Arrays.copyOf(data, 6));

    Setting decoded = (Setting) pressure.copy();
    ((util.Field.Byte) decoded.child(Setting.DataFieldIndex)).Value(0);
    assertEquals(3, decoded.decode(data, 0));
    assertEquals(12, ((util.Field.Byte) decoded.child(Setting.DataFieldIndex)).Value());
    assertEquals(306, name.copy().decode(data, 3));
    try
    {
      // Offset 3 holds id 6, not Pressure's 5, so decoding fails.
      decoded.decode(data, 3);
      fail();
    }
    catch(FieldException e)
    {
      assertTrue(e.getMessage().startsWith("Pressure ID mismatch"));
    }

    assertSame(name, settings.Find(6));
    try
    {
      settings.Find(99);
      fail();
    }
    catch(FieldException e)
    {
      assertEquals("Unknown Presciprtion ID: 99", e.getMessage());
    }
    assertTrue(settings.ToString().startsWith("Pressure (ID: 5, Access: Read\\Write)\n  Pressure = 12\n"));
  }

  @Test
  public void eventsEncodeDecodeAndDump() throws Exception
  {
    EventRecord event = new EventRecord(shortField("Minutes", 300), (byte) 7);
    Events events = new Events();
    events.add(event);
    // Events are written as id and then data, with no length: 7, then 300 as 2C 01.
    assertArrayEquals(new byte[] {7, 0x2C, 1}, events.toByteArray());

    EventRecord decoded = (EventRecord) event.copy();
    // Returns the 3 bytes consumed and reads 1 from the little-endian 01 00.
    assertEquals(3, decoded.decode(new byte[] {7, 1, 0}, 0));
    assertEquals(1, ((util.Field.Short) decoded.child(1)).Value());
    try
    {
      decoded.decode(new byte[] {8, 1, 0}, 0);
      fail();
    }
    catch(FieldException e)
    {
      assertEquals("Event ID mismatch", e.getMessage());
    }
    assertSame(event, events.Find(7));
    try
    {
      events.Find(8);
      fail();
    }
    catch(FieldException e)
    {
      assertEquals("Unknown Event ID: 8", e.getMessage());
    }
    assertEquals("Minutes (ID: 7)  Minutes = 300\n", events.ToString());
  }
}
