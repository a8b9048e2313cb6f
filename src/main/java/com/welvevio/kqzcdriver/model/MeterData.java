package com.welvevio.kqzcdriver.model;

/**
 * The running meter of the order in service (KQDriverApplication.orderState): seconds since the
 * trip started and metres driven. A new MeterData starts both at zero.
 */
public class MeterData {
    public int seconds;
    public int meters;
}
