/*
 * Callback told when a loading state turns on or off.
 */
package app.chat;

public interface OnLoadingListener {
	public void onLoadingChanged(boolean isLoading);
}
