/*
 * Lets the driver enter an order's highway, parking and other fees plus a free-text note, and
 * hands them back to the screen that opened it. Only the confirm click does any work: it checks
 * the three amounts and, when all of them pass, returns them as a RESULT_OK result and closes.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.utils.StringUtils;

public class AddOtherPrice extends BaseActivity {
    @BindView(R.id.speedPrice)
    EditText speedPrice;
    @BindView(R.id.paringPrice)
    EditText paringPrice;
    @BindView(R.id.otherPrice)
    EditText otherPrice;
    /**
     * Note field, bound to editText3. It is returned trimmed but never validated, so it may be
     * empty.
     */
    @BindView(R.id.editText3)
    EditText content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_addprice;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    @OnClick(R.id.buttonOk)
    public void onClick() {
        String other=otherPrice.getText().toString().trim();
        String speed=speedPrice.getText().toString().trim();
        String parking=paringPrice.getText().toString().trim();
        // The checks run in the order highway, parking, other. The first one to fail
        // StringUtils.isAmount shows its own toast and stops, so a click shows at most one
        // message.
        if (!StringUtils.isAmount(speed)) {
            showShortToast("请正确输入高速费用金额");
            return;
        }
        if (!StringUtils.isAmount(parking)) {
            showShortToast("请正确输入停车费用金额");
            return;
        }
        if (!StringUtils.isAmount(other)) {
            showShortToast("请正确输入其他费用金额");
            return;
        }
        // The extras are the trimmed strings, not numbers, so the receiver has to parse them.
        Intent mIntent = new Intent();
        mIntent.putExtra("other_price", other);
        mIntent.putExtra("speed_price", speed);
        mIntent.putExtra("parking_price", parking);
        mIntent.putExtra("price_content", content.getText().toString().trim());

        AddOtherPrice.this.setResult(RESULT_OK, mIntent);
        finish();
    }
}
