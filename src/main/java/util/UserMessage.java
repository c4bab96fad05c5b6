package util;

//Interface for App to receive msgs
public interface UserMessage {
	/**
	 * Called on the caller's thread from Drudgery.userMsg.
	 */
	public void userMessage(String msg);
}
