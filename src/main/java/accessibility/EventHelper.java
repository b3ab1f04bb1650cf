/*
 * A static-only helper that cannot be instantiated; prepare changes nothing on the event except
 * its enabled flag.
 */
package accessibility;

import android.view.accessibility.AccessibilityEvent;

/**
 * Readies an accessibility event that the app announces itself, before its source and text are set.
 */
public final class EventHelper {

    private EventHelper() {
    }

    public static void prepare(AccessibilityEvent event) {
        // An announcement from the app's own screens comes from an enabled source.
        event.setEnabled(true);
    }
}
