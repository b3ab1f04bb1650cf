/*
 * Callback with no arguments, fired to ask for a refresh.
 */
package app.chat;

public interface OnRefreshListener {
	public void onRefresh();
}
