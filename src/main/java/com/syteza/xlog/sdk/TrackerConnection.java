/*
 * Callback for the tracker's service binding. On connect it wraps the binder as IAnalyticsService,
 * registers the app id and fetches the disabled-event map. On disconnect it clears analytics, so
 * track calls return -1 until a reconnect.
 */
package com.syteza.xlog.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.syteza.xlog.IAnalyticsService;
import com.syteza.xlog.logging.Logger;

import java.util.HashMap;

class TrackerConnection implements ServiceConnection {
    final ExAnalyticsTracker tracker;

    TrackerConnection(ExAnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("ExAnalyticsTracker", "###onServiceConnected--");
        this.tracker.analytics = IAnalyticsService.Stub.asInterface(service);
        if (this.tracker.analytics != null && this.tracker.connection != null) {
            try {
                this.tracker.analytics.registerApp(this.tracker.appId);
                this.tracker.disabledEvents = this.tracker.analytics.getDisabledEvents();
            } catch (RemoteException e) {
                e.printStackTrace();
                // With an empty map nothing is filtered, and analytics stays set, so tracking
                // still proceeds after a failed registration.
                this.tracker.disabledEvents = new HashMap<String, Boolean>();
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        Logger.debug("ExAnalyticsTracker", "###onServiceDisconnected--");
        // disabledEvents keeps its last value and is refreshed on the next connect.
        this.tracker.analytics = null;
    }
}
