// Stand-in for the Baidu search SDK's CityInfo, written for this app: a city with
// places matching a search, and how many.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;
}
