package link;

public abstract class SerialLink extends Link
{
  protected final int portNum;
  protected int baudRate;
  protected String portName;
  
  /**
   * Set up.
   *
   * @param numPort     Port number.
   * @param numBaudRate BaudRate.
   * @param portPrefix  Prefix for port name.
   */
  public SerialLink(int numPort, int numBaudRate, String portPrefix)
  {
    portNum = numPort;
    // The name is the prefix followed by the number, e.g. "COM" and 3 give "COM3".
    portName = portPrefix + portNum;
    baudRate = numBaudRate;
  }
}
