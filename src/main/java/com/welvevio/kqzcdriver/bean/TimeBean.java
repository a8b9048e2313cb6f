/*
 * Holds a single long time value, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class TimeBean {
    public long time;
}
