/*
 * Collects up to four driver registration photos, compresses each one and uploads it, then returns
 * the uploaded images to the caller. start checks the caller's arrays and stores them in static
 * fields before launching, initViews reads them to fill the slots, and finish clears them, so
 * every launch must go through start. Tapping a slot shows a hint the first time, opens a
 * single-image picker, compresses the pick with Luban and uploads it right away. images,
 * uploadStates and uploadSubscriptions are indexed by slot and written on the main thread. submit
 * sends whatever is still pending and finishes once every slot is uploaded.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.UploadImage;
import com.welvevio.kqzcdriver.bean.UploadImageResult;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.yzh.library.activity.SelectImageActivity;
import com.yzh.library.config.SelectOptions;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadDriverRegiImageActivity extends BaseActivity implements SelectOptions.Callback {
    /**
     * These fields are static so that start can hand arrays to the new instance without an Intent.
     * All of them except title are nulled in finish, and a null titles makes initViews close the
     * screen.
     */
    private static String[] titles;
    private static String[] uploadTypes;
    private static String[] hints;
    private static int[] iconIds;
    private static final int MAX_COUNT = 4;
    private static UploadImage[] images;
    private static String driverId;
    private static String title;
    private TextView[] titleViews;
    private ImageView[] imageViews;
    private View[] containerViews;
    @BindView(R.id.iv_img_1)
    ImageView ivImg1;
    @BindView(R.id.iv_img_2)
    ImageView ivImg2;
    @BindView(R.id.iv_img_3)
    ImageView ivImg3;
    @BindView(R.id.iv_img_4)
    ImageView ivImg4;
    @BindView(R.id.ll1)
    LinearLayout ll1;
    @BindView(R.id.ll2)
    LinearLayout ll2;
    @BindView(R.id.ll3)
    LinearLayout ll3;
    @BindView(R.id.ll4)
    LinearLayout ll4;
    private boolean[] tipShown;
    /**
     * Remembers which slot the picker result belongs to, because onImagesSelected receives no
     * index.
     */
    private int currentIndex = 0;
    // 0: not uploaded, 1: uploading, 2: uploaded
    private int[] uploadStates;
    /**
     * Holds one subscription per slot so that a new pick, finish or onDestroy can cancel an upload
     * that is still in flight.
     */
    private Subscription[] uploadSubscriptions;
    private boolean allUploaded = false;
    /**
     * Set only by submit and cleared on any failure. Uploads that complete before the button is
     * pressed therefore update state without closing the screen.
     */
    private boolean submitRequested = false;

    public static final int REQUEST_CODE = 33;

    @BindView(R.id.tv_title_1)
    TextView tvTitle1;
    @BindView(R.id.tv_title_2)
    TextView tvTitle2;
    @BindView(R.id.tv_title_3)
    TextView tvTitle3;
    @BindView(R.id.tv_title_4)
    TextView tvTitle4;

    public static void start(BaseActivity activity, String[] imageTitles, UploadImage[] uploadImages,
                             @IdRes int[] iconResIds, String[] hint, String[] types, String did, String tit) {
        // Returns without launching when any check fails. For example, three titles with three
        // types, three images and three icons pass, while five titles exceed MAX_COUNT and two
        // icons for three titles fail the length match.
        if (imageTitles == null || imageTitles.length == 0 || imageTitles.length > MAX_COUNT
                || imageTitles.length != types.length || uploadImages == null || imageTitles.length != uploadImages.length
                || iconResIds == null || iconResIds.length == 0 || iconResIds.length != imageTitles.length) {
            return;
        }

        title = tit;
        titles = imageTitles;
        images = uploadImages;
        iconIds = iconResIds;
        hints = hint;
        uploadTypes = types;
        driverId = did;

        // The caller gets the outcome under REQUEST_CODE, with the uploaded images in the "result"
        // extra.
        activity.startActivityForResult(new Intent(activity, UploadDriverRegiImageActivity.class), REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_driver_regi_image;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    public void finish() {
        // Cancelling first keeps in-flight upload callbacks from running against the static arrays
        // that are cleared next.
        cancelUploads();
        titles = null;
        images = null;
        iconIds = null;
        hints = null;
        uploadTypes = null;
        driverId = null;
        super.finish();
    }

    @Override
    protected void initViews() {
        // titles is null when the activity is opened without start, or after an earlier instance's
        // finish cleared it. In that case the screen closes immediately.
        if (titles == null) {
            finish();
            return;
        }
        setTitleText(title);
        titleViews = new TextView[]{tvTitle1, tvTitle2, tvTitle3, tvTitle4};
        imageViews = new ImageView[]{ivImg1, ivImg2, ivImg3, ivImg4};
        containerViews = new View[]{ll1, ll2, ll3, ll4};

        // Hides unused slots starting from the end; for example, two titles hide indexes 3 and 2.
        // INVISIBLE keeps their space in the layout.
        for (int i = containerViews.length - 1; i >= titles.length; i--) {
            containerViews[i].setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < titles.length; i++) {
            titleViews[i].setText(titles[i]);
        }

        // The per-slot arrays are sized from titles, which start has already matched in length to
        // images.
        uploadStates = new int[titles.length];
        uploadSubscriptions = new Subscription[titles.length];
        tipShown = new boolean[titles.length];

        for (int i = 0; i < images.length; i++) {
            UploadImage image = images[i];
            if (image != null) {
                String url = null;
                if (!TextUtils.isEmpty(image.url)) {
                    // A server url alone marks the slot as uploaded; a local path never does.
                    uploadStates[i] = 2;
                    url = image.url;
                }
                // An existing local file takes precedence over the server url for the preview, but
                // it does not change the upload state.
                if (!TextUtils.isEmpty(image.path)) {
                    if (new File(image.path).exists()) {
                        url = image.path;
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(this).load(url).placeholder(R.mipmap.select_img_bg).into(imageViews[i]);
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    @OnClick({R.id.iv_img_1, R.id.iv_img_2, R.id.iv_img_3, R.id.bt_upload, R.id.iv_img_4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_img_1:
                chooseImage(0);
                break;
            case R.id.iv_img_2:
                chooseImage(1);
                break;
            case R.id.iv_img_3:
                chooseImage(2);
                break;
            case R.id.iv_img_4:
                chooseImage(3);
                break;
            case R.id.bt_upload:
                submit();
                break;
        }
    }

    private void chooseImage(int index) {
        currentIndex = index;
        // The hint mask appears only on the first tap of each slot, and its callback then opens
        // the picker.
        if (!tipShown[index]) {
            tipShown[index] = true;
            ImageInputAlertMaskActvity.show(this, new ImageInputAlertMaskActvity.ClickInterface() {
                @Override
                public void onClick() {
                    openImageSelector();
                }
            }, iconIds[index], hints[index]);
        } else {
            openImageSelector();
        }
    }

    private void openImageSelector() {
        // Allows one image, with camera capture enabled; the choice comes back through
        // onImagesSelected.
        SelectImageActivity.show(this,
                new SelectOptions.Builder()
                        .setCallback(this)
                        .setHasCamera(true)
                        .setSelectCount(1)
                        .build());
    }

    @Override
    public void onImagesSelected(String[] paths) {
        if (paths != null && paths.length != 0) {
            // A fresh UploadImage drops the slot's previous url and uri. submit and
            // finishWithResult then treat the slot as not uploaded until the new upload succeeds.
            images[currentIndex] = new UploadImage();
            images[currentIndex].path = paths[0];
            // Cancels any still-running upload of the earlier pick, so its late response cannot
            // mark the new image as uploaded.
            if (uploadSubscriptions[currentIndex] != null) {
                uploadSubscriptions[currentIndex].unsubscribe();
            }
            compressImage(currentIndex);
            uploadStates[currentIndex] = 0;
        }
    }

    private void compressImage(final int index) {
        // Compression runs asynchronously, and a non-cancelable wait dialog covers it from onStart
        // until success or error.
        Luban.with(this)
                .load(images[index].path)
                .ignoreBy(2048)
                .setTargetDir(FolderManager.getImageFolder() + File.separator)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showWaitDialog("正在处理图片...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(File file) {
                        hideWaitDialog();
                        // The path now points at the compressed copy in the image folder, and that
                        // copy is the file that gets uploaded.
                        images[index].path = file.getAbsolutePath();
                        uploadStates[index] = 0;
                        Glide.with(UploadDriverRegiImageActivity.this).load(images[index].path).crossFade().into(imageViews[index]);
                        uploadImage(index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog closes. The slot keeps the uncompressed path
                        // in state 0, so a later submit uploads the original file.
                        hideWaitDialog();
                    }
                }).launch();
    }

    private void uploadImage(final int index) {
        if (images[index] != null) {
            final File file = new File(images[index].path);
            // A missing file also aborts a pending submit, so the screen will not finish by itself
            // when the other slots complete.
            if (!file.exists()) {
                submitRequested = false;
                hideWaitDialog();
                showLongToast(titles[index] + "图片找不到，请重新选择");
                return;
            }

            uploadStates[index] = 1;

            // The media type is "image/" plus whatever FileUtil.getExtension returns for the path.
            // The form field is named "file" and uses the full path as its filename.
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getExtension(images[index].path)), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", images[index].path, fileBody);
            uploadSubscriptions[index] = Network.otherServerApi().uploadDriverFile(
                    body,
                    driverId,
                    uploadTypes[index])
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseBean<UploadImageResult, Void>>() {
                        @Override
                        public void onNext(BaseBean<UploadImageResult, Void> d) {
                            // Only code 100 takes the success path. It stores the returned url and
                            // uri, which submit and finishWithResult depend on.
                            if (d.code == 100) {
                                uploadStates[index] = 2;
                                images[index].url = d.data.url;
                                images[index].uri = d.data.uri;

                                checkAllUploaded();
                            } else {
                                // Any other code puts the slot back to 0, so the next submit sends
                                // it again.
                                uploadStates[index] = 0;
                                submitRequested = false;
                                hideWaitDialog();
                                showLongToast(titles[index] + "上传失败");
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport error is handled the same way as a rejected response.
                            uploadStates[index] = 0;
                            submitRequested = false;
                            showLongToast(titles[index] + "上传失败");
                            hideWaitDialog();
                        }
                    });
        }
    }

    private void checkAllUploaded() {
        allUploaded = true;
        // Stops at the first slot below 2; for example, states {2, 1, 2} leave allUploaded false
        // and the wait dialog open.
        for (int i = 0; i < uploadStates.length; i++) {
            int s = uploadStates[i];
            if (s < 2) {
                allUploaded = false;
                break;
            }
        }

        if (allUploaded) {
            hideWaitDialog();
            // Without a pending submit, the completion of all uploads only closes the wait dialog.
            if (submitRequested) {
                finishWithResult();
            }
        }
    }

    private void submit() {
        // Cleared first so that an unfilled slot aborts without leaving an earlier request active.
        submitRequested = false;
        // Every slot needs a pick before anything is sent, and the first empty slot is named in a
        // toast.
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                showLongToast("请选择" + titles[i]);
                return;
            }
        }

        boolean shouldFinish = true;
        submitRequested = true;
        for (int i = 0; i < images.length; i++) {
            // A slot counts as done only once it has a uri. For each slot without one, the wait
            // dialog is shown. A slot in state 0 is uploaded now. A slot in state 1 is left to its
            // running request, whose success calls checkAllUploaded.
            if (TextUtils.isEmpty(images[i].uri)) {
                shouldFinish = false;
                showWaitDialog("正在上传...").setCancelable(false);
                int state = uploadStates[i];
                if (state == 0) {
                    uploadImage(i);
                }
            }
        }

        // Reached only when every slot already has a uri, so no request was needed.
        if (shouldFinish) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Keeps one entry per slot, in order, with a null entry for any slot lacking a url; for
        // example, slots {a with url, b without} yield [a, null].
        ArrayList<UploadImage> result = new ArrayList<>(images.length);
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null || TextUtils.isEmpty(images[i].url)) {
                result.add(null);
            } else {
                result.add(images[i]);
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result", result));
        // Goes through the overridden finish, which cancels uploads and clears the static arrays
        // after the result has been set.
        UploadDriverRegiImageActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Also cancels uploads when the activity is destroyed without finish having run.
        cancelUploads();
        super.onDestroy();
    }

    private void cancelUploads() {
        if (uploadSubscriptions == null) {
            return;
        }
        for (Subscription s : uploadSubscriptions) {
            if (s != null) {
                s.unsubscribe();
            }
        }
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View view) {
        // Both back paths ask for confirmation. Confirming finishes without setting a result, so
        // the caller receives RESULT_CANCELED.
        DialogHelp.createConfirmCancelDialog(this, "确定返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadDriverRegiImageActivity.this.finish();
            }
        }).setCancelable(false).show();
    }
}
