/*
 * Reports a screen resume, naming the screen by the context's simple class name, such as an
 * activity class. Any exception, including a null analytics after a disconnect, is printed and the
 * report is dropped.
 */
package com.syteza.xlog.sdk;

import android.content.Context;

class TrackResumeTask implements Runnable {
    final ExAnalyticsTracker tracker;
    final Context context;

    TrackResumeTask(ExAnalyticsTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    public void run() {
        try {
        	tracker.analytics.trackResume(tracker.appId, tracker.appKey, tracker.platform, tracker.channel, tracker.sessionId, tracker.visitCount, this.context.getClass().getSimpleName());
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
