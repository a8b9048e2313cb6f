package com.welvevio.kqzcdriver.response;

import com.welvevio.kqzcdriver.bean.HelpPointItem;

import java.util.ArrayList;

/**
 * One page of the driver's help-point history.
 */
public class HelpPointsResult extends SimpleResult {
    public ArrayList<HelpPointItem> items = new ArrayList<HelpPointItem>();
}
