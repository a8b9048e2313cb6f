// Stand-in for the vendor SDK class com.amap.api.maps2d.AMapUtils (AMap 2D map): great-circle
// (haversine) distance in metres between two 2D-map points; same formula as the 3D map's AMapUtils.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class AMapUtils {

    /** Straight-line distance over the Earth's surface, in metres. A missing point gives 0. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return 0f;
        }
        return com.amap.api.maps.AMapUtils.calculateLineDistance(
                new com.amap.api.maps.model.LatLng(from.latitude, from.longitude),
                new com.amap.api.maps.model.LatLng(to.latitude, to.longitude));
    }
}
