package com.welvevio.kqzcdriver.response;

/**
 * The referrer the server proposes for the driver (ChooseNumActivity); "" when none.
 */
public class RecommendInfoResult extends SimpleResult {
    public String recommendId = "";
}
