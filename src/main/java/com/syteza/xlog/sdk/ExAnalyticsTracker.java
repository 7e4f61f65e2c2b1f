/*
 * A single shared client that binds to a separate analytics service and forwards events to it.
 * initialize stores the app identity, loads or creates a stored session id, and bumps a per-app
 * visit count in shared preferences. It then binds the service and starts one worker thread.
 * TrackerConnection later fills in analytics and disabledEvents. The track methods refuse calls
 * until then, and post tasks that read this object's fields on the worker thread. destroy
 * unregisters the app and unbinds.
 */
package com.syteza.xlog.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.syteza.xlog.IAnalyticsService;
import com.syteza.xlog.logging.Logger;

import java.security.SecureRandom;
import java.util.Map;

public class ExAnalyticsTracker {
    private static ExAnalyticsTracker instance = null;
    private Context context = null;
    IAnalyticsService analytics = null;
    int visitCount = 0;
    int sessionId = 0;
    String appId = "";
    String appKey = "";
    String channel = "";
    int platform = 0;
    
    /**
     * Keys are either "category" or "category-action"; this stays null until the service connects.
     */
    Map<String, Boolean> disabledEvents = null;
    
    /**
     * There is one worker thread, so posted tasks run one at a time in the order they were posted.
     */
    private final HandlerThread workerThread = new HandlerThread("Business0Handler");
    private Handler handler;
    ServiceConnection connection = new TrackerConnection(this);
    
    /**
     * Returns -1 if any argument object is null and 0 otherwise. Once the service is bound, repeat
     * calls return 0 without touching anything. A repeat call before the bind completes runs the
     * setup again, counting another visit.
     */
    private int initializeSession(Context context, String appId, String appKey, int platform, String channel) {
        if (context == null || appId == null || appKey == null || channel == null) {
            return -1;
        }
        
        if (this.analytics != null) {
            return 0;
        }
        
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.platform = platform;
        
        Logger.debug("ExAnalyticsTracker", "initialize SDK Verion 1.0.0.0091");
        
        SharedPreferences preferences = this.context.getSharedPreferences("ExAnalyticsTrackerConfig", Context.MODE_PRIVATE);
        this.visitCount = preferences.getInt("visit" + appId, 0);
        this.sessionId = preferences.getInt("session_id" + appId, 0);
        // A stored id of 0 means none exists yet. Masking the sign bit keeps the new id
        // non-negative, and the visit count restarts so this visit becomes 1.
        if (this.sessionId == 0) {
            SecureRandom rand = new SecureRandom();
            this.sessionId = rand.nextInt() & 0x7fffffff;
            preferences.edit().putInt("session_id" + appId, this.sessionId).commit();
            this.visitCount = 0;
        }
        this.visitCount++;
        preferences.edit().putInt("visit" + appId, visitCount).commit();
        
        Intent intent = new Intent("com.syteza.xlog.StartService"); 
        intent.setPackage("com.syteza.xlog");
        // Binding completes asynchronously, so track calls made right after initialize return -1
        // until TrackerConnection sets analytics.
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        
        // The handler check keeps the thread from being started a second time.
        if (this.handler == null) {
            this.workerThread.start();
            this.handler = new Handler(this.workerThread.getLooper());
        }
        
        return 0;
    }
    
    /**
     * Either the exact "category-action" key or the bare category disables an event, so a "video"
     * entry blocks every action in that category.
     */
    private boolean isEventDisabled(String category, String action) {
        return this.disabledEvents != null
                && (this.disabledEvents.containsKey(category + "-" + action) || this.disabledEvents
                        .containsKey(category));
    }
    
    public static ExAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new ExAnalyticsTracker();
        }
        return instance;
    }
    
    /**
     * A null context does nothing. If analytics is already null, the unregister call throws inside
     * the try, and unbinding is still attempted.
     */
    public void destroy(Context context) {
        
        if (context != null) {
            Logger.debug("ExAnalyticsTracker", "destroy");
            try {
                this.analytics.unregisterApp(this.appId);
                this.analytics = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                context.unbindService(this.connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int initialize(Context context, String appId, String appKey, int platform, String channel) {
        return initializeSession(context, appId, appKey, platform, channel);
    }

    public int trackEvent(String category, String action, String label, int value) {
        // A return of 0 only means the event was queued; delivery happens later in TrackEventTask.
        if (this.connection == null || this.analytics == null || category == null || action == null
                || isEventDisabled(category, action)) {
            return -1;
        }
        this.handler.post(new TrackEventTask(this, category, action, label, value));
        return 0;
    }

    public int trackEvent(String category, String action, String label, int value, ParamMap params) {
        if (this.connection == null || this.analytics == null || category == null || action == null
                || isEventDisabled(category, action)) {
            return -1;
        }
        this.handler.post(new TrackEventWithParamsTask(this, category, action, label, value, params));
        return 0;
    }

    public int trackPause(Context context) {
        if (this.connection == null || this.analytics == null || context == null) {
            return -1;
        }
        this.handler.post(new TrackPauseTask(this, context));
        return 0;
    }

    public int trackResume(Context context) {
        if (this.connection == null || this.analytics == null || context == null) {
            return -1;
        }
        this.handler.post(new TrackResumeTask(this, context));
        return 0;
    }
}
