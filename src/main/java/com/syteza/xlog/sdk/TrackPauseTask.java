/*
 * Runnable that reports a pause through the tracker's analytics object, passing the tracker's app
 * and session fields and the context's simple class name; exceptions are printed, never rethrown.
 */
package com.syteza.xlog.sdk;

import android.content.Context;

class TrackPauseTask implements Runnable {
    final ExAnalyticsTracker tracker;
    final Context context;

    TrackPauseTask(ExAnalyticsTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    public void run() {
        try {
        	tracker.analytics.trackPause(tracker.appId, tracker.appKey, tracker.platform, tracker.channel, tracker.sessionId, tracker.visitCount, this.context.getClass().getSimpleName());
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
