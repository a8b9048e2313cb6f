// Stand-in for the vendor SDK class com.amap.api.navi.model.AMapNaviLocation (AMap navigation): a fix
// reported by the navigation engine: coordinate, bearing (degrees), speed (km/h), accuracy (m),
// time (ms) and whether it lies on the route being navigated. Plain data.
package com.amap.api.navi.model;

public class AMapNaviLocation {

    private NaviLatLng coord;
    private float bearing;
    private float speed;
    private float accuracy;
    private long time;
    private boolean matchNaviPath;

    public AMapNaviLocation() {
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public void setCoord(NaviLatLng coord) {
        this.coord = coord;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speedKmh) {
        this.speed = speedKmh;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isMatchNaviPath() {
        return matchNaviPath;
    }

    public void setMatchNaviPath(boolean matchNaviPath) {
        this.matchNaviPath = matchNaviPath;
    }
}
