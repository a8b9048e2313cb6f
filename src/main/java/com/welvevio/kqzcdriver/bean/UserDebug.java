/*
 * Holds one boolean flag, with no other state or behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class UserDebug {
    /**
     * 调试模式标志
     */
    public boolean debug;
}
