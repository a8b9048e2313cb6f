package com.welvevio.kqzcdriver.bean;

/**
 * 预约单Bean
 *
 */
public class AppointmentOrderBean {

    /**
     * 是否接单
     */
    public boolean accept;

    /**
     * 订单id
     */
    public String order_id;

    /**
     * 乘客信息
     */
    public PassengerBean passenger;

    /**
     * 订单信息
     */
    public OrderBean order;

    /**
     * 奖励金额，为0表示无奖励
     */
    public float amount;

    /**
     * 推送时间
     */
    public long time;
}
