/*
 * Lets the user invite a friend by phone number, typed in or picked from the contacts app, and
 * also opens the reward rules page. On OK, onClick checks the trimmed number and sends request 32.
 * onSuccess parses the reply and on success posts message 0 to the handler. showErrorOrDefault
 * shows a success toast and finishes the activity. Picking a contact goes through onActivityResult
 * under request code 1001, which writes the contact's number into the input field. onDestroy
 * clears pending handler messages so none are delivered after the activity is gone.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.data.PageUrls;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.PhoneValidator;

public class InviteFriendsActivity extends SuperActivity {

    private EditText phoneInput;
    private ImageView contactPicker;
    private Button okButton;
    private LinearLayout rewardLayout;
    private SimpleResult response;
    /**
     * Built with this activity; its queued messages are removed in onDestroy.
     */
    private InviteFriendsHandler handler = new InviteFriendsHandler(this);

    private void initScreenMetrics() {
        initBackButton();
        showTitle("邀请好友");
    }

    private void onDownloadFailed() {
        phoneInput = (EditText) findViewById(R.id.editTextPhone);
        contactPicker = (ImageView) findViewById(R.id.imageViewAlbum);

        rewardLayout = (LinearLayout) findViewById(R.id.llReward);

        rewardLayout.setOnClickListener(this);
        contactPicker.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(this);
    }

    /**
     * Shows the success toast and closes the screen, despite its name.
     */
    final void showErrorOrDefault() {
        showToast("操作成功");
        finish();
    }

    @Override
    protected void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    }

    @Override
    public void onSuccess(byte responseId, String data) {
        super.onSuccess(responseId, data);
        switch (responseId) {
            case 32:
                try {
                    response = ResponseParser.parseSendFriend(data);
                    if (response.success) {
                        handler.sendEmptyMessage(0);
                    } else {
                        setError(response.message);
                    }
                } catch (Exception e) {
                    // A parse failure reports the exception text; unlike a server failure, it
                    // carries no server message.
                    setError("数据错误" + e.toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 matches the request code passed to startActivityForResult for the contact
            // picker in onClick.
            case 1001:
                if (resultCode == RESULT_OK) {
                    ContentResolver contentResolver;
                    try {
                        // The returned cursor points at the picked contact, and its "_id" column
                        // supplies the contact id; the result of moveToFirst is not checked.
                        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                        cursor.moveToFirst();
                        contentResolver = getContentResolver();
                        String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                        // The contact id is bound as the selection argument, so only that
                        // contact's phone rows are returned.
                        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
                        try {
                            // Each row overwrites the field, so a contact with several numbers
                            // leaves the last one; "data1" is the column that holds the phone
                            // number.
                            while (phones.moveToNext()) {
                                String phoneNumber = phones.getString(phones.getColumnIndex("data1"));
                                phoneInput.setText(phoneNumber);
                            }
                        } finally {
                            if (phones != null) {
                                phones.close();
                            }
                        }
                    } catch (Exception e) {
                        showToast("请检查权限设置");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == okButton) {
            // The number is trimmed first, so input made only of spaces counts as empty, and the
            // request is sent only after PhoneValidator accepts the number.
            String phone = phoneInput.getText().toString().trim();
            if (phone.length() == 0) {
                showToast("请输入电话");
            } else if (!PhoneValidator.isMobileNumber(phone)) {
                showToast("手机号码非法");
            } else {
                // The byte 32 tags this request, and onSuccess handles only replies that carry it.
                httpRequest = new HttpRequest((byte) 32, "http://app.driverplatform.example/jeecg/kqDefriendInfoController.do?sendFriend", RequestParams.sendFriend(app.userInfo, phone), this);
            }
        } else if (v == contactPicker) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1001);
        } else if (v == rewardLayout) {
            openWebContent("奖励规则", "", PageUrls.inviteRewardRules);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
