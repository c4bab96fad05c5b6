package rasp;

/**
 * Special exception for errors in RASP logging.
 */
public class RASP_Exception extends Exception
{
  private static final long serialVersionUID = 6984204524123133314L;

  /**
   * Left at 0 by the text-only constructor. Both isThisABadTime and isSafeState return false for
   * 0.
   */
  private byte statusCode;

  /**
   * Set with text describing the exception.
   *
   * @param text Text
   */
  public RASP_Exception(String text)
  {
    super(text);
  }

  public RASP_Exception(String text, byte resCode)
  {
    this(text);
    statusCode = resCode;
  }

  /**
   * Reply codes: 1 = menu enabled, 2 = not available, 15 = busy.
   */
  public boolean isThisABadTime()
  {
    switch (statusCode)
    {
      case 2:
      case 1:
      case 15:
        return true;
    }
    return false;
  }

  /**
   * Reply code 13 = in safe state.
   */
  public boolean isSafeState()
  {
    return statusCode == 13;
  }
}
