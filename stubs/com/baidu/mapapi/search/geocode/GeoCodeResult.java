// Stand-in for the Baidu search SDK's GeoCodeResult, written for this app (never produced).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
