// Stand-in for Firebase Cloud Messaging's RemoteMessage (push needs Google's servers): a data message as the app's
// TrsFcmListenerService reads it, built with the library's Builder (e.g. from the relay server stand-in's payload).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The stand-in's messages carry no delivery priority. */
    public int getPriority() {
        return PRIORITY_UNKNOWN;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        /**
         * The address is ignored, where the library keeps it as the message's recipient (getTo).
         */
        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
