/*
 * Sets up the app process: logging, the Baidu map SDK, a shared LocationClient, the travel app
 * manager, one broadcast receiver, and the FloatWindowService, and forces travel mode off on every
 * start. On start it also marks preinstalled default travel apps while the splash is not yet done.
 * A single receiver instance handles notification button clicks, which toggle travel mode, and
 * package install or removal broadcasts, which it passes to AppInstallManager by uid. onTerminate
 * undoes the setup in roughly reverse order.
 */
package com.syteza.position.travel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.syteza.position.travel.bean.TravelAppManager;
import com.syteza.position.travel.manager.AppInstallManager;
import com.syteza.position.travel.service.FloatWindowService;

public class PositionTravelApp extends Application {
    public LocationClient mLocationClient;
    private ButtonBroadcastReceiver bReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        XuiUtils.initXlog(this);
        SDKInitializer.initialize(this);
        mLocationClient = new LocationClient(getApplicationContext());
        TravelAppManager.getInstance(this).init();
        initButtonReceiver();
        // Travel mode always starts off after a process restart, before the float window service
        // is started.
        Utils.setTravelState(this, false);
        Intent intent = new Intent(this, FloatWindowService.class);
        startService(intent);
        initData();
    }

    // Until the splash has been completed, mark the installed default apps as travel apps.
    private void initData() {
        SharedPreferences prefs = getSharedPreferences("app_init", MODE_PRIVATE);
        boolean splashDone = prefs.getBoolean("splash_done", false);
        // Runs on every launch for as long as splash_done stays false.
        if (! splashDone) {
            PackageManager pm = getPackageManager();
            for (int i = 0; i < Utils.sDefaultTravelApp.length; i++) {
                try {
                    // A default app that is not installed throws NameNotFoundException, which is
                    // ignored, so only installed apps are marked, keyed by their uid.
                    PackageInfo pkgInfo = pm.getPackageInfo(Utils.sDefaultTravelApp[i], 0);
                    Utils.setTravelApp(this, pkgInfo.applicationInfo.uid, true);
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }
    }

    @Override
    public void onTerminate() {
        TravelAppManager.getInstance(this).destroy();
        // One unregister call removes every filter registered for this receiver instance,
        // including both package filters.
        if(bReceiver!=null) unregisterReceiver(bReceiver);
        Intent serIntent = new Intent(this, FloatWindowService.class);
        stopService(serIntent);
        XuiUtils.destroyXlog(this);
        super.onTerminate();

    }

    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter buttonFilter = new IntentFilter();
        buttonFilter.addAction("com.notifications.intent.action.ButtonClick");
        // On Android 13 and later, the private button action is registered as not exported; the
        // package filters below listen only for system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bReceiver, buttonFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bReceiver, buttonFilter);
        }

        IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so a filter without this scheme would
        // never match.
        installFilter.addDataScheme("package");
        registerReceiver(bReceiver, installFilter);
        IntentFilter uninstallFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        uninstallFilter.addDataScheme("package");
        registerReceiver(bReceiver, uninstallFilter);
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.notifications.intent.action.ButtonClick")) {
                int id = intent.getIntExtra("ButtonId", 0);
                // Only ButtonId 1 is handled. For example, if isTravel is true, travel mode is set
                // to false and travel_off is logged; turning travel mode on is not logged.
                if (id == 1) {
                    boolean isTravel = Utils.isTraveling(context);
                    Utils.setTravelState(context, ! isTravel);
                    if (isTravel) XuiUtils.trackXlog("travel_off", "from", "notification");
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) || Intent.ACTION_PACKAGE_ADDED.equals(action)){
                boolean add = Intent.ACTION_PACKAGE_ADDED.equals(action);
                // A missing uid extra yields 0, which is still passed on.
                int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
                AppInstallManager.getInstance(context).updateAppData(add, uid);
            }
        }
    }

}
