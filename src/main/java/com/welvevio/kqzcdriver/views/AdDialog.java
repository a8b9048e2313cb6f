/*
 * Shows an advertisement image in a dialog. The image comes from a URL or, when no URL is set,
 * from a drawable resource id, and Glide loads it in onCreate. Tapping the image opens
 * HtmlActivity with linkUrl as its "url" extra and then dismisses the dialog. The close button
 * only dismisses. updateAd swaps the image and link on a dialog that has already been created.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;

public class AdDialog extends Dialog implements View.OnClickListener {

    private BaseActivity activity;
    private String imageUrl;
    private int imageResId;
    private String linkUrl;
    private ImageView adImage,closeButton;

    public AdDialog(BaseActivity activity, String url, String linkUrl) {
        super(activity, R.style.myDialogStyle);
        this.activity = activity;
        this.imageUrl = url;
        this.linkUrl = linkUrl;
    }
    /**
     * Leaves imageUrl null, so onCreate takes the resource branch.
     */
    public AdDialog(BaseActivity activity, int imageResId, String linkUrl) {
        super(activity, R.style.myDialogStyle);
        this.activity = activity;
        this.imageResId = imageResId;
        this.linkUrl = linkUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        adImage = (ImageView) findViewById(R.id.img);
        closeButton = (ImageView) findViewById(R.id.close);
        // A non-empty URL wins. The URL constructor leaves imageResId at 0, so an empty URL there
        // makes Glide load resource id 0.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(activity).load(imageUrl).crossFade().into(adImage);
        } else {
            Glide.with(activity).load(imageResId).crossFade().into(adImage);
        }
        adImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }
    /**
     * Uses adImage, which onCreate assigns, so call this only after the dialog has been shown
     * once. It always loads from the URL and never falls back to a resource id.
     */
    public void updateAd(String url, String linkUrl) {
        this.imageUrl = url;
        this.linkUrl = linkUrl;
        Glide.with(activity).load(imageUrl).crossFade().into(adImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                // The link stored at click time is used, so a prior updateAd changes where the tap
                // goes.
                activity.startActivity(new Intent(activity, HtmlActivity.class).putExtra("url",linkUrl));
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
