package b;

/**
 * Thrown by util.Field and the records built on it when data cannot be encoded or decoded.
 */
public class FieldException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FieldException(String message)
	{
		super(message);
	}
}
