/*
 * Carries the driver's point balances as four whole numbers beside SimpleResult's fields; each
 * starts at zero.
 */
package com.welvevio.kqzcdriver.b;

import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * The driver's point account.
 */
public class PointAccount extends SimpleResult {
    public int wealthPoints;
    public int inOuting;
    public int totalOuting;
    public int helpPoints;
}
