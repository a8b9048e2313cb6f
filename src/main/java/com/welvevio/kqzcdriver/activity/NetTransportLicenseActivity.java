/*
 * Screen where a driver supplies a transport certificate photo, its number, a start date and a
 * valid-until date, then returns them to the caller as a RESULT_OK intent. start() stores the
 * registration info in a static field and opens the screen for a result; initViews pre-fills the
 * screen from that info. Selecting a photo uploads it at once, and selecting another cancels the
 * running upload first. submit waits for an upload in flight, retries one that did not succeed, or
 * returns directly, with uploading and pendingSubmit linking it to the upload callbacks.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverRegiInfo;
import com.welvevio.kqzcdriver.bean.UploadImage;
import com.welvevio.kqzcdriver.bean.UploadImageResult;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.views.datePicker.CustomDatePicker;
import com.yzh.library.activity.SelectImageActivity;
import com.yzh.library.config.SelectOptions;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetTransportLicenseActivity extends BaseActivity implements SelectOptions.Callback {
    /**
     * Request code used with startActivityForResult; the caller's onActivityResult receives it
     * together with the result intent.
     */
    public static final int requestCode = 699;
    /**
     * Static, so start() must run before this activity is created. initViews closes the screen
     * when it is missing.
     */
    private static DriverRegiInfo driverRegiInfo;

    /**
     * Ignores null arguments. The info goes into the static field before the intent is sent,
     * because initViews reads it from there.
     */
    public static void start(BaseActivity activity, DriverRegiInfo info) {
        if (activity == null || info == null) {
            return;
        }
        NetTransportLicenseActivity.driverRegiInfo = info;
        Intent intent = new Intent(activity, NetTransportLicenseActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.iv_img_1)
    ImageView ivImg1;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.tv_valid_date_value)
    TextView tvValidDateValue;
    @BindView(R.id.tv_start_date_value)
    TextView tvStartDateValue;

    private CustomDatePicker datePicker;
    /**
     * Image being edited: the one from driverRegiInfo or a new one per selection. Its url is empty
     * until an upload succeeds, and this object is what the result intent carries.
     */
    private UploadImage uploadImage;
    private boolean imageTipShown;
    /**
     * True while an upload started by upload() has not completed, errored or been cancelled by a
     * new selection.
     */
    private boolean uploading = false;
    /**
     * Set when submit must wait for an upload; a successful upload then returns the result, and a
     * failure clears it.
     */
    private boolean pendingSubmit = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_net_transport_license;
    }

    @Override
    protected void initTitle() {
        setTitleText("网约车运输证");
    }

    @Override
    protected void initViews() {
        if (driverRegiInfo == null) {
            finish();
            return;
        }
        // The local path wins over the url when its file still exists, because it is checked
        // second and overwrites imgPath.
        if (driverRegiInfo.wycysz != null) {
            uploadImage = driverRegiInfo.wycysz;
            String imgPath = null;
            if (!TextUtils.isEmpty(uploadImage.url)) {
                imgPath = uploadImage.url;
            }
            if (!TextUtils.isEmpty(uploadImage.path) && new File(uploadImage.path).exists()) {
                imgPath = uploadImage.path;
            }
            if (!TextUtils.isEmpty(imgPath)) {
                Glide.with(this).load(imgPath)
                        .placeholder(R.mipmap.select_img_bg)
                        .error(R.mipmap.select_img_bg)
                        .into(ivImg1);
            }
        }
        setTextIfNotEmpty(etId, driverRegiInfo.wycyszid);
        setTextIfNotEmpty(tvStartDateValue, driverRegiInfo.wycysz_start_date);
        setTextIfNotEmpty(tvValidDateValue, driverRegiInfo.wycysz_valid_date);

        // submit treats a GONE value view as "no date chosen", so a stored date makes its view
        // visible here.
        if (!TextUtils.isEmpty(driverRegiInfo.wycysz_start_date)) {
            tvStartDateValue.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(driverRegiInfo.wycysz_valid_date)) {
            tvValidDateValue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    @OnClick({R.id.iv_img_1, R.id.bt_upload, R.id.tv_valid_date, R.id.tv_start_date})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_img_1:
                // The mask with the example picture shows only on the first tap and opens the
                // selector from its callback. The flag is set immediately, so later taps skip the
                // mask.
                if (!imageTipShown) {
                    ImageInputAlertMaskActvity.show(this,
                            new ImageInputAlertMaskActvity.ClickInterface() {
                                @Override
                                public void onClick() {
                                    openImageSelector();
                                }
                            }, R.mipmap.wycyszgz,
                            "请按照示例图提交网约车运输资格证照片\r\n确保四角对齐、文字清晰、无反光、无遮挡");
                    imageTipShown = true;
                } else {
                    openImageSelector();
                }
                break;
            case R.id.bt_upload:
                submit();
                break;
            case R.id.tv_valid_date:
                showDatePicker(tvValidDateValue);
                break;
            case R.id.tv_start_date:
                showDatePicker(tvStartDateValue);
                break;
        }
    }

    /**
     * Allows one image and the camera; this activity is the callback, so the result arrives in
     * onImagesSelected.
     */
    private void openImageSelector() {
        SelectOptions options = new SelectOptions.Builder()
                .setCallback(this)
                .setHasCamera(true)
                .setSelectCount(1)
                .build();
        SelectImageActivity.show(this, options);
    }

    /**
     * Checks run in order and stop at the first gap with a toast: image, non-blank number, valid
     * date, start date. Example: both dates picked while an upload runs, so the wait dialog shows
     * and the upload's success calls returnResult.
     */
    private void submit() {
        if (uploadImage == null) {
            showLongToast("请选择网约车运输证");
            return;
        }
        if (TextUtils.isEmpty(etId.getText().toString().trim())) {
            showLongToast("请正确输入网约车运输资格证号");
            return;
        }
        if (tvValidDateValue.getVisibility() == View.GONE) {
            showLongToast("请选择网约车运输资格证有效日期");
            return;
        }
        if (tvStartDateValue.getVisibility() == View.GONE) {
            showLongToast("请选择网约车运输资格证发证日期");
            return;
        }
        if (uploading) {
            showWaitDialog("正在上传...").setCancelable(false);
            pendingSubmit = true;
            return;
        }
        // A path without a url means no upload has succeeded yet, so it is retried with
        // pendingSubmit set. An image with a url, or with neither value, is returned as is.
        if (uploadImage != null && !TextUtils.isEmpty(uploadImage.path) && TextUtils.isEmpty(uploadImage.url)) {
            showWaitDialog("正在上传...").setCancelable(false);
            pendingSubmit = true;
            upload();
            return;
        }
        returnResult();
    }

    // Range: ten years back up to today, opening two years back
    private void showDatePicker(final TextView textView) {
        // The bounds use 365-day years: ten years is 315,360,000,000 ms, and the L suffix keeps
        // this in long arithmetic, since the int product 31,536,000,000 would overflow. The
        // handler fills, blackens and shows the target value view.
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String dateStr) {
                textView.setTextColor(Color.BLACK);
                textView.setText(dateStr);
                textView.setVisibility(View.VISIBLE);
            }
        }, StringUtils.getDateString(System.currentTimeMillis() - 10L * 365 * 24 * 60 * 60 * 1000), StringUtils.getDateString(System.currentTimeMillis()));
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false);
        datePicker.showSpecificTime(false);
        datePicker.show(StringUtils.getDateString(System.currentTimeMillis() - 2L * 365 * 24 * 60 * 60 * 1000));
    }

    @Override
    public void onImagesSelected(String[] paths) {
        // A null or empty selection changes nothing. The preview switches before the upload
        // starts.
        if (paths == null || paths.length == 0) {
            return;
        }
        Glide.with(this).load(paths[0])
                .placeholder(R.mipmap.select_img_bg)
                .error(R.mipmap.select_img_bg)
                .into(ivImg1);
        // Cancels any upload still running for the previous image and clears uploading, so only
        // the new image's upload can set a url or return a result.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        uploading = false;
        uploadImage = new UploadImage();
        uploadImage.path = paths[0];
        upload();
    }

    private void upload() {
        File file = new File(uploadImage.path);
        // Clears pendingSubmit and the wait dialog so the user can pick again. uploading is not
        // touched here; both callers reach this point with it false.
        if (!file.exists()) {
            pendingSubmit = false;
            hideWaitDialog();
            showLongToast("请重新选择图片");
            return;
        }
        // The media type is built from the extension, e.g. photo.jpg gives image/jpg; the local
        // path is sent as the form file name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getFileExtension(uploadImage.path)), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", uploadImage.path, requestBody);
        uploading = true;
        // Callbacks use the uploadImage field directly, and onImagesSelected unsubscribes before
        // replacing it. Work runs on io and results on the main thread, and the Subscription is
        // stored in the inherited subscription field.
        subscription = Network.otherServerApi()
                .uploadDriverFile(part, driverRegiInfo.driverId, "nct")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<UploadImageResult, Void>>() {
                    @Override
                    public void onCompleted() {
                        uploading = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        uploading = false;
                        pendingSubmit = false;
                        showLongToast("图片上传失败");
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(BaseBean<UploadImageResult, Void> baseBean) {
                        handleUploadResult(baseBean);
                    }

                    public void handleUploadResult(BaseBean<UploadImageResult, Void> baseBean) {
                        // Code 100 is the only success branch, and data is dereferenced only
                        // there. Without a pending submit the url is simply stored for a later
                        // submit. Any other code leaves url empty, so the next submit uploads
                        // again.
                        if (baseBean.code == 100) {
                            uploadImage.url = baseBean.data.url;
                            uploadImage.uri = baseBean.data.uri;
                            if (pendingSubmit) {
                                hideWaitDialog();
                                returnResult();
                            }
                        } else {
                            pendingSubmit = false;
                            hideWaitDialog();
                            showLongToast("图片上传失败");
                        }
                    }
                });
    }

    /**
     * Puts the trimmed number, the image object and both displayed date texts under id, img,
     * valid_time and start_time, then closes.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("id", etId.getText().toString().trim());
        intent.putExtra("img", uploadImage);
        intent.putExtra("valid_time", tvValidDateValue.getText().toString());
        intent.putExtra("start_time", tvStartDateValue.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Confirming finishes without
     * setResult, which leaves the caller with RESULT_CANCELED.
     */
    @Override
    public void back(View v) {
        DialogHelp.createConfirmCancelDialog(this, "确定返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }
}
