/*
 * Maps log ID and data-format numbers to display names by indexing fixed tables, falling back to a
 * text that carries the raw number for any index outside a table. It also builds a comma-joined
 * list of names and a tooltip that lists every ID.
 */
package logging;

public final class LogDefinitions
{
  public final static byte COMPLIANCE_LOG = 0;

  public final static byte SUPER_COMPLIANCE_LOG = 1;

  public final static byte SUPER_COMPLIANCE_DETAILS_LOG = 2;

  public final static byte DEVICE_LOG = 3;

  public final static byte ERROR_LOG = 4;

  public final static byte WAVEFORM_LOG = 5;

  public final static byte OXIMETRY_LOG = 6;
  
  public final static byte UDF_FORMAT = 0;
  
  private final static String UNKNOWN_LOG = "Unknown Log ID";
  
  private final static String[] LOG_NAMES =
  {
    "Compliance",
    "Super Compliance",
    "Super Compliance Details",
    "Device",
    "Error",
    "Q/ASV4 Periodic",
    "Oximetry"
  };
  
  private final static String[] DATA_FORMATS =
  {
    "UDF"
  };
  
  /**
   * A negative byte or one above 6 raises the out-of-bounds exception, so 9 yields "Unknown Log ID
   * (9)".
   */
  public static String getLogString(byte lid)
  {
    try
    { return LOG_NAMES[lid]; }
    catch(java.lang.ArrayIndexOutOfBoundsException e)
    { return UNKNOWN_LOG + " (" + lid + ")"; }
  }

  public static String getLogsString(byte[] lids)
  {
    if(lids == null)
      return "ERROR decoding array of log IDs -- it's null!";
    String str = "";
    for(int i = 0; i < lids.length; ++i)
    {
      str += getLogString(lids[i]);
      // Skipping the separator after the last entry turns {0, 4} into "Compliance, Error"; an
      // empty array gives "".
      if(i != (lids.length - 1))
        str += ", ";
    }
    return str;
  }

  public static String getFormatString(int format)
  {
    try
    { return DATA_FORMATS[format]; }
    catch(ArrayIndexOutOfBoundsException e)
    { return "Unknown Format Type (" + format + ")"; }
  }

  public static String getLogsToolTip()
  {
    String str = "";
    // Entries are numbered from 0, so the first line reads "0 ==> Compliance".
    for(int i = 0; i < LOG_NAMES.length; ++i)
      str += i + " ==> " + LOG_NAMES[i] + "\n";
    str += "All others ==> Invalid";
    return str;
  }
}
