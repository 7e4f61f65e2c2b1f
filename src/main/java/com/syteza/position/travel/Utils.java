package com.syteza.position.travel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syteza.position.travel.bean.AppItem;
import com.syteza.position.travel.bean.SearchHistoryBean;
import com.syteza.position.travel.bean.TravelLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * The app's saved state (SharedPreferences) and small helpers.
 */
public class Utils {
    private static final String TAG = "Utils";

    private static final String SP_LOCATION = "location";
    private static final String SP_TRAVEL_APP = "travel_app";
    private static final String SP_APP_INIT = "app_init";
    private static final String SP_TRAVEL_HISTORY = "travel_history";
    private static final String SP_SEARCH_HISTORY = "search_history";

    // FloatWindowService listens to these two keys of the "location" file.
    private static final String KEY_TRAVEL_STATE = "travel_state";
    private static final String KEY_CONTROLL_STATE = "controll_state";

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_SECOND_ADDRESS = "second_address";
    private static final String KEY_TIME = "time";
    private static final String KEY_MOVE_LATITUDE = "move_latitude";
    private static final String KEY_MOVE_LONGITUDE = "move_longitude";

    private static final String CHANNEL_ID = "travel";
    private static final int NOTIFY_ID = 1;

    // Guards adding and removing the GPS test provider (Timer thread vs. main thread).
    private static final Object GPS_LOCK = new Object();
    private static boolean sGpsTestProvider;

    /** Social apps that use the location; marked as travel apps by default. */
    public static final String[] sDefaultTravelApp = {"com.tencent.mm", "com.tencent.mobileqq",
            "com.sina.weibo", "com.immomo.momo", "com.alibaba.android.rimet",
            "com.ss.android.ugc.aweme"};

    /** Navigation apps that must keep the real position. */
    public static final String[] sBlackTravelApp = {"com.baidu.BaiduMap", "com.autonavi.minimap",
            "com.tencent.map", "com.google.android.apps.maps"};

    private static SharedPreferences getSp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isTraveling(Context context) {
        return getSp(context, SP_LOCATION).getBoolean(KEY_TRAVEL_STATE, false);
    }

    public static void setTravelState(Context context, boolean travel) {
        getSp(context, SP_LOCATION).edit().putBoolean(KEY_TRAVEL_STATE, travel).commit();
        if (!travel) {
            // Apps get the real GPS again.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            synchronized (GPS_LOCK) {
                sGpsTestProvider = false;
                try {
                    lm.removeTestProvider(LocationManager.GPS_PROVIDER);
                } catch (IllegalArgumentException | SecurityException e) {
                    Log.v(TAG, "no gps test provider to remove: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Turns the location mode on and readies the GPS test provider for setTestProviderLocation.
     * Runs every second on a Timer thread, so the provider is only added when missing.
     */
    @SuppressWarnings("deprecation")
    public static void enableGpsMode(Context context, int locationMode) {
        if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
            try {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            } catch (SecurityException e) {
                Log.w(TAG, "cannot write location mode: " + e.getMessage());
            }
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (GPS_LOCK) {
            // Travel may have been turned off (and the provider removed) since the caller checked.
            if (!isTraveling(context) || (sGpsTestProvider
                    && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER))) {
                return;
            }
            try {
                try {
                    lm.addTestProvider(LocationManager.GPS_PROVIDER, false, true, false, false,
                            true, true, true, ProviderProperties.POWER_USAGE_HIGH,
                            ProviderProperties.ACCURACY_FINE);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "gps test provider already exists");
                }
                lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                sGpsTestProvider = true;
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "cannot enable gps test provider: " + e.getMessage());
            }
        }
    }

    private static TravelLocation newTravelLocation(double lat, double lng, String address,
            String secondAddress) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        TravelLocation travelLocation = new TravelLocation();
        travelLocation.setLocation(location);
        travelLocation.setAddress(address);
        travelLocation.setSecondAddress(secondAddress);
        return travelLocation;
    }

    // Doubles are kept as their long bits, so they come back exactly.
    private static double getDouble(SharedPreferences sp, String key) {
        return Double.longBitsToDouble(sp.getLong(key, 0));
    }

    public static TravelLocation getLocation(Context context) {
        SharedPreferences sp = getSp(context, SP_LOCATION);
        if (!sp.contains(KEY_LATITUDE)) {
            // No travel place yet: MainActivity tests for -1,-1.
            return newTravelLocation(-1, -1, "", "");
        }
        TravelLocation travelLocation = newTravelLocation(getDouble(sp, KEY_LATITUDE),
                getDouble(sp, KEY_LONGITUDE), sp.getString(KEY_ADDRESS, ""),
                sp.getString(KEY_SECOND_ADDRESS, ""));
        travelLocation.setLastTravelTime(sp.getLong(KEY_TIME, 0));
        return travelLocation;
    }

    /** Saves the travel place and adds it (once per place) to the travel history. */
    public static void saveLocation(Context context, TravelLocation travelLocation) {
        double lat = travelLocation.getLocation().getLatitude();
        double lng = travelLocation.getLocation().getLongitude();
        long time = System.currentTimeMillis();
        getSp(context, SP_LOCATION).edit()
                .putLong(KEY_LATITUDE, Double.doubleToLongBits(lat))
                .putLong(KEY_LONGITUDE, Double.doubleToLongBits(lng))
                .putString(KEY_ADDRESS, travelLocation.getAddress())
                .putString(KEY_SECOND_ADDRESS, travelLocation.getSecondAddress())
                .putLong(KEY_TIME, time)
                .commit();
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_ADDRESS, travelLocation.getAddress());
            json.put(KEY_SECOND_ADDRESS, travelLocation.getSecondAddress());
            json.put(KEY_TIME, time);
            getSp(context, SP_TRAVEL_HISTORY).edit().putString(lat + "," + lng, json.toString())
                    .commit();
        } catch (JSONException e) {
            Log.w(TAG, "save travel history failed", e);
        }
    }

    public static boolean hasHistoryLocation(Context context) {
        return !getSp(context, SP_TRAVEL_HISTORY).getAll().isEmpty();
    }

    /** All travelled places, newest first. */
    public static ArrayList<TravelLocation> getHistoryLocation(Context context) {
        ArrayList<TravelLocation> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getSp(context, SP_TRAVEL_HISTORY).getAll().entrySet()) {
            try {
                String[] latLng = entry.getKey().split(",");
                JSONObject json = new JSONObject((String) entry.getValue());
                TravelLocation travelLocation = newTravelLocation(Double.parseDouble(latLng[0]),
                        Double.parseDouble(latLng[1]), json.optString(KEY_ADDRESS, ""),
                        json.optString(KEY_SECOND_ADDRESS, ""));
                travelLocation.setLastTravelTime(json.optLong(KEY_TIME, 0));
                list.add(travelLocation);
            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "bad travel history entry " + entry.getKey(), e);
            }
        }
        Collections.sort(list);
        return list;
    }

    public static void clearTravelHistory(Context context) {
        getSp(context, SP_TRAVEL_HISTORY).edit().clear().commit();
    }

    public static String getFormatedDateTime(Context context, long time) {
        return new SimpleDateFormat(context.getString(R.string.time_formate)).format(new Date(time));
    }

    /** commit: write now (before travel starts); otherwise apply. */
    public static void saveMoveLocation(Context context, Location location, boolean commit) {
        SharedPreferences.Editor editor = getSp(context, SP_LOCATION).edit()
                .putLong(KEY_MOVE_LATITUDE, Double.doubleToLongBits(location.getLatitude()))
                .putLong(KEY_MOVE_LONGITUDE, Double.doubleToLongBits(location.getLongitude()));
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** The point pushed into the GPS provider; the travel place when none was saved. */
    public static Location getMoveLocation(Context context) {
        SharedPreferences sp = getSp(context, SP_LOCATION);
        if (!sp.contains(KEY_MOVE_LATITUDE)) {
            return getLocation(context).getLocation();
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(getDouble(sp, KEY_MOVE_LATITUDE));
        location.setLongitude(getDouble(sp, KEY_MOVE_LONGITUDE));
        return location;
    }

    /** Step of the floating control, in degrees. */
    public static float getMoveSpeed(Context context) {
        return getSp(context, SP_LOCATION).getFloat("move_speed", 0.0001f);
    }

    public static void saveMoveSpeed(Context context, float speed) {
        getSp(context, SP_LOCATION).edit().putFloat("move_speed", speed).apply();
    }

    public static boolean isControllShow(Context context) {
        return getSp(context, SP_LOCATION).getBoolean(KEY_CONTROLL_STATE, false);
    }

    public static void setControllShow(Context context, boolean show) {
        getSp(context, SP_LOCATION).edit().putBoolean(KEY_CONTROLL_STATE, show).apply();
    }

    public static boolean isAbsTravel(Context context) {
        return getSp(context, SP_LOCATION).getBoolean("abs_travel", false);
    }

    public static void setAbsLocationState(Context context, boolean abs) {
        getSp(context, SP_LOCATION).edit().putBoolean("abs_travel", abs).apply();
    }

    public static void setDevelopmentState(Context context, boolean development) {
        getSp(context, SP_LOCATION).edit().putBoolean("development", development).apply();
    }

    /** Adds or removes a uid of the travel uid set; -1 stands for all apps. */
    public static void updateTravelUid(Context context, int uid, boolean add) {
        SharedPreferences sp = getSp(context, SP_LOCATION);
        // The set returned by getStringSet must not be modified.
        Set<String> uids = new HashSet<>(sp.getStringSet("travel_uids", new HashSet<String>()));
        if (add) {
            uids.add(String.valueOf(uid));
        } else {
            uids.remove(String.valueOf(uid));
        }
        sp.edit().putStringSet("travel_uids", uids).apply();
    }

    public static void setTravelApp(Context context, int uid, boolean travel) {
        getSp(context, SP_TRAVEL_APP).edit().putBoolean(String.valueOf(uid), travel).apply();
        updateTravelUid(context, uid, travel);
    }

    public static boolean isTravelApp(Context context, String key) {
        return getSp(context, SP_TRAVEL_APP).getBoolean(key, false);
    }

    public static boolean isContainsTravelApp(Context context, String key) {
        return getSp(context, SP_TRAVEL_APP).contains(key);
    }

    public static ArrayList<AppItem> getTravelApp(Context context) {
        ArrayList<AppItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getSp(context, SP_TRAVEL_APP).getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                list.add(new AppItem(Integer.parseInt(entry.getKey())));
            }
        }
        return list;
    }

    /** Shows the travel state; its button sends ButtonId 1, which toggles travel. */
    @SuppressWarnings("deprecation")
    public static void refreshNotify(Context context, boolean isTravel) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean hasChannel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (hasChannel) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = hasChannel ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        Intent intent = new Intent("com.notifications.intent.action.ButtonClick")
                .setPackage(context.getPackageName()).putExtra("ButtonId", 1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(
                        isTravel ? R.string.notify_msg_text : R.string.notify_stop_msg_text))
                .addAction(new Notification.Action(R.drawable.ic_notification,
                        context.getString(isTravel ? R.string.stop_travel : R.string.travel),
                        pendingIntent));
        nm.notify(NOTIFY_ID, builder.build());
    }

    /** Stores the keyword with the next sequence number; an older equal entry is dropped. */
    public static void saveSearchHistory(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        SharedPreferences sp = getSp(context, SP_SEARCH_HISTORY);
        SharedPreferences.Editor editor = sp.edit();
        int maxKey = 0;
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            maxKey = Math.max(maxKey, Integer.parseInt(entry.getKey()));
            if (keyword.equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.putString(String.valueOf(maxKey + 1), keyword).apply();
    }

    /** Search keywords, newest (largest key) first. */
    public static ArrayList<SearchHistoryBean> getSearchHistory(Context context) {
        ArrayList<SearchHistoryBean> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getSp(context, SP_SEARCH_HISTORY).getAll().entrySet()) {
            SearchHistoryBean bean = new SearchHistoryBean(Integer.parseInt(entry.getKey()));
            bean.searchStr = String.valueOf(entry.getValue());
            list.add(bean);
        }
        Collections.sort(list);
        return list;
    }

    public static void clearSearchHistory(Context context) {
        getSp(context, SP_SEARCH_HISTORY).edit().clear().apply();
    }

    public static boolean isSearchInSide(Context context) {
        return getSp(context, SP_LOCATION).getBoolean("search_in_side", true);
    }

    public static void setSearchSide(Context context, boolean inSide) {
        getSp(context, SP_LOCATION).edit().putBoolean("search_in_side", inSide).apply();
    }

    public static boolean isHotHasShow(Context context) {
        return getSp(context, SP_APP_INIT).getBoolean("hot_point_show", false);
    }

    public static void setHotPointShow(Context context) {
        getSp(context, SP_APP_INIT).edit().putBoolean("hot_point_show", true).apply();
    }

    public static boolean isSearchHasShow(Context context) {
        return getSp(context, SP_APP_INIT).getBoolean("search_point_show", false);
    }

    public static void setSearchPointShow(Context context) {
        getSp(context, SP_APP_INIT).edit().putBoolean("search_point_show", true).apply();
    }

    public static boolean isControllSpHasShow(Context context) {
        return getSp(context, SP_APP_INIT).getBoolean("controll_splash_show", false);
    }

    public static void setControllSpShow(Context context) {
        getSp(context, SP_APP_INIT).edit().putBoolean("controll_splash_show", true).apply();
    }

    /** The domestic or overseas places of R.raw.hotlist, with their icons. */
    public static ArrayList<TravelLocation> getHotList(Context context, boolean overseas) {
        ArrayList<TravelLocation> list = new ArrayList<>();
        String prefix = overseas ? "overseas" : "domestic";
        try (InputStream in = context.getResources().openRawResource(R.raw.hotlist)) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray places = new JSONObject(json).getJSONArray(prefix);
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                TravelLocation travelLocation = newTravelLocation(place.getDouble("lat"),
                        place.getDouble("lng"), place.optString("address", ""),
                        place.optString("second_address", ""));
                int icon = context.getResources().getIdentifier(prefix + "_" + (i + 1),
                        "drawable", context.getPackageName());
                if (icon != 0) {
                    travelLocation.setIconRes(icon);
                }
                list.add(travelLocation);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "read hot list failed", e);
        }
        return list;
    }

    public static void startAPPFromPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Dark status bar icons on a light status bar (API 23+). */
    @SuppressWarnings("deprecation")
    public static void setStatusBarDarkIcon(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
