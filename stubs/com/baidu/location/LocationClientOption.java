// Stand-in for the Baidu location SDK's LocationClientOption, written for this app:
// the options are only stored.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode mMode = LocationMode.Hight_Accuracy;
    private String mCoorType;
    private int mScanSpan;

    public void setLocationMode(LocationMode mode) {
        mMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /**
     * Stored only; the real client repeats fixes at this interval.
     */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
