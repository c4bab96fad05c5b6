package a;

/**
 * Millisecond clock used for timeouts.
 */
public final class Clock
{
  /**
   * Singleton instance.
   */
  private static Clock instance = null;
  
  private long offset = 0;
  
  private Clock()
  {
    // Offset is the time taken between two consecutive readings of the system time
    long time = System.currentTimeMillis();
    // Offset is the gap between two back-to-back readings, usually 0 or 1 ms. So elapsedMillis
    // stays near system time and does not count from zero.
    offset = System.currentTimeMillis() - time;
  }
  
  /**
   * Return singleton.
   *
   * @return Clock.
   */
  public static synchronized Clock getInstance()
  {
    // Created on first use; synchronized so concurrent callers share one instance.
    if(instance == null)
      instance = new Clock();
    return instance;
  }
  
  /**
   * Current system time in milliseconds, less the offset.
   *
   * @return Time in ms.
   */
  public final long elapsedMillis()
  {
    return System.currentTimeMillis() - offset;
  }
}
