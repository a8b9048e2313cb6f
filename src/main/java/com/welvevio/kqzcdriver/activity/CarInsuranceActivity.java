/*
 * Collects three vehicle insurance records (image, policy number, insurer name, amount and start
 * date) and returns them to the calling screen as an activity result. start() stores the driver
 * record and part types in static fields; reload() copies any existing records into the form and
 * marks images already on the server as uploaded. Picking an image compresses it, shows it and
 * uploads it at once in the background. uploadStates, insuranceInfos and uploadSubscriptions share
 * one index per part. submit() checks the form, then either returns at once or waits until
 * checkAllUploaded() sees every required upload finished.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.welvevio.kqzcdriver.bean.InsuranceInfo;
import com.welvevio.kqzcdriver.bean.UploadImage;
import com.welvevio.kqzcdriver.bean.UploadImageResult;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.views.datePicker.CustomDatePicker;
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

public class CarInsuranceActivity extends BaseActivity implements SelectOptions.Callback {

    @BindView(R.id.foucus)
    TextView focus;
    @BindView(R.id.iv_img_1)
    ImageView ivImg1;
    @BindView(R.id.et_part1_id)
    EditText etPart1Id;
    @BindView(R.id.et_part1_name)
    EditText etPart1Name;
    @BindView(R.id.et_part1_money)
    EditText etPart1Money;
    @BindView(R.id.tv_date_1)
    TextView tvDate1;
    @BindView(R.id.iv_img_2)
    ImageView ivImg2;
    @BindView(R.id.et_part2_id)
    EditText etPart2Id;
    @BindView(R.id.et_part2_name)
    EditText etPart2Name;
    @BindView(R.id.et_part2_money)
    EditText etPart2Money;
    @BindView(R.id.tv_date_2)
    TextView tvDate2;
    @BindView(R.id.iv_img_3)
    ImageView ivImg3;
    @BindView(R.id.et_part3_id)
    EditText etPart3Id;
    @BindView(R.id.et_part3_name)
    EditText etPart3Name;
    @BindView(R.id.et_part3_money)
    EditText etPart3Money;
    @BindView(R.id.tv_date_3)
    TextView tvDate3;
    @BindView(R.id.clear_part3)
    View clearPart3;

    public static final int REQUEST_CODE = 951;

    /**
     * Holds ivImg1..3 in part order, so index i here matches insuranceInfos[i], uploadStates[i],
     * uploadSubscriptions[i], partTypes[i] and partNames[i].
     */
    private ImageView[] imageViews;
    // 0 = not uploaded, 1 = uploading, 2 = uploaded
    private int[] uploadStates;
    /**
     * Aliases part1Info..part3Info, so edits made through either the array or the fields reach the
     * same objects; resetPart3 must update both.
     */
    private InsuranceInfo[] insuranceInfos;
    /**
     * The running upload per part, kept so it can be unsubscribed when the image is replaced,
     * cleared or the activity is destroyed.
     */
    private Subscription[] uploadSubscriptions;
    /**
     * Static because start() sets it before the activity instance exists; reload() reads it and
     * finishes if it is null.
     */
    private static DriverRegiInfo driverInfo;
    /**
     * Upload type sent with each image, picked by part index; start() accepts only arrays of
     * length 3.
     */
    private static String[] partTypes;
    private InsuranceInfo part1Info;
    private InsuranceInfo part2Info;
    private InsuranceInfo part3Info;
    private boolean allUploaded = false;
    /**
     * Part whose image is being picked, remembered because the doSelected callback receives only
     * paths, not the index.
     */
    private int currentIndex = 0;
    /**
     * Part labels used as prefixes in toast messages, indexed like the other per-part arrays.
     */
    private String[] partNames = {"交强险", "营业性商业险", "承运人责任险"};
    /**
     * True only between a valid submit() and its end; lets a late upload success finish the
     * screen, and is cleared on any upload failure so the user must press submit again.
     */
    private boolean submitRequested = false;
    private CustomDatePicker datePicker;

    /**
     * Launches for a result under REQUEST_CODE after storing the inputs in static fields; returns
     * without launching when activity or driverInfo is null or partTypes does not have exactly
     * three entries.
     */
    public static void start(BaseActivity activity, DriverRegiInfo driverInfo, String[] partTypes) {
        if (activity == null || driverInfo == null || partTypes.length != 3) return;
        CarInsuranceActivity.driverInfo = driverInfo;
        CarInsuranceActivity.partTypes = partTypes;
        activity.startActivityForResult(new Intent(activity, CarInsuranceActivity.class), REQUEST_CODE);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_insurance;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {
        // Moves initial focus to a plain TextView, so no EditText takes focus when the screen
        // opens.
        focus.requestFocus();
        imageViews = new ImageView[]{ivImg1, ivImg2, ivImg3};
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * For each of the three parts, reuses the driver's existing record and fills the form from it,
     * or starts an empty InsuranceInfo. A date label turns black only when a start time exists. An
     * image counts as uploaded (state 2) only when it has both a local path and a remote url.
     */
    @Override
    protected void reload() {
        if (driverInfo == null) {
            finish();
            return;
        }
        // A fresh array starts every part at 0 (not uploaded) before existing images are checked
        // below.
        uploadStates = new int[3];
        if (driverInfo.jqx != null) {
            part1Info = driverInfo.jqx;
            loadImage(ivImg1, part1Info.img);
            setTextIfNotEmpty(etPart1Id, part1Info.id);
            setTextIfNotEmpty(etPart1Name,part1Info.name);
            setTextIfNotEmpty(etPart1Money,part1Info.money);
            setTextIfNotEmpty(tvDate1,part1Info.startTime);
            if (!TextUtils.isEmpty(part1Info.startTime))
                tvDate1.setTextColor(Color.BLACK);
        } else part1Info = new InsuranceInfo();
        if (driverInfo.yexsys != null) {
            part2Info = driverInfo.yexsys;
            loadImage(ivImg2, part2Info.img);
            setTextIfNotEmpty(etPart2Id, part2Info.id);
            setTextIfNotEmpty(etPart2Name,part2Info.name);
            setTextIfNotEmpty(etPart2Money,part2Info.money);
            setTextIfNotEmpty(tvDate2,part2Info.startTime);
            if (!TextUtils.isEmpty(part2Info.startTime))
                tvDate2.setTextColor(Color.BLACK);
        } else part2Info = new InsuranceInfo();
        if (driverInfo.cyrzrx != null) {
            part3Info = driverInfo.cyrzrx;
            loadImage(ivImg3, part3Info.img);
            setTextIfNotEmpty(etPart3Id, part3Info.id);
            setTextIfNotEmpty(etPart3Name,part3Info.name);
            setTextIfNotEmpty(etPart3Money,part3Info.money);
            setTextIfNotEmpty(tvDate3,part3Info.startTime);
            if (!TextUtils.isEmpty(part3Info.startTime))
                tvDate3.setTextColor(Color.BLACK);
        } else part3Info = new InsuranceInfo();
        insuranceInfos = new InsuranceInfo[]{part1Info, part2Info, part3Info};
        for (int i = 0; i < insuranceInfos.length; i++) {
            if (insuranceInfos[i].img != null
                    && !TextUtils.isEmpty(insuranceInfos[i].img.path)
                    && !TextUtils.isEmpty(insuranceInfos[i].img.url)) {
                uploadStates[i] = 2;
            }
        }
        // All slots start null; a slot is filled only when uploadImage starts a request for that
        // part.
        uploadSubscriptions = new Subscription[3];
    }

    private void setTextIfNotEmpty(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) view.setText(text);
    }


    private void loadImage(ImageView imageView, UploadImage image) {
        // Nothing is loaded unless the view and image exist and at least one of url and path is
        // non-empty.
        if (imageView == null || image == null || TextUtils.isEmpty(image.url) && TextUtils.isEmpty(image.path))
            return;
        String url = null;
        if (!TextUtils.isEmpty(image.url))
            url = image.url;
        // a local file that still exists is preferred over the remote url
        if (!TextUtils.isEmpty(image.path) && new File(image.path).exists())
            url = image.path;
        loadImageUrl(imageView, url);
    }

    /**
     * Uses the same placeholder while loading and on error, so a failed load looks like an empty
     * slot.
     */
    private void loadImageUrl(ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url))
            return;
        Glide
                .with(this)
                .load(url)
                .placeholder(R.mipmap.select_img_bg)
                .error(R.mipmap.select_img_bg)
                .into(imageView);
    }


    /**
     * Routes each bound click to a handler by view id; image clicks pass the part index 0, 1 or 2.
     */
    @OnClick({R.id.iv_img_1, R.id.ll_select_date1, R.id.iv_img_2, R.id.ll_select_date2, R.id.iv_img_3, R.id.clear_part3, R.id.ll_select_date3, R.id.bt_upload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_img_1:
                selectImageFor(0);
                break;
            case R.id.ll_select_date1:
                showDatePicker(tvDate1);
                break;
            case R.id.iv_img_2:
                selectImageFor(1);
                break;
            case R.id.ll_select_date2:
                showDatePicker(tvDate2);
                break;
            case R.id.iv_img_3:
                selectImageFor(2);
                break;
            case R.id.clear_part3:
                resetPart3();
                break;
            case R.id.ll_select_date3:
                showDatePicker(tvDate3);
                break;
            case R.id.bt_upload:
                submit();
                break;
        }
    }

    private void showDatePicker(final TextView tvDate) {
        // The picker allows dates from 366 days before now to one day after now; the long cast is
        // needed because 366*24*60*60*1000 = 31,622,400,000 overflows int, while 24*60*60*1000 =
        // 86,400,000 fits. The chosen date goes into both the label and the part whose label id
        // matches.
        datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tvDate.setTextColor(Color.BLACK);
                tvDate.setText(time);
                switch (tvDate.getId()) {
                    case R.id.tv_date_1:
                        part1Info.startTime = time;
                        break;
                    case R.id.tv_date_2:
                        part2Info.startTime = time;
                        break;
                    case R.id.tv_date_3:
                        part3Info.startTime = time;
                        break;
                }
            }
        }, StringUtils.getDateString(System.currentTimeMillis() - (long)366 * 24 * 60 * 60 * 1000), StringUtils.getDateString(System.currentTimeMillis() + 24 * 60 * 60 * 1000));
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false);
        datePicker.showSpecificTime(false);
        // Opens the picker on today's date.
        datePicker.show(StringUtils.getDateString(System.currentTimeMillis()));

    }


    private void selectImageFor(int index) {
        currentIndex = index;
        openImageSelector();
    }

    /**
     * Asks the library for a single image, with the camera offered; the result arrives in
     * doSelected through this activity as callback.
     */
    private void openImageSelector() {
        SelectOptions options = new SelectOptions.Builder()
                .setCallback(this)
                .setHasCam(true)
                .setSelectCount(1)
                .build();
        SelectImageActivity.show(this, options);
    }

    /**
     * Clears only the optional third part: stops its upload, resets its state, hides the clear
     * button, shows the empty image again and blanks its fields and date label.
     */
    private void resetPart3() {
        if (uploadSubscriptions[2] != null) {
            uploadSubscriptions[2].unsubscribe();
        }
        uploadStates[2] = 0;
        clearPart3.setVisibility(View.GONE);
        Glide.with(this)
                .load(R.mipmap.select_img_bg)
                .into(imageViews[2]);
        part3Info = null;
        // A new object is placed in both part3Info and insuranceInfos[2] so the two stay the same
        // object.
        part3Info = new InsuranceInfo();
        insuranceInfos[2] = part3Info;
        etPart3Id.setText("");
        etPart3Money.setText("");
        etPart3Money.setText("");
        etPart3Name.setText("");
        tvDate3.setText("请选择生效日期");
        tvDate3.setTextColor(ActivityCompat.getColor(this,R.color.color_999999));
    }


    /**
     * Replaces the current part's image with the first picked path, stops any earlier upload for
     * that part so its result cannot overwrite the new image, resets the state and starts
     * compression.
     */
    @Override
    public void doSelected(String[] paths) {
        if (paths == null || paths.length == 0)
            return;
        insuranceInfos[currentIndex].img = new UploadImage();
        insuranceInfos[currentIndex].img.path = paths[0];
        if (uploadSubscriptions[currentIndex] != null) {
            uploadSubscriptions[currentIndex].unsubscribe();
        }
        uploadStates[currentIndex] = 0;
        compressImage(currentIndex);
    }

    /**
     * Compresses the chosen file into the compress folder; on success the part's path points to
     * the compressed file, which is displayed and then uploaded.
     */
    private void compressImage(final int index) {
        Luban.with(this)
                .load(insuranceInfos[index].img.path)
                .ignoreBy(2048)
                .setTargetDir(FolderManager.getCompressFolder() + File.separator)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // Non-cancelable so the user cannot act on the part while its file is
                        // being prepared.
                        showWaitDialog("正在处理图片...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(File file) {
                        hideWaitDialog();
                        // Skips the result when the part's image was cleared while compression
                        // ran.
                        if (insuranceInfos[index].img == null)
                            return;
                        insuranceInfos[index].img.path = file.getAbsolutePath();
                        uploadStates[index] = 0;
                        // The clear button exists only for the optional third part, so it is shown
                        // once that part has an image.
                        if (index == 2)
                            clearPart3.setVisibility(View.VISIBLE);
                        Glide
                                .with(CarInsuranceActivity.this)
                                .load(insuranceInfos[index].img.path)
                                .crossFade()
                                .into(imageViews[index]);
                        // Uploading starts right after selection, so by submit time most images
                        // are already on the server.
                        uploadImage(index);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideWaitDialog();
                    }
                }).launch();

    }

    /**
     * Sends the part's image as multipart field "file", together with the driver id and
     * partTypes[index]. State is 1 while the request runs; on success the server url and uri are
     * stored and completion is checked, and on failure the state returns to 0 and any pending
     * submit is cancelled.
     */
    private void uploadImage(final int index) {
        File file = new File(insuranceInfos[index].img.path);
        // A missing file also cancels a pending submit, so the screen does not wait forever for an
        // upload that never started.
        if (!file.exists()) {
            submitRequested = false;
            hideWaitDialog();
            showLongToast(partNames[index] + "图片找不到，请重新选择");
            return;
        }
        uploadStates[index] = 1;
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("image/" + FileUtil.getFileExtension(insuranceInfos[index].img.path)), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", insuranceInfos[index].img.path, requestFile);
        uploadSubscriptions[index] = Network.otherServerApi().uploadDriverFile(body, driverInfo.driverId, partTypes[index])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<UploadImageResult, Void>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Back to 0 so the next submit() starts this upload again.
                        uploadStates[index] = 0;
                        submitRequested = false;
                        showLongToast(partNames[index] + "上传失败");
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(BaseBean<UploadImageResult, Void> result) {
                        handleUploadResult(result);
                    }

                    private void handleUploadResult(BaseBean<UploadImageResult, Void> result) {
                        // Code 100 is the only result treated as success; any other code is
                        // handled like a failed request.
                        if (result.code == 100) {
                            uploadStates[index] = 2;
                            insuranceInfos[index].img.url = result.data.url;
                            insuranceInfos[index].img.uri = result.data.uri;
                            checkAllUploaded();
                        } else {
                            uploadStates[index] = 0;
                            submitRequested = false;
                            hideWaitDialog();
                            showLongToast(partNames[index] + "上传失败");
                        }
                    }
                });
    }

    /**
     * Parts 1 and 2 must reach state 2. The third slot is checked only when it has an image. The
     * result is returned only if the user has already asked to submit.
     */
    private void checkAllUploaded() {
        allUploaded = true;
        // Parts 0 and 1 must be at state 2; part 2 counts only if it has an image. Example: states
        // {2,2,1} with an image in part 2 gives false, while {2,2,0} with no image in part 2 gives
        // true.
        for (int i = 0; i < uploadStates.length; i++) {
            if (i == 2) {
                if (insuranceInfos[i].img != null) {
                    if (uploadStates[i] < 2)
                        allUploaded = false;
                }
                // Index 2 is the last part, so the loop ends here either way.
                break;
            } else {
                if (uploadStates[i] < 2) {
                    allUploaded = false;
                    break;
                }
            }
        }
        // The wait dialog is hidden whenever everything is uploaded, but the screen finishes only
        // if the user already pressed submit.
        if (allUploaded) {
            hideWaitDialog();
            if (submitRequested)
                returnResult();
        }

    }

    /**
     * Checks both required images, then the policy number, insurer, amount and date of parts 1 and
     * 2, and those of part 3 only if it has an image, stopping at the first gap with a toast and
     * focus on that field. Only then does it arm submitRequested and start or await the uploads.
     */
    private void submit() {
        // Cleared first, so a failed check leaves no earlier request that a finishing upload could
        // act on.
        submitRequested = false;
        for (int i = 0; i < 2; i++) {
            if (insuranceInfos[i].img == null) {
                showLongToast("请选择" + partNames[i] + "图片");
                return;
            }
        }

        String id = etPart1Id.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            focusEditText(etPart1Id);
            showLongToast("请正确输入数据");
            return;
        }
        String company = etPart1Name.getText().toString().trim();
        if (TextUtils.isEmpty(company)) {
            focusEditText(etPart1Name);
            showLongToast("请正确输入保险公司名称");
            return;
        }
        String money = etPart1Money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            showLongToast("请正确输入保险金额");
            focusEditText(etPart1Money);
            return;
        }
        if (TextUtils.isEmpty(part1Info.startTime)) {
            showLongToast("请选择交强险保险生效日期");
            return;
        }
        String id2 = etPart2Id.getText().toString().trim();
        if (TextUtils.isEmpty(id2)) {
            focusEditText(etPart2Id);
            showLongToast("请正确输入数据");
            return;
        }
        String company2 = etPart2Name.getText().toString().trim();
        if (TextUtils.isEmpty(company2)) {
            focusEditText(etPart2Name);
            showLongToast("请正确输入保险公司名称");
            return;
        }
        String money2 = etPart2Money.getText().toString().trim();
        if (TextUtils.isEmpty(money2)) {
            showLongToast("请正确输入保险金额");
            focusEditText(etPart2Money);
            return;
        }
        if (TextUtils.isEmpty(part2Info.startTime)) {
            showLongToast("请选择交强险保险生效日期");
            return;
        }

        // Form text is written into the records only after every check above has passed.
        part1Info.id = id;
        part1Info.name = company;
        part1Info.money = money;
        part2Info.id = id2;
        part2Info.name = company2;
        part2Info.money = money2;
        if (insuranceInfos[2].img != null) {
            String id3 = etPart3Id.getText().toString().trim();
            if (TextUtils.isEmpty(id3)) {
                focusEditText(etPart3Id);
                showLongToast("请正确输入数据");
                return;
            }
            String company3 = etPart3Name.getText().toString().trim();
            if (TextUtils.isEmpty(company3)) {
                focusEditText(etPart3Name);
                showLongToast("请正确输入保险公司名称");
                return;
            }
            String money3 = etPart3Money.getText().toString().trim();
            if (TextUtils.isEmpty(money3)) {
                showLongToast("请正确输入保险金额");
                focusEditText(etPart3Money);
                return;
            }
            if(TextUtils.isEmpty(part3Info.startTime)){
                showLongToast("请选择交强险保险生效日期");
                return;
            }

            part3Info.id = id3;
            part3Info.name = company3;
            part3Info.money = money3;
        }
        submitRequested = true;

        // upload any selected images that have no server uri yet; the result is returned once all are done
        boolean doSubmit = true;
        // Any image without a server uri keeps the screen open; one already uploading (state 1) is
        // not restarted, and its success callback will call returnResult through checkAllUploaded.
        for (int i = 0; i < 3; i++) {
            if (insuranceInfos[i] != null
                    && insuranceInfos[i].img != null
                    && TextUtils.isEmpty(insuranceInfos[i].img.uri)) {
                showWaitDialog("正在上传...").setCancelable(false);
                if (uploadStates[i] == 0)
                    uploadImage(i);
                doSubmit = false;
            }
        }
        // True only when every present image already has a uri, so the result is returned at once.
        if (doSubmit) {
            returnResult();
        }
    }

    private void focusEditText(EditText editText) {
        editText.requestFocus();
        TDevice.showSoftKeyboard(editText);
    }

    /**
     * Returns all parts with RESULT_OK; part3 is null when no third image was chosen, so the
     * caller can tell the optional part is absent.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("part1", part1Info);
        intent.putExtra("part2", part2Info);
        intent.putExtra("part3", part3Info.img == null ? null : part3Info);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Back goes through the same confirmation as the title bar's back action.
     */
    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View view) {
        // Finishing from here sets no result, so the caller gets the default RESULT_CANCELED.
        DialogHelp.createConfirmCancelDialog(this, "确定返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CarInsuranceActivity.this.finish();
            }
        }).setCancelable(false).show();

    }

    @Override
    protected void onDestroy() {
        // Stops running uploads so their callbacks do not touch views after the activity is gone.
        if (uploadSubscriptions != null) {
            for (Subscription subscription : uploadSubscriptions) {
                if (subscription != null) subscription.unsubscribe();
            }
        }
        super.onDestroy();
    }


}
