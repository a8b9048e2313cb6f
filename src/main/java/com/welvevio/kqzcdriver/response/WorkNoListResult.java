package com.welvevio.kqzcdriver.response;

/**
 * The work numbers the driver may choose from (ChooseNumActivity).
 */
public class WorkNoListResult extends SimpleResult {
    public String[] workNos = new String[0];
}
