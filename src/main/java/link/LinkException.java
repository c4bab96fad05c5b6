package link;

public class LinkException extends Exception
{
  private static final long serialVersionUID = -3849187950351148006L;

  /**
   * Set only by the two-argument constructor; the one-argument form always leaves it false.
   */
  private final boolean timeout;
  
  /**
   * Send with text that describes problem with link.
   *
   * @param theText Text.
   */
  public LinkException(String theText)
  {
    this(theText, false);
  }
  
  /**
   * Send with text that describes problem with link.
   *
   * @param theText         Text
   * @param isTimeoutError  Timeout.
   */
  public LinkException(String theText, boolean isTimeoutError)
  {
    super(theText);
    timeout = isTimeoutError;
  }
  
  public boolean isTimeout()
  {
    return timeout;
  }
}
