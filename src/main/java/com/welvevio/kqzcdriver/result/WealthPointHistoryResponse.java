package com.welvevio.kqzcdriver.result;

import com.welvevio.kqzcdriver.entity.WealthPointRecord;
import com.welvevio.kqzcdriver.response.SimpleResult;

import java.util.ArrayList;

/**
 * One page of the driver's wealth-point history.
 */
public class WealthPointHistoryResponse extends SimpleResult {
    public ArrayList<WealthPointRecord> list = new ArrayList<WealthPointRecord>();
}
