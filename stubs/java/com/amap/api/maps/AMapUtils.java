// Stand-in for the vendor SDK class com.amap.api.maps.AMapUtils (AMap 3D map): great-circle
// (haversine) distance in metres between two points, used for fares, trace lengths and arrival checks.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    /** Mean Earth radius in metres used by the haversine formula. */
    private static final double EARTH_RADIUS_M = 6371008.8;

    /**
     * Straight-line distance over the Earth's surface, in metres. A missing point gives 0.
     */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return 0f;
        }
        return (float) haversine(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /** Haversine distance in metres between two coordinates given in degrees. */
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        h = Math.min(1.0, Math.max(0.0, h));
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
