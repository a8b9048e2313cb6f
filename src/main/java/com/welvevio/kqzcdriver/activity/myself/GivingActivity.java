/*
 * Lets the user give an amount to another person identified by phone number, optionally notifying
 * them by SMS. The phone number can be typed or filled from a contact chosen in the phone book;
 * that result arrives in onActivityResult under request code 1001. The confirm button is wired to
 * ConfirmClickListener. showErrorOrDefault checks the input and sends request 82 with app.userInfo
 * and giftRequest. onSuccess posts message 1 to GivingHandler when the server reports success, and
 * hideKeyboard shows the success toast.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.bean.GiftRequest;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.PhoneValidator;

/**
 * 赠送好友界面
 */
public class GivingActivity extends SuperActivity {
    private GivingHandler handler = new GivingHandler(this); //处理http请求结果
    private SimpleResult giveResult; //赠送好友结果
    private EditText moneyEdit;
    private EditText phoneEdit; //赠送好友手机号
    private ImageView phoneBookButton; //手机联系人图标
    private CheckBox smsCheckBox; //赠送完后短信通知对方
    private Button confirmButton;
    /**
     * Reused for every submission; each valid confirm overwrites money, phone and sendSms before
     * sending.
     */
    private GiftRequest giftRequest = new GiftRequest();

    /**
     * 初始化标题栏
     */
    private void initScreenMetrics() {
        initBackButton();
        showTitle("赠送好友");
    }

    private void onDownloadFailed() {
        moneyEdit = (EditText) findViewById(R.id.editTextMoney);
        phoneEdit = (EditText) findViewById(R.id.editTextPhone);
        phoneBookButton = (ImageView) findViewById(R.id.imgvPhoneBook);
        phoneBookButton.setOnClickListener(new PhoneBookClickListener(this));
        smsCheckBox = (CheckBox) findViewById(R.id.checkBoxSMS);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * 点击确认按钮，校验输入并向服务器发出赠送请求
     */
    final void showErrorOrDefault() {
        // Checks run in order and stop at the first failure: empty amount, empty phone, then
        // PhoneValidator. Apart from being non-empty, the amount is sent as the trimmed text with
        // no further check.
        String money = moneyEdit.getText().toString().trim();
        if (money.length() == 0) {
            showToast("请输入赠送金额");
        } else {
            String phone = phoneEdit.getText().toString().trim();
            if (phone.length() == 0) {
                showToast("请输入手机号");
            } else if (!PhoneValidator.isValid(phone)) {
                showToast("手机号码非法");
            } else {
                giftRequest.money = money;
                giftRequest.phone = phone;
                giftRequest.sendSms = smsCheckBox.isChecked();
                // The reply is handled in onSuccess as type 82.
                httpRequest = new HttpRequest((byte) 82, "http://app.driver-service.example/jeecg/kqMoneyInfoController.do?presentMoney",
                        RequestParams.giftParams(app.userInfo, giftRequest), this);
            }
        }
    }

    /*
    显示赠送成功提示
     */
    final void hideKeyboard() {
        // Only a toast is shown; the screen stays open with its inputs as entered.
        showToast("赠送成功");
    }

    @Override
    public void initViews() {
        initScreenMetrics(); //初始化标题栏
        onDownloadFailed();
    }

    @Override
    public void onSuccess(byte requestType, String httpResult) {
        super.onSuccess(requestType, httpResult);
        switch (requestType) {
            case 82: //赠送给别人
                try {
                    giveResult = ResponseParser.parseSimpleResult(httpResult);
                    if (giveResult.success) {
                        handler.sendEmptyMessage(1); //提示赠送成功
                    } else {
                        setError(giveResult.message);
                    }
                } catch (Exception e) {
                    // A parse exception is shown with the exception text, and the inputs stay as
                    // entered.
                    setError("数据错误" + e.toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor;
        switch (requestCode) {
            case 1001:
                // A cancelled pick leaves the phone field unchanged.
                if (resultCode == RESULT_OK) //手机联系人界面，点击一个联系人后回调
                {
                    try {
                        // Reads the contact chosen in the picker; with managedQuery the activity
                        // manages this cursor's lifecycle.
                        cursor = managedQuery(data.getData(), null, null, null, null); //得到一个游标
                        cursor.moveToFirst();
                        ContentResolver resolver = getContentResolver(); //得到一个内容解析器，用来获取联系人的手机号等。
                        // The contact's _ID is the key for the phone lookup below.
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)); //找到id列
                        // Selects every phone row whose CONTACT_ID matches, with the id passed as
                        // a query argument.
                        Cursor phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        // Each number overwrites the field, so for a contact with several numbers
                        // the last row returned is kept.
                        while (phonesCursor.moveToNext()) {
                            String phone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); //读取联系人手机号
                            phoneEdit.setText(phone);
                        }
                        phonesCursor.close();
                    } catch (Exception ex) {
                        // Any failure during the lookup shows a hint to check the permission
                        // settings.
                        showToast("请检查权限设置");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving);
        initViews();
    }
}
