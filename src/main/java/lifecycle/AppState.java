/*
 * A process-wide foreground flag: it is volatile so reads on any thread see the latest write, and
 * only code in this package can set it.
 */
package lifecycle;

/**
 * Whether one of the app's activities is started (in the foreground). ActivityLifecycleObserver keeps it
 * up to date.
 */
public final class AppState {

    private static volatile boolean foreground;

    private AppState() {
    }

    public static boolean isForeground() {
        return foreground;
    }

    static void setForeground(boolean value) {
        foreground = value;
    }
}
