/*
 * Maps the app's AnalyticsEvent interface one-to-one onto static Adobe Analytics calls, events to
 * trackAction and screens to trackState, passing the name and data map unchanged.
 */
package di;

import com.adobe.mobile.Analytics;

import java.util.Map;

import analytics.AnalyticsEvent;

/**
 * Sends the tracked events (actions) and screens (states) to Adobe Analytics, which the application
 * configures in onCreate.
 */
public class AnalyticsEventImpl implements AnalyticsEvent {

    @Override
    public void trackEvent(String name, Map<String, Object> data) {
        Analytics.trackAction(name, data);
    }

    @Override
    public void trackScreen(String name, Map<String, Object> data) {
        Analytics.trackState(name, data);
    }
}
