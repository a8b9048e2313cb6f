/*
 * Plain public fields for one entry of an order list, with no parceling or other behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class OrderListBean {

    public String order_id;
    public String order_type;
    public float amount;
    public float in_amount;
    public float arrearage_amount;
    public long time;
    public String source;
    public String target;
    public String state;
}
