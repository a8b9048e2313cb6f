package com.welvevio.kqzcdriver.response;

/**
 * The answer to an order status update; the message "用户已取消用车" tells that the passenger cancelled.
 */
public class OrderCancelResult extends SimpleResult {
}
