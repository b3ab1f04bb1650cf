/*
 * Callback with no arguments, fired when a scroll happens.
 */
package app.chat;

public interface OnScrollListener {
	public void onScrolled();
}
