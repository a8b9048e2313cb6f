package com.welvevio.kqzcdriver.bean;

/**
 * 作用：司机操作订单返回结果
 *
 */
public class HandlerOrderResultBean {

    /**
     * 操作回调action
     */
    public String action;

    /**
     * 订单信息
     */
    public OrderDetails order;

}
