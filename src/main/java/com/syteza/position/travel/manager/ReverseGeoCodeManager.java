package com.syteza.position.travel.manager;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Singleton wrapper around reverse geocoding. The stored context is replaced on every getInstance
 * call.
 */
public class ReverseGeoCodeManager {
    private static Context mContext;
    public static ReverseGeoCodeManager mInstance;

    private ReverseGeoCodeManager() {
    }

    public static ReverseGeoCodeManager getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new ReverseGeoCodeManager();
        }
        return mInstance;
    }

    /**
     * Each call creates its own GeoCoder and runs asynchronously. The coder is destroyed only in
     * the reverse-result callback.
     */
    public void searchLocationAdds(Location location, LocationAddSearchListener listener) {
        GeoCoder search = GeoCoder.newInstance();
        OnGetGeoCoderResultListener resultListener;
        // A copy is taken so the listener receives the exact coordinates that were queried, even
        // if the caller changes its Location afterwards.
        final Location loc = new Location(location);
        resultListener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                listener.onGetSearchResult(result, loc);
                search.destroy();
            }
        };
        search.setOnGetGeoCodeResultListener(resultListener);
        //ReverseGeoCodeOption中的参数为请求中需要携带的参数
        LatLng ptCenter = new LatLng(loc.getLatitude(), loc.getLongitude());
        //发起反地理编码请求
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(ptCenter);
        search.reverseGeoCode(reverseGeoCodeOption);
    }

    public interface LocationAddSearchListener {
        /**
         * oldLocation is the copy taken when the search started, not the caller's object.
         */
        void onGetSearchResult(ReverseGeoCodeResult result, Location oldLocation);
    }

}
