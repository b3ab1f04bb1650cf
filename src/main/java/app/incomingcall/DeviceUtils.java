/*
 * Static answers about device and app state: the lock check delegates to RelayUtils, and the
 * background check negates AppState's foreground flag.
 */
package app.incomingcall;

import android.content.Context;

import lifecycle.AppState;

/**
 * Device and app state that the call code checks before it shows a screen or stops the call service.
 */
public final class DeviceUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DeviceUtils() {
    }

    /** Locked or screen off: the incoming call gets its full-screen activity instead of a notification. */
    public static boolean isDeviceLocked(Context context) {
        return RelayUtils.isDeviceLocked(context);
    }

    public static boolean isAppInBackground() {
        return !AppState.isForeground();
    }
}
