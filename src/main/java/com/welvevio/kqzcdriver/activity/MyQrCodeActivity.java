/*
 * Shows a user's avatar, name and QR image, taken from the UserInfo passed in the intent under the
 * key userInfo. The avatar loads circle-cropped, with the default header as placeholder and error
 * image. The QR image loads with a listener that records success in qrLoaded and updates the alert
 * text. Tapping the image reloads it only while qrLoaded is false.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.glide.CropCircleTransformation;
import com.welvevio.kqzcdriver.utils.DensityUtil;

public class MyQrCodeActivity extends BaseActivity {
    public static final String TAG = MyQrCodeActivity.class.getSimpleName();
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.nickName)
    TextView nickName;
    @BindView(R.id.member_imgv)
    ImageView memberImgv;
    @BindView(R.id.member_no)
    TextView memberNo;
    @BindView(R.id.qr_img)
    ImageView qrImg;
    @BindView(R.id.alert)
    TextView alert;

    private UserInfo userInfo;
    /**
     * False until a QR load succeeds and set back to false on each failure; it gates the retry in
     * onClick.
     */
    private boolean qrLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    protected void initTitle() {
        setTitleText("我的二维码");
        showBackButton();
    }

    @Override
    protected void initViews() {
        // userInfo must be present in the intent, since its fields are read immediately below.
        userInfo = getIntent().getParcelableExtra("userInfo");
        Glide.with(this).load(userInfo.avatar).placeholder(R.mipmap.defaultheader).error(R.mipmap.defaultheader).bitmapTransform(new Transformation[]{new CropCircleTransformation(this)}).crossFade().into(ivHead);
        nickName.setText(userInfo.name);
        Glide.with(this).load(userInfo.qr).error(R.drawable.load_err).crossFade().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure the alert becomes a tap-to-retry hint; returning false leaves Glide
                // to show the load_err image.
                qrLoaded = false;
                alert.setText("二维码加载失败，点击重试~");
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // On success the alert is hidden. Its 1-sp text and bottom padding of 29 dp,
                // converted to pixels by DensityUtil, still set the space it takes, since an
                // invisible view keeps its layout size.
                qrLoaded = true;
                alert.setVisibility(View.INVISIBLE);
                alert.setTextSize(1);
                alert.setPadding(0, 0, 0, DensityUtil.dip2px(MyApplication.getInstance(), 29));
                return false;
            }
        }).into(qrImg);
        // The member label and badge are filled with normal-user values and then hidden, so
        // neither shows.
        memberNo.setText("普通用户");
        memberImgv.setImageResource(R.mipmap.icon_vip_normal);
        memberNo.setVisibility(View.INVISIBLE);
        memberImgv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    // 二维码加载失败时点击重新加载
    @OnClick(R.id.qr_img)
    public void onClick() {
        // Clicks after a successful load do nothing; otherwise the same load and listener used in
        // initViews run again.
        if (!qrLoaded) {
            Glide.with(MyQrCodeActivity.this).load(userInfo.qr).error(R.drawable.load_err).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    qrLoaded = false;
                    alert.setText("二维码加载失败，点击重试~");
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    qrLoaded = true;
                    alert.setVisibility(View.INVISIBLE);
                    alert.setTextSize(1);
                    alert.setPadding(0, 0, 0, DensityUtil.dip2px(MyApplication.getInstance(), 29));
                    return false;
                }
            }).into(qrImg);

        }
    }
}
