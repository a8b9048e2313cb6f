package com.welvevio.kqzcdriver.bean;

/**
 * 创建bean(jg,com)
 *
 */
public class NewOrderBean {

    /**
     * 处理订单id
     */
    public String id;

    /**
     * 类型
     */
    public String type;

    /**
     * 目的地纬度
     */
    public String t_lat;

    /**
     * 乘客电话
     */
    public String mobile;

    /**
     * 单位秒
     */
    public long time;

    /**
     * 乘车经度
     */
    public String s_lng;

    /**
     * 乘车地址
     */
    public String s_addr;

    /**
     * 乘车纬度
     */
    public String s_lat;

    /**
     * 金额
     */
    public float amount;

    /**
     * 乘客
     */
    public String passenger;

    /**
     * 目的地经度
     */
    public String t_lng;

    /**
     * 目的地地址
     */
    public String t_addr;

    /**
     * 订单号
     */
    public String no;

}
