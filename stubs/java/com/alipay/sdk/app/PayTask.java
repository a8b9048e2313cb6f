// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: pays an order string. No Alipay app
// or server exists here, so pay(...) answers as a payment the user cancelled (resultStatus 6001),
// or 4000 for an empty order; only a test can make the next answer another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    public static final String STATUS_SUCCESS = "9000";
    public static final String STATUS_PROCESSING = "8000";
    public static final String STATUS_FAILED = "4000";
    public static final String STATUS_CANCELLED = "6001";
    public static final String STATUS_NETWORK_ERROR = "6002";

    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: resultStatus of the next pay(...) answer, e.g. "9000" for paid; used once. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeNextStatus() {
        String s = nextResultStatus;
        nextResultStatus = null;
        return s;
    }

    /**
     * Answers "resultStatus={..};memo={..};result={..}". Called off the main thread by the app,
     * as the SDK requires.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status = takeNextStatus();
        if (status == null) status = TextUtils.isEmpty(orderInfo) ? STATUS_FAILED : STATUS_CANCELLED;
        String result = STATUS_SUCCESS.equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={" + result + "}";
    }

    private static String memo(String status) {
        switch (status) {
            case STATUS_SUCCESS: return "支付成功";
            case STATUS_PROCESSING: return "正在处理中";
            case STATUS_CANCELLED: return "用户中途取消";
            case STATUS_NETWORK_ERROR: return "网络连接出错";
            default: return "支付失败";
        }
    }
}
