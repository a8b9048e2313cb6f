/*
 * Holds a boolean state and an id string, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class RedBean {
    public boolean state;
    public String id;
}
