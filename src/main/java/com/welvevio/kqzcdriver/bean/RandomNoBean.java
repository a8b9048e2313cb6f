/*
 * Holds a single no string, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class RandomNoBean {
    public String no;
}
