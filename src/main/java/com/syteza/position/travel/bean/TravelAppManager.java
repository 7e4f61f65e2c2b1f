/*
 * Keeps two maps of installed apps, keyed by uid string: every non-system app granted
 * fine-location permission, and the subset marked as travel apps. An AsyncTask fills each map by
 * querying the package manager off the main thread, then swaps the result in on the main thread. A
 * per-map LoadState makes a request during a load only report onLoading, and a request after a
 * load answer at once. Installs and uninstalls reach the maps through refreshApplist, and travel
 * marks through the "travel_app" preference listener that init registers and destroy removes. One
 * listener per map is held, replaced by each request.
 */
package com.syteza.position.travel.bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.position.travel.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TravelAppManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static TravelAppManager manager;
    /**
     * Only the context passed to the first getInstance call is kept, so all package queries,
     * preference access and broadcasts use it and later contexts are ignored.
     */
    private static Context mContext;
    private String TAG = TravelAppManager.class.getSimpleName();
    /**
     * Both maps key apps by uid as a decimal string, e.g. uid 10123 under "10123", the same form
     * used for preference keys and refreshApplist keys.
     */
    private HashMap<String, AppItem> mApplist = new HashMap<String, AppItem>();
    /**
     * Values here can be the very AppItem objects held in mApplist once onSharedPreferenceChanged
     * adds them.
     */
    private HashMap<String, AppItem> mTravelApps = new HashMap<String, AppItem>();

    /**
     * Each state moves from NOTLOAD to LOADING in onPreExecute and to FINISHED in onPostExecute,
     * and goes back to NOTLOAD only in destroy.
     */
    private LoadState mListLoadState = LoadState.NOTLOAD;
    private LoadState mTravelLoadState = LoadState.NOTLOAD;
    /**
     * Packages in this list are dropped from both scans even when they pass every other filter.
     */
    private final List<String> blackList = Arrays.asList(Utils.sBlackTravelApp);
    /**
     * An app's position in this list becomes its appType, so listed apps sort first and in this
     * order.
     */
    private final List<String> defaultList = Arrays.asList(Utils.sDefaultTravelApp);

    private LoadTravelAppListener mTravelListListener;

    public interface LoadTravelAppListener {
        void onLoadFinished(HashMap<String, AppItem> result);

        void onListChanged(HashMap<String, AppItem> result);

        void onLoading();
    }
    enum LoadState {
        NOTLOAD, LOADING, FINISHED
    }

    private LoadListListener mLoadListListener;

    public interface LoadListListener {
        void onLoadFinished(HashMap<String, AppItem> result);

        void onListChanged(HashMap<String, AppItem> result);

        void onLoading();
    }

    private TravelAppManager() {
    }

    public static TravelAppManager getInstance(Context context) {
        if (manager == null) {
            mContext = context;
            manager = new TravelAppManager();
        }
        return manager;
    }

    /**
     * Starts a travel-list load even if one is running or has finished; getTravelApps checks the
     * state before calling this.
     */
    public void loadTravelApps() {
        new LoadAppListTask(mContext,true).execute();
    }

    /**
     * The count comes from the current travel map, so it is 0 until the first travel load
     * completes.
     */
    public int getTravelAppsSize() {
        return mTravelApps != null ?mTravelApps.size() : 0;
    }

    private void loadAppList() {
        new LoadAppListTask(mContext,false).execute();
    }

    /**
     * The listener replaces any earlier one. While loading it gets onLoading now and
     * onLoadFinished later, because onPostExecute reads the field when the load finishes. When
     * nothing has loaded yet, onPreExecute of the new load sends onLoading.
     */
    public void getTravelApps(LoadTravelAppListener listener) {
        mTravelListListener = listener;
        if(mTravelListListener != null) {
            if (mTravelLoadState == LoadState.FINISHED) {
                mTravelListListener.onLoadFinished(mTravelApps);
            } else if(mTravelLoadState == LoadState.LOADING){
                mTravelListListener.onLoading();
            } else {
                loadTravelApps();
            }
        }
    }

    /**
     * Follows the same three cases as getTravelApps, for the full app list.
     */
    public void getAppList(LoadListListener listener) {
        mLoadListListener = listener;
        if (mLoadListListener != null) {
            if (mListLoadState == LoadState.FINISHED) {
                mLoadListListener.onLoadFinished(mApplist);
            } else if(mListLoadState == LoadState.LOADING){
                mLoadListListener.onLoading();
            } else {
                loadAppList();
            }
        }
    }

    /**
     * The key is a uid string, parsed with Integer.parseInt on the install path, so a non-numeric
     * key throws NumberFormatException there. Only maps already FINISHED change; a map that has
     * not loaded picks the package up at its next scan.
     */
    public void refreshApplist(String key, boolean isUninstall) {
        if (mListLoadState == LoadState.FINISHED) {
            if (isUninstall) {
                mApplist.remove(key);
            } else {
                // getAppItem applies the same filters as the scan and returns null for an app that
                // fails them, so nothing is added.
                AppItem item = getAppItem(Integer.parseInt(key));
                if (item != null) {
                    mApplist.put(key, item);
                    // A newly installed app from the default list gets marked as a travel app
                    // unless a mark already exists for its uid.
                    if (defaultList.contains(item.pckName) && !Utils.isContainsTravelApp(mContext, key)) {
                        Utils.setTravelApp(mContext, Integer.parseInt(key), true);
                    }
                }
            }

            // Sent after every install or uninstall while the list is loaded, even when getAppItem
            // returned null and nothing changed.
            Intent i = new Intent();
            i.setAction("com.position.travel.APP_LIST_CHANGED");
            mContext.sendBroadcast(i);
        }

        // The travel map only loses entries here; new travel apps arrive through the preference
        // listener.
        if (mTravelLoadState == LoadState.FINISHED && isUninstall) {
            mTravelApps.remove(key);
            Intent i = new Intent();
            i.setAction("com.position.travel.TRAVEL_LIST_CHANGED");
            mContext.sendBroadcast(i);
        }
    }

    /**
     * isTravelList selects which map, state and listener each of the three stages touches.
     */
    class LoadAppListTask extends AsyncTask<Void, Void, HashMap<String, AppItem>> {
        private Context context;
        private boolean isTravelList = false;
        public LoadAppListTask(Context context,boolean isTravelList) {
            this.context = context;
            this.isTravelList = isTravelList;
        }

        /**
         * Runs on the main thread before the background work; setting LOADING here makes later
         * getTravelApps or getAppList calls report onLoading instead of starting a second load.
         */
        @Override
        protected void onPreExecute() {
            if(isTravelList) {
                mTravelLoadState = LoadState.LOADING;
                if(mTravelListListener != null) mTravelListListener.onLoading();
            } else {
                mListLoadState = LoadState.LOADING;
                if(mLoadListListener != null) mLoadListListener.onLoading();
            }
        }

        /**
         * Builds a fresh map without touching the shared fields, which change only in
         * onPostExecute on the main thread.
         */
        @Override
        protected HashMap<String, AppItem> doInBackground(Void... params) {

            HashMap<String, AppItem> apps = new HashMap<String, AppItem>();
            PackageManager pm = context.getPackageManager();

            if (isTravelList) {
                // Each stored uid is resolved again through getAppItem, so uids whose app is gone
                // or no longer passes the filters are left out.
                ArrayList<AppItem> travelapps = Utils.getTravelApp(context);
                for (int i = 0; i < travelapps.size(); i++) {
                    AppItem item = getAppItem(travelapps.get(i).key);
                    if(item != null) {
                        apps.put("" + item.key, item);
                    }
                }
            } else {
                // An app is kept only if it is not a system app, is not this package, holds
                // ACCESS_FINE_LOCATION and does not run as the system uid.
                List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
                for (PackageInfo packageInfo : installedPackages) {
                    // Packages that share a uid produce one entry, because each later item with
                    // that uid overwrites the earlier one under the same key.
                    int uid = packageInfo.applicationInfo.uid;
                    AppItem item = new AppItem(uid);
                    item.addUid(uid);
                    // 过滤掉系统应用
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && !TextUtils.equals("com.syteza.position.travel",
                                    packageInfo.applicationInfo.packageName)) {
                        int permission = pm.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                                packageInfo.applicationInfo.packageName);
                        if(permission == PackageManager.PERMISSION_GRANTED && uid != Process.SYSTEM_UID) {
                            // Details are resolved from the uid rather than from packageInfo, so
                            // every package of a shared uid yields the same label and pckName.
                            final String[] packageNames = pm.getPackagesForUid(item.key);
                            // A null result from getPackagesForUid counts as zero packages,
                            // leaving label, icon and pckName null.
                            final int packageNamesLength = packageNames != null ? packageNames.length : 0;
                            if (packageNamesLength == 1) {
                                try {
                                    ApplicationInfo ai = pm.getApplicationInfo(packageNames[0], 0);
                                    if (ai != null) {
                                        item.label = ai.loadLabel(pm).toString();
                                        item.icon = ai.loadIcon(pm);
                                        item.pckName = ai.packageName;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.e(TAG, "Error while building detail, uid " + item.key);
                                }
                            } else if (packageNamesLength > 1) {
                                // shared uid: use the first package that declares a shared user label
                                for (int i = 0; i < packageNamesLength; i++) {
                                    try {
                                        final String packageName = packageNames[i];
                                        final PackageInfo pi = pm.getPackageInfo(packageName, 0);
                                        final ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                                        // A package whose sharedUserLabel is 0 is skipped; if none
                                        // has one, the item keeps a null label and sorts after
                                        // labelled items.
                                        if ((ai != null) && (pi.sharedUserLabel != 0)) {
                                            item.label = pm.getText(packageName, pi.sharedUserLabel, pi.applicationInfo)
                                                    .toString();
                                            item.icon = pm.getApplicationIcon(packageName);
                                            item.pckName = packageName;
                                            break;
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        Log.e(TAG, "Error while building detail, uid " + item.key);
                                        // A missing package ends the search rather than trying the
                                        // remaining ones.
                                        break;
                                    }
                                }
                            }
                            Log.v(TAG, packageInfo.applicationInfo.packageName + " uid = " + uid);
                            // The blacklist is matched against the resolved package name, which
                            // for a shared uid may differ from packageInfo's own name.
                            if (blackList.contains(item.pckName)) {
                                continue;
                            }

                            // Example: with three names in defaultList, the second gets appType 1
                            // and any unlisted app gets 3, so it sorts after all default apps in
                            // AppItem.compareTo.
                            if (defaultList.contains(item.pckName)) {
                                item.appType = defaultList.indexOf(item.pckName);
                            } else {
                                item.appType = defaultList.size();
                            }
                            // The travel mark is looked up by the uid string, the same key used in
                            // the map.
                            item.isTravelApp = Utils.isTravelApp(context, "" + item.key);
                            apps.put("" + item.key, item);
                        }
                    }
                }
            }
            return apps;
        }

        /**
         * Runs on the main thread and refills the existing map rather than replacing it, so a
         * listener holding the map from an earlier callback sees the new content.
         */
        @Override
        protected void onPostExecute(HashMap<String, AppItem> result) {
            if(isTravelList) {
                mTravelApps.clear();
                mTravelApps.putAll(result);
                mTravelLoadState = LoadState.FINISHED;
                if (mTravelListListener != null) {
                    mTravelListListener.onLoadFinished(mTravelApps);
                }

            } else {
                mApplist.clear();
                mApplist.putAll(result);
                mListLoadState = LoadState.FINISHED;
                if (mLoadListListener != null) {
                    mLoadListListener.onLoadFinished(mApplist);
                }
            }
        }
    }

    /**
     * Resolves one uid the way the scan does, then returns it only if the resolved package is
     * non-system, not this app, granted fine location, not blacklisted, and the uid is not the
     * system uid; otherwise it returns null. It runs on the caller's thread, both from
     * doInBackground and from refreshApplist.
     */
    private AppItem getAppItem( int uid) {
        PackageManager pm = mContext.getPackageManager();
        AppItem item = new AppItem(uid);
        // Items returned here are never marked as travel apps; the caller decides whether to set
        // the flag.
        item.isTravelApp = false;
        final String[] packageNames = pm.getPackagesForUid(item.key);
        final int packageNamesLength = packageNames != null ? packageNames.length : 0;
        if (packageNamesLength == 1) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageNames[0], 0);
                if (ai != null) {
                    item.label = ai.loadLabel(pm).toString();
                    item.icon = ai.loadIcon(pm);
                    item.pckName = ai.packageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error while building detail, uid " + item.key);
            }
        } else if (packageNamesLength > 1) {
            // shared uid: use the first package that declares a shared user label
            for (int i = 0; i < packageNamesLength; i++) {
                try {
                    final String packageName = packageNames[i];
                    final PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    final ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                    if ((ai != null) && (pi.sharedUserLabel != 0)) {
                        item.label = pm.getText(packageName, pi.sharedUserLabel, pi.applicationInfo)
                                .toString();
                        item.icon = pm.getApplicationIcon(packageName);
                        item.pckName = packageName;
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Error while building detail, uid " + item.key);
                    break;
                }
            }
        }

        // The filters are checked against the resolved package name, and a NameNotFoundException
        // falls through to return null.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(item.pckName, 0);
            if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !TextUtils.equals("com.syteza.position.travel",
                            packageInfo.applicationInfo.packageName))
                    && (pm.checkPermission(
                            "android.permission.ACCESS_FINE_LOCATION",
                            packageInfo.applicationInfo.packageName) == PackageManager.PERMISSION_GRANTED)
                    && uid != Process.SYSTEM_UID) {
                if (blackList.contains(item.pckName)) {
                    return null;
                }
                if (defaultList.contains(item.pckName)) {
                    item.appType = defaultList.indexOf(item.pckName);

                } else {
                    item.appType = defaultList.size();
                }
                return item;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Must be called before preference changes reach onSharedPreferenceChanged; the file name has
     * to match the one destroy unregisters from.
     */
    public void init() {
        SharedPreferences sp = mContext.getSharedPreferences("travel_app", Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * After this, both maps are empty and the next request loads them again. getTravelAppsSize()
     * then returns 0.
     */
    public void destroy() {
        SharedPreferences sp = mContext.getSharedPreferences("travel_app", Context.MODE_PRIVATE);
        sp.unregisterOnSharedPreferenceChangeListener(this);

        // A load task already running when this is called still refills its map and sets FINISHED
        // when it completes.
        mTravelApps.clear();
        mApplist.clear();

        mListLoadState = LoadState.NOTLOAD;
        mTravelLoadState = LoadState.NOTLOAD;
    }

    /**
     * The preference key is a uid string, and a true value marks that uid as a travel app. Changes
     * are applied only after the travel list has loaded, and only for apps in the app list (an
     * uninstalled app has already left it). Both listeners then get the updated maps.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A removed key reads as false, so it is handled as an unmark.
        boolean isAdd = sp.getBoolean(key, false);
        if (mTravelLoadState == LoadState.FINISHED && mApplist.containsKey(key)) {
            mApplist.get(key).isTravelApp = isAdd;
            if (!isAdd && mTravelApps.containsKey(key)) {
                mTravelApps.remove(key);
            } else if (isAdd) {
                // The same AppItem object goes into both maps, so later changes to it show in
                // each.
                mTravelApps.put(key, mApplist.get(key));
            }
            if(mTravelListListener != null) {
                mTravelListListener.onListChanged(mTravelApps);
            }
            if (mLoadListListener != null) {
                mLoadListListener.onListChanged(mApplist);
            }
        }
    }
}
