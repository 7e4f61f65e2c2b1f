/*
 * Base for the hot-list fragments. It holds a domestic or overseas type. The no-argument
 * constructor, used when Android recreates a fragment, sets isNull, and onCreate then finishes the
 * host activity instead of showing a list without its type.
 */
package com.syteza.position.travel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

public class HotListBaseFragment extends Fragment {
    protected static final String TAG = "DataMonitor";
    protected int mDuration;
    protected long mEntryBegin;
    protected long mEntryEnd;
    protected TelephonyManager mTm;

    public static final int DOMESTIC_TYPE = 0;
    public static final int OVERSEAS_TYPE = 1;
    /**
     * Defaults to overseas. Only the int constructor changes it.
     */
    int type = OVERSEAS_TYPE;
    boolean isNull = false;

    public HotListBaseFragment() {
        isNull = true;
    }

    public HotListBaseFragment(int type) {
        isNull = false;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNull) {
            getActivity().finish();
        }

    }

}
