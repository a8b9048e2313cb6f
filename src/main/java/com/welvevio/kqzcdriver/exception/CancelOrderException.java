/*
 * Checked exception that carries only a message string for its caller.
 */
package com.welvevio.kqzcdriver.exception;

/**
 * 取消订单异常
 */
public class CancelOrderException extends Exception {
    public CancelOrderException(String s) {
        super(s);
    }
}
