/*
 * Pairs SimpleResult's success flag and message with a list of withdrawal records.
 */
package com.welvevio.kqzcdriver.result;

import com.welvevio.kqzcdriver.entity.WithdrawRecord;
import com.welvevio.kqzcdriver.response.SimpleResult;

import java.util.ArrayList;

/**
 * One page of the driver's withdrawals.
 */
public class WithdrawRecordResponse extends SimpleResult {
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<WithdrawRecord> list = new ArrayList<WithdrawRecord>();
}
