/*
 * Lets a user fill in request fields by hand, then feeds them to NativeUtils.s2 and shows the
 * result on screen. Butter Knife binds the views, and tapping startTest runs the call.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.utils.NativeUtils;

public class SignTestActivity extends BaseActivity {


    @BindView(R.id.versionCode)
    EditText versionCode;
    @BindView(R.id.value)
    TextView value;
    @BindView(R.id.par)
    EditText par;
    @BindView(R.id.token)
    EditText token;
    @BindView(R.id.area)
    EditText area;
    @BindView(R.id.nonce)
    EditText nonce;
    @BindView(R.id.timeLong)
    EditText timeLong;
    @BindView(R.id.clientInfo)
    EditText clientInfo;
    @BindView(R.id.deviceID)
    EditText deviceID;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_test;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initTitle() {
        setTitleText("签名测试");
    }

    @Override
    protected void reload() {

    }


    @OnClick(R.id.startTest)
    public void onViewClicked() {
        // Each input is trimmed before it is passed on. The same eight fields are always followed
        // by the fixed "sign" and 0 arguments, and whatever string comes back replaces the text of
        // the value view.
        value.setText(NativeUtils.s2(
                par.getText().toString().trim(),
                token.getText().toString().trim(),
                area.getText().toString().trim(),
                nonce.getText().toString().trim(),
                timeLong.getText().toString().trim(),
                clientInfo.getText().toString().trim(),
                deviceID.getText().toString().trim(),
                versionCode.getText().toString().trim(),
                "sign",
                0
        ));
    }
}
