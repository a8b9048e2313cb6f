/*
 * Holds only an order id string, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

/**
 * 上传行程数据
 */
public class UpLoadOrderTraceBean {

    public String id;  //订单ID

}
