/*
 * Interface for tracking events and screens, with a small Builder that gathers string key-value
 * pairs. Each build returns a fresh HashMap copy, so building again or adding more keys never
 * changes a map already passed to trackEvent or trackScreen.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the app's events and screens with their context data; the application hands it out through
 * SprintIPRelayApplication.getComponent().
 */
public interface AnalyticsEvent {

    void trackEvent(String name, Map<String, Object> data);

    void trackScreen(String name, Map<String, Object> data);

    /** Collects the context data of one event or screen ("app.siteSection", "app.siteSubSection", ...). */
    class Builder {
        private final Map<String, Object> data = new HashMap<>();

        /**
         * A repeated key overwrites the earlier value; returning the builder allows chained calls.
         */
        public Builder put(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return new HashMap<>(data);
        }
    }
}
