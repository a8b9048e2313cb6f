// Stand-in for the UnionPay SDK's payment control activity com.unionpay.uppay.PayActivity: with no
// UnionPay service here it returns at once, RESULT_OK with the extra "pay_result" ("cancel" unless
// a test set the next result through UPPayAssistEx.setNextResultForTest).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PAY_RESULT = "pay_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, UPPayAssistEx.consumeNextResult());
        setResult(RESULT_OK, data);
        finish();
    }
}
