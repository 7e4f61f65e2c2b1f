/*
 * Works like TrackEventTask, but spreads the ParamMap's five slots into ten flat arguments, with
 * unset slots sent as empty strings.
 */
package com.syteza.xlog.sdk;

import android.os.RemoteException;

class TrackEventWithParamsTask implements Runnable {
    final ExAnalyticsTracker tracker;
    final String category;
    final String action;
    final String label;
    final int value;
    final ParamMap params;

    TrackEventWithParamsTask(ExAnalyticsTracker tracker, String category, String action, String label, int value,
            ParamMap params) {
        this.tracker = tracker;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.params = params;
    }

    /**
     * A null params object or a null analytics throws inside the try, and the event is printed and
     * dropped.
     */
    public void run() {
        try {
            tracker.analytics.trackEventWithParams(tracker.appId, tracker.appKey, tracker.platform, tracker.channel, tracker.sessionId, tracker.visitCount,
                    this.category, this.action, this.label == null ? "" : this.label, this.value, 
                    this.params.getKey(0), this.params.getValue(0),
                    this.params.getKey(1), this.params.getValue(1),
                    this.params.getKey(2), this.params.getValue(2),
                    this.params.getKey(3), this.params.getValue(3),
                    this.params.getKey(4), this.params.getValue(4));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
