/*
 * Collects a driver's name, 18-character ID number, licence date and avatar, prefilled from the
 * static driverInfo set by start, and returns them to the caller as an activity result. Picking an
 * avatar loads it into the round image and starts uploading it at once. submit either returns
 * straight away or, if an upload is running or still needed, shows a wait dialog and sets
 * submitPending so that the upload callback returns the result. The uploading and submitPending
 * flags, avatarImage and the shared subscription tie these steps together.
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
import com.welvevio.kqzcdriver.glide.CropCircleTransformation;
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

/**
 * 输入个人信息
 */

public class InputDriverInfoActivity extends BaseActivity implements SelectOptions.Callback {

    public static final int REQUEST_CODE = 49;

    /**
     * 个人信息
     */
    private static DriverRegiInfo driverInfo;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.tv_date)
    TextView tvDate;
    private CustomDatePicker datePicker;

    /**
     * The avatar to return. path is a local file, while url and uri are filled only after a
     * successful upload, so an image with a path but no url still needs uploading.
     */
    private UploadImage avatarImage;

    /**
     * True from the start of an upload until onCompleted or onError runs.
     */
    private boolean uploading = false;

    /**
     * Set when submit is waiting on an upload. The success callback then returns the result, and
     * every failure path clears the flag.
     */
    private boolean submitPending = false;

    /**
     * No null check is made here; instead initViews closes the screen when info is null.
     */
    public static void start(BaseActivity activity, DriverRegiInfo info) {
        driverInfo =null;
        driverInfo = info;
        Intent intent = new Intent(activity, InputDriverInfoActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_driver_info;
    }

    @Override
    protected void initTitle() {
        setTitleText("司机信息");
    }

    @Override
    protected void initViews() {
        if (driverInfo == null) {
            finish();
            return;
        }
        //初始化控件属性
        if (driverInfo.tx != null) {
            avatarImage = driverInfo.tx;
            String path = null;
            if (!TextUtils.isEmpty(driverInfo.tx.url)) {
                path = driverInfo.tx.url;
            }
            // A local file that still exists wins over the uploaded url, because it is checked
            // second and overwrites path.
            if (!TextUtils.isEmpty(driverInfo.tx.path) && new File(driverInfo.tx.path).exists()) {
                path = driverInfo.tx.path;
            }
            if (!TextUtils.isEmpty(path)) {
                Glide.with(this).load(path)
                        .placeholder(R.mipmap.mrtx)
                        .error(R.mipmap.mrtx)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(ivAvatar);
            }
        }
        if(driverInfo.name != null){
            etName.setText(driverInfo.name);
        }
        if (driverInfo.id != null){
            etId.setText(driverInfo.id);
        }
        // Only a non-null date replaces the layout's placeholder text, which submit compares
        // against to detect a missing date.
        if(driverInfo.jszDate != null){
            tvDate.setTextColor(0xff<<24);
            tvDate.setText(driverInfo.jszDate);
        }
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void reload() {

    }

    /**
     * 弹出日期选择器
     */
    private void showDatePicker() {
        // The picker is built once and then reused. Its range runs from fifty 365-day years ago up
        // to today, and each opening starts five such years back.
        if (datePicker == null) {
            datePicker = new CustomDatePicker(InputDriverInfoActivity.this, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    tvDate.setTextColor(0xff<<24);
                    tvDate.setText(time);
                }
            }, StringUtils.getDateString(System.currentTimeMillis() - 50L * 365 * 24 * 60 * 60 * 1000), StringUtils.getDateString(System.currentTimeMillis()));
            datePicker.showSpecificTime(true);
            datePicker.setIsLoop(false);
        }
        datePicker.showSpecificTime(false);
        datePicker.show(StringUtils.getDateString(System.currentTimeMillis() - 5L * 365 * 24 * 60 * 60 * 1000));
    }

    @OnClick({R.id.ll_avatar, R.id.ll_selectDate, R.id.bt_upload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_avatar:
                SelectImageActivity.show(this, new SelectOptions.Builder()
                        .setCallback(this)
                        .setCrop(500, 500)
                        .setHasCam(true)
                        .setSelectCount(1)
                        .build());
                break;
            case R.id.ll_selectDate:
                showDatePicker();
                break;
            case R.id.bt_upload:
                submit();
                break;
        }
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showLongToast("请输入姓名");
            return;
        }
        String id = etId.getText().toString().trim();
        // Only the length is checked, so any 18 trimmed characters pass.
        if (TextUtils.isEmpty(id) || id.length() != 18) {
            showLongToast("请正确输入身份证号");
            return;
        }
        // If the label still shows its placeholder text, no date was chosen.
        if (tvDate.getText().toString().equals("获取日期")) {
            showLongToast("请选择驾驶证获取日期");
            return;
        }
        if (avatarImage == null) {
            showLongToast("请选择头像");
            return;
        }
        // An upload is already running, so submit only waits; onUploadResult finishes the submit
        // once the upload succeeds.
        if (uploading) {
            showWaitDialog("正在上传...").setCancelable(false);
            submitPending = true;
            return;
        }
        // A local image without a url has not been uploaded yet, for example after a freshly
        // picked image failed to upload. It is uploaded now, and the result is returned
        // afterwards.
        if (avatarImage != null && !TextUtils.isEmpty(avatarImage.path) && TextUtils.isEmpty(avatarImage.url)) {
            showWaitDialog("正在上传...").setCancelable(false);
            submitPending = true;
            uploadAvatar();
            return;
        }
        // Reached when the avatar already has a url, either from driverInfo or from an earlier
        // successful upload.
        returnResult();
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("name", etName.getText().toString().trim());
        data.putExtra("id", etId.getText().toString().trim());
        data.putExtra("avatar", avatarImage);
        data.putExtra("time", tvDate.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void doSelected(String[] paths) {
        // A cancelled or empty selection keeps the current avatar.
        if (paths == null || paths.length == 0) {
            return;
        }
        Glide.with(this).load(paths[0])
                .placeholder(R.mipmap.mrtx)
                .error(R.mipmap.mrtx)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(ivAvatar);
        // Replacing avatarImage discards any earlier url, so the new picture must upload before it
        // can be returned.
        avatarImage = new UploadImage();
        avatarImage.path = paths[0];
        uploadAvatar();
    }

    private void uploadAvatar() {
        // Cancelling the previous request stops its callbacks from writing into the new
        // avatarImage, which they read through the field.
        if (subscription != null) subscription.unsubscribe();
        File f = new File(avatarImage.path);
        // A missing file also clears the pending submit, so the wait dialog that submit opened is
        // not left on screen.
        if (!f.exists()) {
            hideWaitDialog();
            submitPending = false;
            showLongToast("请重新选择头像");
            return;
        }
        // The media type is "image/" followed by the extension that FileUtil returns. The
        // multipart part is named file and uses the full path as its filename.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getFileExtension(avatarImage.path)), f);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", avatarImage.path, requestBody);
        uploading = true;
        // The upload runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can touch views and flags directly. The request carries driverInfo.driverId
        // and the "avatar" label.
        subscription = Network.otherServerApi().uploadDriverFile(file, driverInfo.driverId,"avatar")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        onUploadResult((BaseBean) o);
                    }

                    @Override
                    public void onCompleted() {
                        uploading = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        uploading = false;
                        submitPending = false;
                        showLongToast("头像上传失败");
                        hideWaitDialog();
                    }

                    public void onUploadResult(BaseBean<UploadImageResult, Void> result) {
                        // 100 is treated as success. The returned url and uri are stored on
                        // avatarImage, and the result is returned only if submit is waiting;
                        // otherwise a later submit finds the url and returns at once.
                        if (result.code == 100) {
                            avatarImage.url = result.data.url;
                            avatarImage.uri = result.data.uri;
                            if (submitPending) {
                                hideWaitDialog();
                                returnResult();
                            }
                        } else {
                            submitPending = false;
                            hideWaitDialog();
                            showLongToast("头像上传失败");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View view) {
        // The back key and the title button both ask for confirmation, and only the dialog's
        // listener finishes the screen.
        DialogHelp.createConfirmCancelDialog(this, "确定返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }
}
