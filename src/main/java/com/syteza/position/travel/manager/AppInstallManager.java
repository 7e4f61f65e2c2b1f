package com.syteza.position.travel.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syteza.position.travel.Utils;
import com.syteza.position.travel.bean.TravelAppManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Debounces uid removals. Removals are held for five seconds. If the same uid is added again in
 * that time with the same package names, it is dropped before the delayed pass treats it as
 * removed.
 */
public class AppInstallManager {
    private static final int APP_REMOVED = 0;
    private static final int APP_ADDED = 1;
    private static final int APP_READY_REMOVE = 2;

    private static Context mContext;
    private Map<Integer, String[]> mRemovedUids = new HashMap<>();
    private static AppInstallManager manager;

    private AppInstallManager() {
    }

    /**
     * Each call replaces the stored context, so the handler always uses the context passed most
     * recently.
     */
    public static AppInstallManager getInstance(Context context) {
        mContext = context;
        if (manager == null) {
            manager = new AppInstallManager();
        }
        return manager;
    }

    /**
     * A uid of 0 is ignored. All other work is queued on mHandler, so every access to mRemovedUids
     * runs on the handler's thread.
     */
    public void updateAppData(boolean isAdded, int uid) {
        if (uid != 0) {
            Message message = mHandler.obtainMessage();
            message.arg1 = uid;
            if (isAdded) {
                message.what = APP_ADDED;
                mHandler.sendMessage(message);
            } else {
                message.what = APP_READY_REMOVE;
                mHandler.sendMessage(message);
            }
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case APP_REMOVED:
                    // Keys are copied to an array first because entries are removed from the map
                    // inside the loop.
                    Set<Integer> keySet = mRemovedUids.keySet();
                    Object[] keys = keySet.toArray();
                    SharedPreferences sp = mContext.getSharedPreferences("travel_app", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    for (int i = 0; i < keys.length; i++) {
                        String key = String.valueOf((int) keys[i]);
                        // Every pending uid leaves the map; only uids with an entry in
                        // "travel_app" leave the preferences. A true value also clears the uid
                        // through Utils.updateTravelUid.
                        mRemovedUids.remove((int) keys[i]);
                        if (sp.contains(key)) {
                            if (sp.getBoolean(key, false)) {
                                Utils.updateTravelUid(mContext, (Integer) keys[i], false);
                            }
                            editor.remove(key);
                        }
                        // The app list is refreshed for every pending uid, whether or not it had a
                        // stored entry.
                        TravelAppManager.getInstance(mContext).refreshApplist(key, true);
                    }
                    // One synchronous commit covers all removals in this pass.
                    editor.commit();
                    break;
                case APP_ADDED:
                    int uidAdded = msg.arg1;
                    if (mRemovedUids.containsKey(uidAdded)) {
                        String[] pkgNamesRemoved = mRemovedUids.get(uidAdded);
                        PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
                        String[] pkgNamesAdd = packageManager.getPackagesForUid(uidAdded);

                        boolean isSame = false;
                        // The sets match only if both are non-null and non-empty, have equal
                        // length, and every removed name appears among the current ones. For
                        // example, removed {a,b} and added {b,a} match. Removed {a} and added
                        // {a,c} do not.
                        if (pkgNamesAdd != null && pkgNamesRemoved != null &&
                                pkgNamesRemoved.length == pkgNamesAdd.length && pkgNamesAdd.length >= 1) {
                            isSame = true;
                            for (int i = 0; i < pkgNamesRemoved.length; i++) {
                                String pkgName = pkgNamesRemoved[i];
                                boolean hasName = false;
                                for (int j = 0; j < pkgNamesAdd.length; j++) {
                                    if (hasName || TextUtils.equals(pkgName, pkgNamesAdd[j])) {
                                        hasName = true;
                                    } else {
                                        hasName = false;
                                    }
                                }
                                if (isSame && hasName) {
                                    isSame = true;
                                } else {
                                    isSame = false;
                                }
                            }
                        }
                        // A match clears the pending removal. A mismatch leaves the uid to be
                        // handled by the delayed pass.
                        if (isSame) {
                            mRemovedUids.remove(uidAdded);
                        }
                    } else {
                        // A uid that was not pending removal is refreshed as a new entry.
                        TravelAppManager.getInstance(mContext).refreshApplist(uidAdded + "", false);
                    }
                    break;
                case APP_READY_REMOVE:
                    int uidRemoved = msg.arg1;
                    this.removeMessages(APP_REMOVED);
                    //record the package names of the uid, then process removed uids after 5s
                    if (uidRemoved != -1) {
                        PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
                        String[] pkgNames = packageManager.getPackagesForUid(uidRemoved);
                        // A null result is stored as is, and a later add for this uid can then
                        // never match.
                        mRemovedUids.put(uidRemoved, pkgNames);
                    }

                    // Each removal replaces the pending APP_REMOVED pass with one 5000 ms later.
                    sendEmptyMessageDelayed(APP_REMOVED, 5000);
                    break;
            }
        }
    };
}
