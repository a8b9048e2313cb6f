// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapNaviPath (AMap navigation): a computed
// driving route: its coordinates (start, way points, end), total length in metres and time in
// seconds. Plain data, built by the stand-in AMapNavi.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {

    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime) {
        this.coordList = Collections.unmodifiableList(new ArrayList<>(coordList));
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public NaviLatLng getStartPoint() {
        return coordList.isEmpty() ? null : coordList.get(0);
    }

    public NaviLatLng getEndPoint() {
        return coordList.isEmpty() ? null : coordList.get(coordList.size() - 1);
    }

    /** Total length in metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Total time in seconds. */
    public int getAllTime() {
        return allTime;
    }
}
