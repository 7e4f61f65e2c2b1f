// Stand-in for the Baidu map SDK's UiSettings, written for this app: stores the flags.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mOverlooking = true;
    private boolean mRotate = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotate = enabled;
    }
}
