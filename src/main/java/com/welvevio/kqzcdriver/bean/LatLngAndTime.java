/*
 * A timestamped location sample with speed, accuracy, heading and match-status fields; it orders
 * itself by time, so lists of samples sort chronologically.
 */
package com.welvevio.kqzcdriver.bean;

/**
 * 坐标和时间对象
 *
 */
public class LatLngAndTime implements Comparable {

    /**
     * 纬度
     */
    public double lat;
    /**
     * 经度
     */
    public double lng;
    /**
     * 速度
     */
    public float speed;
    /**
     * 精度
     */
    public float accuracy;
    /**
     * 时间
     */
    public long time;
    /**
     * 百度匹配状态，0初始值，表示未进行轨迹纠偏，1匹配失败，没有匹配到结果,2匹配成功
     */
    public int matchNaviPath;
    /**
     * 返回三种状态，当天数据，当天无数据，服务器异常
     */
    public int matchStatus;
    /**
     * 当前点的定位精度，防止过小或者过大，过大时不调用轨迹纠偏。
     */
    public int gpsAccuracy;
    /**
     * 定位类型
     */
    public int locType;
    /**
     * 方向
     */
    public float angle;

    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so comparing with any other type throws ClassCastException.
        LatLngAndTime lt = (LatLngAndTime) another;
        // Compares instead of subtracting the longs, so large gaps cannot overflow; for example,
        // time 5 against 9 gives -1.
        return this.time > lt.time ? 1 : this.time < lt.time ? -1 : 0;
    }
}
