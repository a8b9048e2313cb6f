package com.welvevio.kqzcdriver.response;

import com.welvevio.kqzcdriver.model.Order;

/**
 * An order's detail, read into the old order screens' model.
 */
public class OrderDetailResponse extends SimpleResult {
    public Order order = new Order();
}
