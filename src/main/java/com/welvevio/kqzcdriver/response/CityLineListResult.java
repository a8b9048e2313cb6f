/*
 * Adds a list payload to SimpleResult's success flag and message.
 */
package com.welvevio.kqzcdriver.response;

import com.welvevio.kqzcdriver.model.CityLineItem;

import java.util.ArrayList;

/**
 * One page of intercity lines.
 */
public class CityLineListResult extends SimpleResult {
    /**
     * Starts as an empty list, not null.
     */
    public ArrayList<CityLineItem> items = new ArrayList<CityLineItem>();
}
