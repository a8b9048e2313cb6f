/*
 * Checked exception with a single message constructor and no extra state.
 */
package com.welvevio.kqzcdriver.exception;

/**
 * 订单异常
 */
public class OrderException extends Exception{
    public OrderException(String s)
    {
        super(s);
    }
}
