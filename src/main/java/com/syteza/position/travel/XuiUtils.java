/*
 * Static helpers for an Android app. They check whether an intent has a matching activity, read
 * airplane mode, read and cache the app's version name and code, and store an accessibility
 * auto-start flag in default shared preferences. They also start, stop and feed an analytics
 * tracker under one fixed category. initXlog gets the version values from the two version helpers,
 * so their cache is filled when the tracker starts. Every trackXlog overload goes to the same
 * tracker singleton that initXlog initializes and destroyXlog tears down.
 */
package com.syteza.position.travel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.syteza.xlog.sdk.ExAnalyticsTracker;
import com.syteza.xlog.sdk.ParamMap;

import java.util.List;

public class XuiUtils {
    private static final String TAG = "XuiUtils";
    private static final String mAppKey = "YOUR_APP_KEY";
    private static final String mAppChannel = "XUI_SETTING";
    private static String mVersionName = null;
    private static int mVersionCode = 0;
    public static final String KEY_ACCESSIBILITY_SERVICE_ALLOW_AUTO_START = "accessibility_service_allow_auto_start";
    public static final String CATEGORY_POSITIONTRAVEL = "POSITIONTRAVEL";

    /**
     * Returns true only when the package manager lists at least one activity for the intent; a
     * null or empty list gives false.
     */
    public static boolean isIntentResolvable(Context context,Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        if (infoList != null && infoList.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting falls back to 0 and counts as off; any nonzero value counts as on.
        boolean isAirplane = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        Log.d(TAG, "isAirplaneModeOn =" + isAirplane);
        return isAirplane;
    }

    public static String getVersionName(Context context) {
        // The name is cached in a static field after the first successful lookup. On failure
        // "unknown_version" is returned without caching, so the next call retries.
        if (mVersionName == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mVersionName = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                return "unknown_version";
            }
        }
        return mVersionName;
    }

    public static int getVersionCode(Context context) {
        // Zero marks "not yet loaded", so a real version code of 0 is looked up again on each
        // call; a failed lookup returns 0 without caching.
        if(mVersionCode == 0) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mVersionCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return  mVersionCode;
    }
    
    public static void initXlog(Context context){
        // Catches Throwable so a tracker failure is only logged and never reaches the caller.
        try {
            ExAnalyticsTracker.getInstance().initialize(context, mAppKey, getVersionName(context), getVersionCode(context), mAppChannel);
        } catch (Throwable throwable) {
            Log.e(TAG, "init xlog error", throwable);
        }
    }

    public static void destroyXlog(Context context) {
        try{
            // A null context skips the destroy call; any error is ignored.
            if (context != null ){
                ExAnalyticsTracker.getInstance().destroy(context);
            }
        }catch (Throwable throwable) {
            //ignore
        }
    }

    /**
     * Every overload logs under CATEGORY_POSITIONTRAVEL with value 0.
     */
    public static void trackXlog(String event, String msg) {
        ExAnalyticsTracker.getInstance().trackEvent(CATEGORY_POSITIONTRAVEL, event, msg, 0);
    }

    public static void trackXlog(String event) {
        ExAnalyticsTracker.getInstance().trackEvent(CATEGORY_POSITIONTRAVEL, event, null, 0);
    }

    public static void trackXlog(String event, String key, Location value) {
        ParamMap paramMap = new ParamMap();
        // A null location still sends the event, with an empty parameter map. Otherwise the value
        // is "lat, lng": latitude 12.5 and longitude 3.25 give "12.5, 3.25".
        if(value!=null) {
            paramMap.put(0, key, value.getLatitude() + ", "+value.getLongitude());
        }
        ExAnalyticsTracker.getInstance().trackEvent(CATEGORY_POSITIONTRAVEL, event, null, 0, paramMap);
    }

    public static void trackXlog(String event, String key, String value) {
        ParamMap paramMap = new ParamMap();
        paramMap.put(0, key, value);
        ExAnalyticsTracker.getInstance().trackEvent(CATEGORY_POSITIONTRAVEL, event, null, 0, paramMap);
    }

    public static void enableAccessibilityServiceAutoStart(Context context, boolean enable) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is stored as int 1 or 0 rather than a boolean, so readers must use getInt.
        // apply updates memory at once and writes to disk in the background.
        prefs.edit()
                .putInt(KEY_ACCESSIBILITY_SERVICE_ALLOW_AUTO_START, enable ? 1 : 0)
                .apply();
    }
}
