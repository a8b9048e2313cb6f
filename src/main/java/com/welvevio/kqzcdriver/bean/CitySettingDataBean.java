/*
 * Per-city settings: two distances and one extra amount, each 0 until set.
 */
package com.welvevio.kqzcdriver.bean;

public class CitySettingDataBean {

    /**
     * 检测距离
     */
    public float driver_navi_dist = 0f;

    /**
     * 司机接单范围
     */
    public float driver_accept_dist = 0f;

    /**
     * 点确认接取额外金额
     */
    public float driver_accept_amount = 0f;
}
