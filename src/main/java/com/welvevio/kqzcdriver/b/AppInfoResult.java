package com.welvevio.kqzcdriver.b;

import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * The published app: where its newest package is downloaded.
 */
public class AppInfoResult extends SimpleResult {
    public String downloadUrl = "";
}
