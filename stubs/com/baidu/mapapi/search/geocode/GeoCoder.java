// Stand-in for the Baidu search SDK's GeoCoder, written for this app: answers with the
// nearest PlaceTable place within 30 km, else RESULT_NOT_FOUND, on the main looper; a
// destroyed coder delivers nothing.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class GeoCoder {
    private static final double REACH_KM = 30;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed) {
            return false;
        }
        ReverseGeoCodeResult result = lookUp(option.mLocation);
        mHandler.post(() -> {
            if (!mDestroyed && mListener != null) {
                mListener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    /**
     * The real GeoCoder asks Baidu's online service; this lookup is offline and only knows
     * PlaceTable, so any point more than 30 km from every entry gives RESULT_NOT_FOUND.
     */
    private static ReverseGeoCodeResult lookUp(LatLng point) {
        PlaceTable.Place nearest = null;
        double best = REACH_KM;
        for (PlaceTable.Place place : PlaceTable.PLACES) {
            double d = distanceKm(point.latitude, point.longitude, place.lat(), place.lng());
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (nearest == null) {
            result.error = ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.mAddress = nearest.address();
        result.mLocation = new LatLng(nearest.lat(), nearest.lng());
        result.mDetail = new ReverseGeoCodeResult.AddressComponent();
        result.mDetail.province = nearest.province();
        result.mDetail.city = nearest.city();
        result.mDetail.district = nearest.district();
        result.mDetail.street = nearest.street();
        result.mDetail.streetNumber = nearest.streetNumber();
        return result;
    }

    // Great-circle distance (haversine).
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    public void destroy() {
        mDestroyed = true;
    }
}
