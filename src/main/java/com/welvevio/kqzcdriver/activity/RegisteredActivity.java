/*
 * Registers a driver by phone number in two server requests: the send-code button posts request
 * type 7, and the register button posts type 8 with the phone and the typed code. Both replies
 * arrive in onSuccess, which picks the parser by type. A successful code reply starts a background
 * thread that counts down from 60 and posts messages to CountdownHandler, while a successful
 * registration posts message 1 to the same handler. run and onDestroy share the finished flag
 * under the activity's lock, so no countdown message is queued after the screen is destroyed.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.RegisterResponse;
import com.welvevio.kqzcdriver.response.SendCodeResponse;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.PhoneValidator;

public class RegisteredActivity extends SuperActivity implements Runnable {

    private EditText editPhone, editCode;
    private Button buttonSendCode, buttonRegister;
    private RegisterResponse registerResult;
    private SendCodeResponse sendCodeResult;
    private int countdown;
    /**
     * Shared by both requests: the send-code click fills only phone, while register() rewrites
     * phone from the current field together with code.
     */
    RegisterForm form = new RegisterForm();
    private CountdownHandler handler = new CountdownHandler(this);
    private String driverNo = "";
    /**
     * Written on the main thread in onDestroy and read by the counting thread; volatile makes the
     * write visible to the checks made outside the lock.
     */
    private volatile boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        initViews();
    }

    @Override
    protected void initViews() {
        initTitle();
        initFields();
    }

    private void initTitle() {
        this.initBackButton();
        this.showTitle("注册");
    }

    private void initFields() {
        editPhone = (EditText) findViewById(R.id.etPhone);
        editCode = (EditText) findViewById(R.id.etCode);

        buttonSendCode = (Button) findViewById(R.id.btnCode);
        buttonSendCode.setOnClickListener(this);

        buttonRegister = (Button) findViewById(R.id.btnAddKQ);
        buttonRegister.setOnClickListener(this);
    }

    private void register() {
        String phone = editPhone.getText().toString().trim();

        // The checks run in order and stop at the first failure, so only one toast appears.
        if (phone.length() == 0) {
            this.showToast("请输入电话号码");
            return;
        }

        if (!PhoneValidator.isValid(phone)) {
            this.showToast("手机号码非法");
            return;
        }

        String code = editCode.getText().toString().trim();

        if (code.length() == 0) {
            this.showToast("请输入验证码");
            return;
        }

        form.phone = phone;
        form.code = code;

        // The type byte 8 is the key onSuccess switches on to route this reply to the registration
        // parser. Storing the request in httpRequest lets SuperActivity's callbacks cancel it and
        // quit its looper once a reply or error arrives.
        httpRequest = new HttpRequest((byte) 8, "https://api.ride-service.example/jeecg/kqUseInfoController.do?driverRegedit", RequestParams.buildRegister(form), this);
    }

    @Override
    public void onSuccess(byte type, String data) {
        // The base call dismisses the progress dialog and stops the request before the reply is
        // parsed.
        super.onSuccess(type, data);

        try {
            switch (type) {
                case 7:
                    sendCodeResult = ResponseParser.parseSendCode(data);

                    if (sendCodeResult.success) {
                        // Every successful code reply starts a new counting thread on this
                        // activity's run method.
                        new Thread(this).start();
                    } else {
                        this.setError(sendCodeResult.message);
                    }

                    break;

                case 8:
                    registerResult = ResponseParser.parseRegister(data);

                    if (registerResult.success) {
                        handler.sendEmptyMessage(1);
                    } else {
                        this.setError(registerResult.message);
                    }

                    break;
            }
        } catch (Exception e) {
            this.setError("数据错误" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only reached after a successful type 8 response, so registerResult.data is expected to be
     * set. driverNo travels as the "driver_id" extra and the open cities as "citys", the names
     * DriverJoinActivity reads.
     */
    final void openDriverJoin() {
        driverNo = registerResult.data.driverNo;
        startActivity(new Intent(this, DriverJoinActivity.class).putExtra("driver_id", driverNo)
                .putParcelableArrayListExtra("citys", registerResult.data.citys));
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == buttonSendCode) {
            String phone = editPhone.getText().toString().trim();

            if (phone.length() == 0) {
                this.showToast("请输入电话号码");
                return;
            }

            if (!PhoneValidator.isValid(phone)) {
                this.showToast("手机号码非法");
                return;
            }

            form.phone = phone;

            httpRequest = new HttpRequest((byte) 7, "https://api.ride-service.example/jeecg/kqUseInfoController.do?sendCode", RequestParams.buildSendCode(form), this);
        } else if (v == buttonRegister) {
            register();
        }
    }

    /**
     * Reads countdown, which the counting thread changes; the button stays disabled while a code
     * is pending.
     */
    final void showCountdown() {
        buttonSendCode.setEnabled(false);
        buttonSendCode.setText("重新发送(" + countdown + ")");
        buttonSendCode.setBackgroundResource(R.mipmap.login_btn_normal);
    }

    /**
     * Re-enables the button so a new code can be requested.
     */
    final void resetSendButton() {
        buttonSendCode.setEnabled(true);
        buttonSendCode.setText(R.string.getCheckCode);
        buttonSendCode.setBackgroundResource(R.mipmap.buttonbgs);
    }

    @Override
    public void run() {
        // Counting restarts at 60. Message 10 is posted with countdown at 60, 59 … 1, one second
        // apart, and message 11 follows once the value reaches 0, so a full run lasts about 60
        // seconds.
        countdown = 60;

        try {
            // Ticks once a second; stops silently when the activity is destroyed
            while (countdown > 0) {
                // Checking finished and posting under the same lock that onDestroy holds means a
                // message is either queued before removeCallbacksAndMessages clears the queue, or
                // not queued at all.
                synchronized (this) {
                    if (finished) return;
                    handler.sendEmptyMessage(10);
                }
                Thread.sleep(1000);
                countdown--;

                if (finished) return;
            }

            synchronized (this) {
                if (finished) return;
                handler.sendEmptyMessage(11);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag and clearing the queue together under the lock closes the gap in which
        // the counting thread could post after the clear.
        synchronized (this) {
            finished = true;
            handler.removeCallbacksAndMessages(null);
        }
    }
}
