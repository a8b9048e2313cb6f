/*
 * Shows a full-screen alert with an image and a line of text, and calls back once the user taps
 * the acknowledge button. show() stores the listener, icon and text in static fields before
 * starting the activity, and initViews reads them from there. A later show() overwrites these
 * values for any alert not yet displayed.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;

public class ImageInputAlertMaskActvity extends BaseActivity {
    @BindView(R.id.iv_alert)
    ImageView ivAlert;
    @BindView(R.id.tv_alert)
    TextView tvAlert;
    /**
     * Static because show() starts the activity by a bare intent, so these values cannot reach it
     * through extras.
     */
    private static ImageInputAlertMaskActvity.ClickInterface clickListener;
    private static int iconRes;
    private static String alertText;

    /**
     * 用来展示图片和输入内容的弹出框。
     *
     * @param context       上下文
     * @param clickListener 点击事件接口回调
     * @param iconRes       需要显示的图片资源
     * @param alertText     需要用户需要输入的提醒
     */
    public static void show(Context context, ImageInputAlertMaskActvity.ClickInterface clickListener, @DrawableRes int iconRes, String alertText) {
        // Without a listener or text, nothing is shown and no fields change.
        if (clickListener == null || TextUtils.isEmpty(alertText)) {
            return;
        }
        ImageInputAlertMaskActvity.clickListener = clickListener;
        ImageInputAlertMaskActvity.iconRes = iconRes;
        ImageInputAlertMaskActvity.alertText = alertText;
        context.startActivity(new Intent(context, ImageInputAlertMaskActvity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_input_alert_mask;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {
        // Reads the values that the latest show() call stored.
        ivAlert.setImageResource(iconRes);
        tvAlert.setText(alertText);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    @OnClick(R.id.bt_iKnow)
    public void onViewClicked(View view) {
        // finish() runs first, so the listener's onClick runs while this screen is already
        // closing.
        finish();
        switch (view.getId()) {
            case R.id.bt_iKnow:
                clickListener.onClick();
                break;
        }
    }


    /**
     * Callback run once when the acknowledge button is tapped.
     */
    public interface ClickInterface {
        void onClick();
    }
}
