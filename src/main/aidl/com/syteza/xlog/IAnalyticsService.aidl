package com.syteza.xlog;

// The analytics app's service, as the SDK in com.syteza.xlog.sdk calls it.
interface IAnalyticsService {
    void registerApp(String appId);

    void unregisterApp(String appId);

    // Keys are "category" or "category-action"; a key's presence disables those events.
    Map getDisabledEvents();

    void trackEvent(String appId, String appKey, int platform, String channel, int sessionId,
            int visitCount, String category, String action, String label, int value);

    void trackEventWithParams(String appId, String appKey, int platform, String channel,
            int sessionId, int visitCount, String category, String action, String label, int value,
            String key0, String value0, String key1, String value1, String key2, String value2,
            String key3, String value3, String key4, String value4);

    void trackResume(String appId, String appKey, int platform, String channel, int sessionId,
            int visitCount, String pageName);

    void trackPause(String appId, String appKey, int platform, String channel, int sessionId,
            int visitCount, String pageName);
}
