// Stand-in for the vendor SDK class com.amap.api.trace.TraceLocation (AMap trace correction): one
// recorded point of a trip (position in degrees, time in ms, speed, bearing). Plain data.
package com.amap.api.trace;

public class TraceLocation {

    private double latitude;
    private double longitude;
    private long time;
    private float speed;
    private float bearing;

    public TraceLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
