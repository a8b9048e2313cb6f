package com.welvevio.kqzcdriver.result;

import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.response.SimpleResult;

import java.util.ArrayList;

/**
 * One page of the orders the driver has taken.
 */
public class ReceiveOrderRecordResponse extends SimpleResult {
    public ArrayList<Order> list = new ArrayList<Order>();
}
