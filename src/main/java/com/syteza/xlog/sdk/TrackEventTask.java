/*
 * A worker-thread task that sends one event to the bound service, tagged with the tracker's app
 * identity, session id and visit count, and logs how long the call took.
 */
package com.syteza.xlog.sdk;

import android.os.RemoteException;

import com.syteza.xlog.logging.Logger;

class TrackEventTask implements Runnable {
    final ExAnalyticsTracker tracker;
    final String category;
    final String action;
    final String label;
    final int value;

    TrackEventTask(ExAnalyticsTracker tracker, String category, String action, String label, int value) {
        this.tracker = tracker;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    /**
     * The tracker fields are read when this runs, not when it was posted. If the service
     * disconnected in between, the null analytics throws and the generic catch drops the event. A
     * null label is sent as "".
     */
    public void run() {
        try {
            long time = System.currentTimeMillis();
            tracker.analytics.trackEvent(tracker.appId, tracker.appKey, tracker.platform, tracker.channel, tracker.sessionId, tracker.visitCount,
                    this.category, this.action, this.label == null ? "" : this.label, this.value);
            Logger.info("ExAnalyticsTracker", "mAnalytics.trackEventWithKey time " + (System.currentTimeMillis() - time));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
