// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx: starts the payment control for a
// transaction number. The control here is com.unionpay.uppay.PayActivity, which answers the
// caller's onActivityResult at once with the extra "pay_result" = "cancel" (unpaid); only a test
// can make the next answer "success" or "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    /** startPay answers: the control was started, or the transaction number was missing. */
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    public static final int PARAM_ERROR = -2;

    /** Request code the control answers with in onActivityResult. */
    public static final int REQUEST_CODE = 10;

    private static String nextResult;

    private UPPayAssistEx() {
    }

    /** Test hook: "success", "fail" or "cancel" for the next payment; used once. */
    public static synchronized void setNextResultForTest(String payResult) {
        nextResult = payResult;
    }

    /** The result the stand-in control answers with now; used by com.unionpay.uppay.PayActivity. */
    public static synchronized String consumeNextResult() {
        String r = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        return r;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (context == null || TextUtils.isEmpty(tn)) return PARAM_ERROR;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, tn);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return PLUGIN_VALID;
    }
}
