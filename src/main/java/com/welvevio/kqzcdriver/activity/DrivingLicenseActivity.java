/*
 * Collects three vehicle-licence photos (front, back, and a person-with-car photo) plus an engine
 * number and VIN, and returns them to the calling screen. start stores its inputs in static
 * fields, and reload fills each slot from the given DriverRegiInfo. Tapping a slot runs a one-time
 * tip dialog, then the image picker, Luban compression and a multipart upload, in that order.
 * Per-slot state lives in parallel arrays indexed 0 to 2. submit checks the input and starts any
 * uploads still needed; the result is sent only once every slot has reached the uploaded state.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.yzh.library.activity.SelectImageActivity;
import com.yzh.library.config.SelectOptions;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 行驶证图片
 */
public class DrivingLicenseActivity extends BaseActivity implements SelectOptions.Callback {
    /**
     * Passed to startActivityForResult by start. returnResult answers it with RESULT_OK and the
     * extras id, vin, xsz_zb, xsz_fb and rchy.
     */
    public static final int REQUEST_CODE = 725;

    @BindView(R.id.tv_title_1)
    TextView tvTitle1;
    @BindView(R.id.iv_img_1)
    ImageView ivImg1;
    @BindView(R.id.tv_title_2)
    TextView tvTitle2;
    @BindView(R.id.iv_img_2)
    ImageView ivImg2;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.et_vin)
    EditText etVin;
    @BindView(R.id.tv_title_3)
    TextView tvTitle3;
    @BindView(R.id.iv_img_3)
    ImageView ivImg3;

    /**
     * These static fields are written by start before launch and read by the new instance, since
     * the Intent carries no extras. reload finishes the screen when regiInfo is still null.
     */
    private static int[] tipResIds;
    private static String[] tipTexts;
    private static DriverRegiInfo regiInfo;
    private static String[] types;

    /**
     * Slot order is 0 front, 1 back, 2 person-with-car photo. The same index is used into
     * imageNames, types, tipResIds, tipTexts, imageViews and the other per-slot arrays.
     */
    private UploadImage[] images;

    /**
     * Holds the in-flight upload of each slot, so a newer pick or onDestroy can cancel it.
     */
    private Subscription[] subscriptions;
    private boolean allUploaded = false;
    private ImageView[] imageViews;
    private TextView[] titleViews;
    private String[] imageNames = new String[] {
            "行驶证正本", "行驶证副本", "人车合影"
    };
    /**
     * Remembers which slot opened the picker, because doSelected arrives later without an index.
     */
    private int currentIndex = 0;
    /**
     * Per-slot flag, so the tip mask is shown only on the first tap of each slot during this
     * visit.
     */
    private boolean[] tipShown;
    // 0: not uploaded, 1: uploading, 2: uploaded
    private int[] uploadStates;
    /**
     * Set true only by a submit that passed validation, and cleared when any upload fails.
     * checkAllUploaded returns the result only while it is true, so uploads started by picking
     * alone never close the screen.
     */
    private boolean submitPending = false;

    /**
     * Launches only when info is non-null and types has exactly three entries. tipIds and tipTexts
     * are later indexed 0 to 2 as well.
     */
    public static void start (BaseActivity activity, DriverRegiInfo info, String[] types, int[] tipIds, String[] tipTexts) {
        if (activity != null && info != null && types.length == 3) {
            DrivingLicenseActivity.tipResIds = tipIds;
            DrivingLicenseActivity.tipTexts = tipTexts;
            DrivingLicenseActivity.regiInfo = info;
            DrivingLicenseActivity.types = types;
            activity.startActivityForResult(new Intent(activity, DrivingLicenseActivity.class), REQUEST_CODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driving_license;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {
        // Gathers the bound views into arrays, so slot indexes can address them.
        imageViews = new ImageView[] {
                ivImg1, ivImg2, ivImg3
        };
        titleViews = new TextView[] {
                tvTitle1, tvTitle2, tvTitle3
        };
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].setText(imageNames[i]);
        }
    }

    @Override
    protected void initData(Bundle intent) {

    }

    @Override
    protected void reload() {
        if (regiInfo == null) {
            finish();
            return;
        }
        // Every slot starts at state 0 with no image. Slots the registration info already holds
        // are then shown and marked uploaded (2).
        uploadStates = new int[3];
        tipShown = new boolean[3];
        images = new UploadImage[3];

        if (regiInfo.xsz_zb != null) {
            showImage(ivImg1, regiInfo.xsz_zb);
            images[0] = regiInfo.xsz_zb;
            uploadStates[0] = 2;
        }
        if (regiInfo.xsz_fb != null) {
            showImage(ivImg2, regiInfo.xsz_fb);
            images[1] = regiInfo.xsz_fb;
            uploadStates[1] = 2;
        }
        if (regiInfo.rchy != null) {
            showImage(ivImg3, regiInfo.rchy);
            images[2] = regiInfo.rchy;
            uploadStates[2] = 2;
        }

        setTextIfNotEmpty(etId, regiInfo.fdj_id);
        setTextIfNotEmpty(etVin, regiInfo.vin);

        // Created here, so doSelected and uploadImage can index it without null checks on the
        // array.
        subscriptions = new Subscription[3];
    }

    private void setTextIfNotEmpty(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * Prefers an existing local file over the remote url. For example, with url set and a path
     * whose file was deleted, the url is loaded; with both present and the file on disk, the path
     * wins.
     */
    private void showImage(ImageView imageView, UploadImage image) {
        if (imageView != null && image != null && (!TextUtils.isEmpty(image.url) || !TextUtils.isEmpty(image.path))) {
            String url = null;
            if (!TextUtils.isEmpty(image.url)) {
                url = image.url;
            }
            if (!TextUtils.isEmpty(image.path) && new File(image.path).exists()) {
                url = image.path;
            }
            loadImage(imageView, url);
        }
    }

    private void loadImage(ImageView imageView, String url) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            Glide.with(this)
                    .load(url)
                    .placeholder(R.mipmap.select_img_bg)
                    .error(R.mipmap.select_img_bg)
                    .into(imageView);
        }
    }

    @OnClick({R.id.iv_img_1, R.id.iv_img_2, R.id.iv_img_3, R.id.bt_upload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_img_1:
                onPhotoSlotClicked(0);
                break;
            case R.id.iv_img_2:
                onPhotoSlotClicked(1);
                break;
            case R.id.iv_img_3:
                onPhotoSlotClicked(2);
                break;
            case R.id.bt_upload:
                submit();
                break;
        }
    }

    /**
     * The first tap on a slot shows the tip mask, and its click continues to the picker. Later
     * taps open the picker directly.
     */
    private void onPhotoSlotClicked(int index) {
        currentIndex = index;
        if (!tipShown[index]) {
            tipShown[index] = true;
            ImageInputAlertMaskActvity.show(this, new ImageInputAlertMaskActvity.ClickInterface() {
                @Override
                public void onClick() {
                    openImagePicker();
                }
            }, tipResIds[index], tipTexts[index]);
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        SelectImageActivity.show(this, new SelectOptions.Builder()
                        .setCallback(this)
                        .setHasCam(true)
                        .setSelectCount(1)
                        .build());
    }

    /**
     * An empty or null pick leaves the slot unchanged. Otherwise the slot gets a fresh UploadImage
     * (dropping any old url and uri) before compression.
     */
    @Override
    public void doSelected(String[] pathList) {
        if (pathList == null || pathList.length == 0) {
            return;
        }
        images[currentIndex] = new UploadImage();
        images[currentIndex].path = pathList[0];
        // Cancels the slot's earlier upload, so its late response cannot mark the new image as
        // uploaded.
        if (subscriptions[currentIndex] != null) {
            subscriptions[currentIndex].unsubscribe();
        }
        uploadStates[currentIndex] = 0;
        compressImage(currentIndex);
    }

    /**
     * Compresses into the image cache directory and shows a blocking wait dialog meanwhile. On
     * success the slot's path is swapped for the compressed file, the preview is updated and the
     * upload starts. On error only the dialog is closed, and the slot stays at state 0.
     */
    private void compressImage (final int index) {
        Luban.with(this)
                .load(images[index].path)
                .ignoreBy(2048)
                .setTargetDir(FolderManager.getImageCacheDir() + File.separator)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showWaitDialog("正在处理图片...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(File file) {
                        hideWaitDialog();
                        images[index].path = file.getAbsolutePath();
                        uploadStates[index] = 0;
                        Glide.with(DrivingLicenseActivity.this).load(images[index].path).crossFade().into(imageViews[index]);
                        uploadImage(index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                    }
                }).launch();
    }

    /**
     * Sends the slot's file as multipart part "file" with MIME type image/ plus its extension,
     * tagged with the driver id and the slot's type. The request runs on the IO scheduler and the
     * result is handled on the main thread.
     */
    private void uploadImage (final int index) {
        File imageFile = new File(images[index].path);
        // A vanished file aborts any pending submit, so the user must pick again before
        // submitting.
        if (!imageFile.exists()) {
            submitPending = false;
            hideWaitDialog();
            showLongToast(imageNames[index] + "图片找不到，请重新选择");
            return;
        }

        uploadStates[index] = 1;
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getExtension(images[index].path)), imageFile);
        // MultipartBody.Part  和后端约定好Key，这里的partName是用file
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file", images[index].path, imageBody);
        subscriptions[index] = Network.otherServerApi().uploadDriverFile(imagePart, regiInfo.driverId, types[index])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<UploadImageResult, Void>>() {
                    @Override
                    public void onNext(BaseBean<UploadImageResult, Void> response) {
                        // Code 100 counts as success. The server's url and uri are stored, and
                        // that uri is what later lets submit skip this slot.
                        if (response.code == 100) {
                            uploadStates[index] = 2;
                            images[index].url = response.data.url;
                            images[index].uri = response.data.uri;
                            checkAllUploaded();
                        } else {
                            uploadStates[index] = 0;
                            submitPending = false;
                            hideWaitDialog();
                            showLongToast(imageNames[index] + "上传失败");
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // On a network failure the slot returns to state 0, so the next submit retries
                    // it.
                    @Override
                    public void onError(Throwable e) {
                        uploadStates[index] = 0;
                        submitPending = false;
                        showLongToast(imageNames[index] + "上传失败");
                        hideWaitDialog();
                    }
                });
    }

    /**
     * Everything is uploaded only when each slot is at 2. For example, states [2,2,1] leave the
     * dialog up, while [2,2,2] hides it and returns the result if a submit is pending.
     */
    private void checkAllUploaded () {
        allUploaded = true;
        for (int i = 0; i < uploadStates.length; i++) {
            if (uploadStates[i] < 2) {
                allUploaded = false;
                break;
            }
        }
        if (allUploaded) {
            hideWaitDialog();
            if (submitPending) {
                returnResult();
            }
        }
    }

    /**
     * Sends the entered engine number and VIN (written into regiInfo by submit) and the three
     * UploadImage objects, then closes.
     */
    private void returnResult () {
        Intent intent = new Intent();
        intent.putExtra("id", regiInfo.fdj_id);
        intent.putExtra("vin", regiInfo.vin);
        intent.putExtra("xsz_zb", images[0]);
        intent.putExtra("xsz_fb", images[1]);
        intent.putExtra("rchy", images[2]);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void submit () {
        // Cleared first, so a submit that fails validation cannot let a later upload close the
        // screen.
        submitPending = false;
        for (int i = 0; i < 3; i++) {
            if (images[i] == null) {
                showLongToast("请选择" + imageNames[i] + "图片");
                return;
            }
        }
        String id = etId.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            showLongToast("请正确输入发动机号");
            return;
        }
        String vin = etVin.getText().toString().trim();
        if (TextUtils.isEmpty(vin)) {
            showLongToast("请正确输入VIN");
            return;
        }
        // Written into the shared regiInfo, which the caller's own reference also sees.
        regiInfo.fdj_id = id;
        regiInfo.vin = vin;

        submitPending = true;
        boolean uploading = false;
        // Each slot without a server uri shows the wait dialog. Only idle slots (state 0) start an
        // upload; a slot already at 1 calls checkAllUploaded when it finishes. With all three uris
        // present, nothing uploads and the result is returned at once.
        for (int i = 0; i < 3; i++) {
            if (TextUtils.isEmpty(images[i].uri)) {
                uploading = true;
                showWaitDialog("正在上传...").setCancelable(false);
                if (uploadStates[i] == 0) {
                    uploadImage(i);
                }
            }
        }

        if (!uploading) {
            returnResult();
        }
    }

    @Override
    public void onBackPressed() {
        back (null);
    }

    /**
     * Both the back key and the title back action ask for confirmation. Only the confirm button
     * finishes; cancel just closes the dialog.
     */
    @Override
    public void back (View view) {
        DialogHelp.createConfirmCancelDialog(this, "确定返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }

    @Override
    protected void onDestroy() {
        // Cancels the remaining uploads, so their callbacks do not touch views or dialogs after
        // destruction.
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        }
        super.onDestroy();
    }
}
