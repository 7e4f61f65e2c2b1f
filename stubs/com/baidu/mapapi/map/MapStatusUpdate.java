// Stand-in for the Baidu map SDK's MapStatusUpdate, written for this app: the status to move
// to, whose null target / NaN zoom keep the current one.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
