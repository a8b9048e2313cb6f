/*
 * Shows one passenger's profile to the driver and lets the driver block or unblock that passenger.
 * onCreate builds the title bar and block button from the cached app.passenger.blocked flag, then
 * requests the detail. onSuccess parses each reply by its protocol byte (44 detail, 30 block, 48
 * unblock) and, on success, posts an empty message to the handler instead of touching views there.
 * onDetailLoaded copies the server's blocked flag into app.passenger before filling the views, so
 * the button label and the next block or unblock choice follow the server. app.passenger is shared
 * state, read both to build requests and to pick the button's action.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.bean.PassengerDetail;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;

/**
 * 查看乘客信息
 */
public class PassengerContentActivity extends SuperActivity {
    
    /**
     * Compared by identity in onClick to route taps; it is assigned, and given its click listener,
     * only once fillPassengerInfo runs after the detail arrives.
     */
    ImageView headerImage;
    private ImageView phoneImage;
    private Button blockButton;
    
    private PassengerDetail passengerDetail;
    private SimpleResult result;
    
    /**
     * Receives the empty messages posted by onSuccess; its queue is cleared in onDestroy so
     * pending messages are dropped when the screen closes.
     */
    private PassengerHandler handler = new PassengerHandler(this);
    
    /**
     * The reply comes back through onSuccess with protocol 44; the parameters are built from the
     * logged-in user and the current app.passenger.
     */
    private void loadPassengerDetail() {
        httpRequest = new HttpRequest((byte) 44, 
                "http://app.service.example/jeecg/kqUseInfoController.do?getUserDetailForDriver", RequestParams.buildDetailParams(app.userInfo, app.passenger),
                this);
    }
    
    private void initTitleBar() {
        initBackButton();
        showTitle("乘客信息");
    }
    
    /**
     * Called only after a successful detail reply; until then the text views keep their layout
     * defaults and the header and phone views have no click listener.
     */
    private void fillPassengerInfo() {
        
        headerImage = (ImageView) findViewById(R.id.imageViewPassengerHeader);
        headerImage.setOnClickListener(this);
        TextView nameText = (TextView) findViewById(R.id.textViewPassengerName);
        phoneImage = (ImageView) findViewById(R.id.imageViewPassengerPhone);
        phoneImage.setOnClickListener(this);
        TextView preferText = (TextView) findViewById(R.id.textViewPrefer);
        TextView industryText = (TextView) findViewById(R.id.textViewIndustry);
        TextView careerText = (TextView) findViewById(R.id.textViewCareer);
        
        if(passengerDetail != null) {
            // Decoded up front so it can stand in both when the photo path yields an empty file
            // name and when the image loader returns no bitmap.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.mipmap.defaultheader);
            String header = FileUtils.getFileName(passengerDetail.info.photo);
            if(header.length() > 0) {
                // A null result falls back to the default header in the else branch below.
                Bitmap bitmap = KQDriverApplication.imageLoader.loadBitmap(header, new MemberImageCallback(this));
                if(bitmap != null) {
                    // The image is scaled against one sixth of the screen width before rounding,
                    // e.g. 180 for a 1080-pixel-wide screen.
                    headerImage.setImageBitmap(BitmapUtils.toRoundedBitmap(BitmapUtils.scaleBitmap(bitmap, KQDriverApplication.screenWidth/6)));
                } else {
                    headerImage.setImageBitmap(BitmapUtils.toRoundedBitmap(BitmapUtils.scaleBitmap(defaultBitmap, KQDriverApplication.screenWidth/6)));
                }
            } else {
                headerImage.setImageBitmap(BitmapUtils.toRoundedBitmap(BitmapUtils.scaleBitmap(defaultBitmap, KQDriverApplication.screenWidth/6)));
            }
            nameText.setText(passengerDetail.info.name);
            // A field holding the literal text "null" shows the no-data placeholder instead of
            // that text; the same rule is applied to industry and career below.
            if(passengerDetail.info.prefer.equals("null")) {
                preferText.setText(Html.fromHtml("<font color=gray>喜好:</font>暂无数据"));
            } else {
                preferText.setText(Html.fromHtml("<font color=gray>喜好:</font>" + passengerDetail.info.prefer));
            }
            if(passengerDetail.info.industry.equals("null")) {
                industryText.setText(Html.fromHtml("<font color=gray>行业:</font>暂无数据"));
            } else {
                industryText.setText(Html.fromHtml("<font color=gray>行业:</font>" + passengerDetail.info.industry));
            }
            if(passengerDetail.info.career.equals("null")) {
                careerText.setText(Html.fromHtml("<font color=gray>职业:</font>暂无数据"));
            } else {
                careerText.setText(Html.fromHtml("<font color=gray>职业:</font>" + passengerDetail.info.career));
            }
            // Relabels the block button because onDetailLoaded has just replaced
            // app.passenger.blocked with the server's value.
            initBlockButton();
        }
    }
    
    /**
     * Reads app.passenger.blocked each time it runs, so calling it again after the flag changes
     * relabels the button; a tap on the button then picks unblock or block from the same flag.
     */
    private void initBlockButton() {
        blockButton = (Button) findViewById(R.id.buttonBlock);
        blockButton.setOnClickListener(this);
        if(app.passenger.blocked) {
            blockButton.setText("取消拉黑");
        } else {
            blockButton.setText("拉黑乘客");
        }
    }
    
    private void requestBlock() {
        httpRequest = new HttpRequest((byte) 30, 
                "http://app.service.example/jeecg/kqDefriendInfoController.do?defriendUserInfo", RequestParams.buildBlockParams(app.userInfo, app.passenger),
                this);
    }
    
    private void requestUnblock() {
        httpRequest = new HttpRequest((byte) 48, 
                "http://app.service.example/jeecg/kqDefriendInfoController.do?delDefriendUser", RequestParams.buildUnblockParams(app.userInfo, app.passenger),
                this);
    }
    
    /**
     * Runs via the handler after a successful detail reply; the flag must be copied before
     * fillPassengerInfo, which relabels the block button from it.
     */
    final void onDetailLoaded() {
        app.passenger.blocked = passengerDetail.info.blocked;
        fillPassengerInfo();
    }
    
    /**
     * Sets the local flag without reloading the detail, so the button now offers unblocking;
     * onUnblockSuccess is the mirror case.
     */
    final void onBlockSuccess() {
        showToast("操作成功");
        app.passenger.blocked = true;
        initBlockButton();
    }
    
    final void onUnblockSuccess() {
        showToast("操作成功");
        app.passenger.blocked = false;
        initBlockButton();
    }
    
    @Override
    public void initViews() {
        initTitleBar();
        initBlockButton();
    }

    @Override
    public void onSuccess(byte protocol, String data) {
        super.onSuccess(protocol, data);
        try {
            // handler messages: 0 detail loaded, 1 blocked, 2 unblocked
            switch(protocol) {
            case 44:
                passengerDetail = ResponseParser.parsePassengerDetail(data);
                // A reply with success false shows its message; a parse that throws, or a null
                // result whose success field cannot be read, lands in the catch and shows the
                // data-error text with the exception.
                if (passengerDetail.success) {
                    handler.sendEmptyMessage(0);
                } else {
                    setError(passengerDetail.message);
                }
                break;
            case 30:
                result = ResponseParser.parseSimpleResult(data);
                if(result.success) {
                    handler.sendEmptyMessage(1);
                } else {
                    setError(result.message);
                }
                break;
            case 48:
                result = ResponseParser.parseSimpleResult(data);
                if(result.success) {
                    handler.sendEmptyMessage(2);
                } else {
                    setError(result.message);
                }
                break;
            }
        } catch(Exception ex) {
            setError("数据错误" + ex.toString());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Header and phone taps do nothing until the detail has loaded.
        if(v == headerImage) {
            if(passengerDetail != null) {
                showImagePopup(passengerDetail.info.photo);
            }
        } else if(v == phoneImage) {
            if(passengerDetail != null) {
                FileUtils.callPhone(this, passengerDetail.info.phone);
            }
        } else if(v == blockButton) {
            // The action follows the current flag: a blocked passenger is unblocked (protocol 48),
            // otherwise blocked (protocol 30).
            if(app.passenger.blocked) {
                requestUnblock();
            } else {
                requestBlock();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_content);
        initViews();
        // initViews has already labelled the block button from the cached flag; the detail reply
        // relabels it with the server's value.
        loadPassengerDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null matches every pending message and callback, so all of them are removed.
        handler.removeCallbacksAndMessages(null);
    }

}
