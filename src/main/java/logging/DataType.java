/*
 * Pairs a log format byte with an array of version bytes, renders both as text via LogDefinitions
 * and hex, and compares two instances by content.
 */
package logging;

import util.Drudgery;

public class DataType
{
  protected final byte format;
  protected final byte[] versions;
  
  public DataType(byte theFormat, byte[] theVersions)
  {
    format = theFormat;
    versions = theVersions;
  }
  
  public byte getFormat()
  {
    return format;
  }

  public byte[] getVersions()
  {
    return versions;
  }
  
  public String toString()
  {
    return "format: " + LogDefinitions.getFormatString(format) + "; versions: " + Drudgery.toHexString(versions);
  }
  
  /**
   * Matches only when the formats agree, the lengths agree and every byte agrees in order; a null
   * argument throws NullPointerException.
   */
  public boolean equals(DataType other)
  {
    if(format != other.format)
      return false;
    
    if(versions.length != other.versions.length)
      return false;
    
    for(int i = 0; i < versions.length; ++i)
      if(versions[i] != other.versions[i])
        return false;
    return true;
  }
}
