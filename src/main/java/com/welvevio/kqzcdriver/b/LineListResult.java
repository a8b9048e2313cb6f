/*
 * Carries one page of special lines, each a DriverLocation, beside SimpleResult's fields; the list
 * starts empty.
 */
package com.welvevio.kqzcdriver.b;

import com.welvevio.kqzcdriver.model.DriverLocation;
import com.welvevio.kqzcdriver.response.SimpleResult;

import java.util.ArrayList;

/**
 * One page of special lines.
 */
public class LineListResult extends SimpleResult {
    public ArrayList<DriverLocation> lines = new ArrayList<DriverLocation>();
}
