// Stand-in for the Baidu map SDK's SDKInitializer, written for this app: only keeps the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    /**
     * Only keeps the context; the real call initializes the SDK.
     */
    public static void initialize(Context context) {
        sContext = context;
    }
}
