package com.welvevio.kqzcdriver.model;

/**
 * One extra charge on an order, entered by the driver: name is one of "高速费用", "停车费用",
 * "其它费用", amount is whole yuan.
 */
public class FeeItem {
    public String name = "";
    public int amount;
}
