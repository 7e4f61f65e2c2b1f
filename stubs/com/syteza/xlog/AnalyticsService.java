// Stand-in for the analytics app (package com.syteza.xlog), which the SDK in com.syteza.xlog.sdk
// binds with the action com.syteza.xlog.StartService. It is not that app: it only records, in
// order, what it receives, and answers getDisabledEvents from what it was told to disable. A run
// hands it to bindService as the host would (in Robolectric, through the shadow application).
package com.syteza.xlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsService extends IAnalyticsService.Stub {
    private final List<String> received = new ArrayList<String>();
    private final HashMap<String, Boolean> disabledEvents = new HashMap<String, Boolean>();

    /** Disables a whole category, or one event as "category-action". */
    public synchronized void disable(String key) {
        disabledEvents.put(key, true);
    }

    /** What was received so far, one line a call, e.g. "trackEvent POSITIONTRAVEL travel_off". */
    public synchronized List<String> getReceived() {
        return new ArrayList<String>(received);
    }

    private synchronized void record(String line) {
        received.add(line);
    }

    @Override
    public void registerApp(String appId) {
        record("registerApp " + appId);
    }

    @Override
    public void unregisterApp(String appId) {
        record("unregisterApp " + appId);
    }

    @Override
    public synchronized Map getDisabledEvents() {
        return new HashMap<String, Boolean>(disabledEvents);
    }

    @Override
    public void trackEvent(String appId, String appKey, int platform, String channel, int sessionId,
            int visitCount, String category, String action, String label, int value) {
        record("trackEvent " + category + " " + action);
    }

    @Override
    public void trackEventWithParams(String appId, String appKey, int platform, String channel,
            int sessionId, int visitCount, String category, String action, String label, int value,
            String key0, String value0, String key1, String value1, String key2, String value2,
            String key3, String value3, String key4, String value4) {
        StringBuilder line = new StringBuilder("trackEvent " + category + " " + action);
        String[] params = {key0, value0, key1, value1, key2, value2, key3, value3, key4, value4};
        for (int i = 0; i < params.length; i += 2) {
            if (!params[i].isEmpty()) {
                line.append(' ').append(params[i]).append('=').append(params[i + 1]);
            }
        }
        record(line.toString());
    }

    @Override
    public void trackResume(String appId, String appKey, int platform, String channel, int sessionId,
            int visitCount, String pageName) {
        record("trackResume " + pageName);
    }

    @Override
    public void trackPause(String appId, String appKey, int platform, String channel, int sessionId,
            int visitCount, String pageName) {
        record("trackPause " + pageName);
    }
}
