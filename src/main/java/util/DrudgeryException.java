package util;

/**
 *	DrudgeryException class extends Exception.  Thrown in Drudgery when appropriate;
 */

public class DrudgeryException extends Exception
{  
	private static final long serialVersionUID = 6233289368208827314L;

	/**
	 *Parameterized constructor		
	 */
	public DrudgeryException(String message) 
	{
		// Only the message is kept; no cause is attached.
		super(message);
	}
	
}
