// Stand-in for the Baidu search SDK's PoiIndoorResult, written for this app (never produced).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
