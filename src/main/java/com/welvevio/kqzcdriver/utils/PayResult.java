package com.welvevio.kqzcdriver.utils;

import android.text.TextUtils;

/**
 * Parses the string returned by the Alipay SDK's PayTask.pay, which looks like
 * resultStatus={9000};memo={...};result={...}. 9000 means paid, 8000 processing, 4000 failed,
 * 6001 cancelled by the user, 6002 network error.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
        }
    }

    /**
     * The text between the braces of content, which starts with key followed by "={".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.lastIndexOf("}");
        if (end < start) {
            return content.substring(start);
        }
        return content.substring(start, end);
    }

    /**
     * Null when the raw result had no resultStatus field.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
