/*
 * Holds a single state string, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class PayState {
    public String state;
}
