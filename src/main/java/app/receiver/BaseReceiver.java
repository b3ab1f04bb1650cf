/*
 * Keeps one static active flag shared by every BroadcastReceiver subclass: any class may set it,
 * but only subclasses and classes in this package can read it.
 */
package app.receiver;

import android.content.BroadcastReceiver;

import app.incomingcall.AppLogger;

/**
 * Base class for broadcast receivers.
 */

public abstract class BaseReceiver extends BroadcastReceiver {
    private static AppLogger log = AppLogger.forClass(BaseReceiver.class);
    private static boolean active;

    public static void setActive(boolean active) {
        BaseReceiver.active = active;
    }

    protected static boolean isActive() {
        return active;
    }
}
