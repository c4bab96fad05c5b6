/*
 * Holds a fixed static value of 2, read through getValue.
 */
package b;

public abstract class Settings
{
  private static int value = 2;

  static public int getValue()
  {
    return value;
  }
}
