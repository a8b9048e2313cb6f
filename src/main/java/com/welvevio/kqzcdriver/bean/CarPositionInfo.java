/*
 * Holds one position sample with coordinates, speed, heading, accuracy and timestamp; clone gives
 * a field-by-field copy of these primitives.
 */
package com.welvevio.kqzcdriver.bean;

public class CarPositionInfo implements Cloneable {

    public double lat = 0.0;
    public double lng = 0.0;
    public float speed = 0.0f;
    public float angle = 0.0f;
    public float accuracy = 0;
    public long time = 0;
    /**
     * Five minutes in milliseconds: 60 * 5 * 1000 = 300000.
     */
    public final static int TIME = 60 * 5 * 1000;

    public boolean isValid() {
        // Fresh while the sample is at most TIME old; the default time of 0 therefore always
        // counts as stale.
        return System.currentTimeMillis() - time <= TIME;
    }

    @Override
    public CarPositionInfo clone() throws CloneNotSupportedException {
        return (CarPositionInfo) super.clone();
    }

    @Override
    public String toString() {
        return "CarPositionInfo{" +
                "lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", speed=" + speed +
                ", angle=" + angle +
                ", accuracy=" + accuracy +
                ", time=" + time +
                '}';
    }
}
