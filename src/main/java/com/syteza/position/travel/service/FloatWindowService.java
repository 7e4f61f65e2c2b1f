package com.syteza.position.travel.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.position.travel.Utils;
import com.syteza.position.travel.manager.MyWindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While travel mode is on, this service pushes a location into the GPS test provider every second.
 * It also shows or hides the floating control window.
 */
public class FloatWindowService extends Service {
    private String TAG = "FloatWindowService";
    private Timer timer;
    private Context mContext;
    private int locationMode = Settings.Secure.LOCATION_MODE_OFF;
    private Handler mHandler = new Handler();
    private SharedPreferences mPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        if (Utils.isTraveling(mContext)) {
            if (Utils.isControllShow(mContext) && Utils.isControllSpHasShow(mContext)) {
                MyWindowManager.createSmallWindow(getApplicationContext());
            }
            // Any running timer is cancelled first, so repeated start commands leave one refresh
            // timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            // The first tick runs immediately, then one tick every 1000 ms.
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
            Utils.refreshNotify(mContext, true);
        }
        //register sharedpreference listener ,state changes affects the view show or hide
        mPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
        //read the current location mode and observe its changes
        locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);

        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE), false, locationModeObs);

        IntentFilter screenOnIntent = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenOnIntent);
        IntentFilter screenOffIntent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenOffIntent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        MyWindowManager.removeSmallWindow(getApplicationContext());
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        getContentResolver().unregisterContentObserver(locationModeObs);
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    /**
     * This runs on the Timer thread. Window changes are therefore posted to mHandler, which was
     * created on the service's main thread.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            Location moveLocation = Utils.getMoveLocation(mContext);
            setLocation(moveLocation);
            if (Utils.isControllShow(mContext) && Utils.isControllSpHasShow(mContext) && isTravelApp()) {
                if (!MyWindowManager.isWindowShowing()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWindowManager.createSmallWindow(getApplicationContext());
                        }
                    });
                }
            } else {
                if (MyWindowManager.isWindowShowing()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWindowManager.removeSmallWindow(getApplicationContext());
                        }
                    });
                }
            }
        }
    }

    private ContentObserver locationModeObs = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                locationMode = Settings.Secure.getInt(FloatWindowService.this.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            } catch (Exception e) {
                Log.w(TAG, "get gps mode failed", e);
            }
        }
    };

    /**
     * Every tick re-stamps the location with the current wall-clock and elapsed-realtime time so
     * it reads as fresh. Fixed 8 m accuracy and zero speed and bearing describe a stationary fix.
     * Any exception from the test provider is logged and the next tick retries.
     */
    private void setLocation(Location location) {
        if (Utils.isTraveling(FloatWindowService.this)) {
            // The GPS mode is reapplied on every tick while travelling, using the last mode read.
            Utils.enableGpsMode(FloatWindowService.this, locationMode);
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        location.setAccuracy(8F);
        location.setSpeed(0F);
        location.setBearing(0F);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        try {
            Log.v(TAG, "timer refresh " + location.toString());
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.v(TAG, "set location error", e);
        }
    }

    /**
     * Returns true when travel applies to all apps, when this app is in front, or when the
     * foreground app's uid is marked as a travel app. A failed package lookup gives false.
     */
    private boolean isTravelApp() {
        if (Utils.isAbsTravel(mContext)) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A limit of 1 returns only the top task.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        String pkgName = tasks.get(0).topActivity.getPackageName();
        if (TextUtils.equals(pkgName, getApplication().getPackageName())) {
            return true;
        }
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            return Utils.isTravelApp(FloatWindowService.this, packageInfo.applicationInfo.uid + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // "controll_state" only toggles the window. "travel_state" starts or stops the refresh
            // timer, broadcasts the change and updates the notification.
            if (TextUtils.equals(key, "controll_state")) {
                if (Utils.isControllShow(mContext) && Utils.isControllSpHasShow(mContext)) {
                    MyWindowManager.createSmallWindow(getApplicationContext());
                } else {
                    MyWindowManager.removeSmallWindow(getApplicationContext());
                }
            } else if (TextUtils.equals(key, "travel_state")) {
                Intent intent = new Intent("travel_state_change");
                if (timer == null) {
                    timer = new Timer();
                }
                if (Utils.isTraveling(mContext)) {
                    intent.putExtra("state", true);
                    timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
                    if (Utils.isControllShow(mContext)) {
                        MyWindowManager.createSmallWindow(getApplicationContext());
                    }
                } else {
                    MyWindowManager.removeSmallWindow(getApplicationContext());
                    timer.cancel();
                    timer = null;
                }
                // The broadcast goes out in both directions. The "state" extra is set only when
                // travelling, so receivers see off through their default.
                sendBroadcast(intent);
                Utils.refreshNotify(mContext, Utils.isTraveling(mContext));
            }
        }
    };
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ticks stop while the screen is off. Screen on cancels any timer before restarting,
            // and restarts only when travelling, so only one timer runs.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (Utils.isTraveling(mContext)) {
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
                }
            }
        }
    };

}
