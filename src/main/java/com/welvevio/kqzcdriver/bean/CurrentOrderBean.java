package com.welvevio.kqzcdriver.bean;

/**
 * 当前订单bean
 *
 */
public class CurrentOrderBean {

    /**
     * 订单号
     */
    public String order_id;

}
