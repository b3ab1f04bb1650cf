/*
 * Callback that receives a chat message as a plain string.
 */
package app.chat;

public interface OnMessageListener {
	public void onMessage(String message);
}
