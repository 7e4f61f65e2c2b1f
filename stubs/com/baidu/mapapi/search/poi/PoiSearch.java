// Stand-in for the Baidu search SDK's PoiSearch, written for this app: finds the PlaceTable
// places whose name holds the keyword in the option's city or scope, answering on the main
// looper; nothing is delivered after destroy().
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    // City names meaning every place in China / outside China.
    public static final String SCOPE_CHINA = "全国";
    public static final String SCOPE_ABROAD = "海外";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (mDestroyed) {
            return false;
        }
        // The option's pageNum is never read, so every page gives the same full match list, unlike
        // the real PoiSearch, which pages its results.
        PoiResult result = search(option.mCity, option.mKeyword == null ? "" : option.mKeyword);
        mHandler.post(() -> {
            if (!mDestroyed && mListener != null) {
                mListener.onGetPoiResult(result);
            }
        });
        return true;
    }

    /**
     * Real results come from Baidu's online data; here only PlaceTable names can match, by plain
     * substring.
     */
    private static PoiResult search(String scope, String keyword) {
        List<PoiInfo> pois = new ArrayList<>();
        Map<String, CityInfo> others = new LinkedHashMap<>();
        for (PlaceTable.Place place : PlaceTable.PLACES) {
            if (!place.name().contains(keyword)) {
                continue;
            }
            if (inScope(place, scope)) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.name();
                poi.address = place.address();
                poi.city = place.city();
                poi.location = new LatLng(place.lat(), place.lng());
                pois.add(poi);
            } else {
                CityInfo city = others.get(place.city());
                if (city == null) {
                    city = new CityInfo();
                    city.city = place.city();
                    others.put(place.city(), city);
                }
                city.num++;
            }
        }
        PoiResult result = new PoiResult();
        if (!pois.isEmpty()) {
            result.mPois = pois;
        } else if (!others.isEmpty()) {
            result.error = ERRORNO.AMBIGUOUS_KEYWORD;
            result.mCities = new ArrayList<>(others.values());
        } else {
            result.error = ERRORNO.RESULT_NOT_FOUND;
        }
        return result;
    }

    private static boolean inScope(PlaceTable.Place place, String scope) {
        if (SCOPE_CHINA.equals(scope)) {
            return place.inChina();
        }
        if (SCOPE_ABROAD.equals(scope)) {
            return !place.inChina();
        }
        return place.city().equals(scope);
    }

    public void destroy() {
        mDestroyed = true;
    }
}
