/*
 * Runs the third registration step, in which the driver fills four document slots from the camera
 * or the gallery. A click stores its slot in selectedIndex, and that value is carried through the
 * permission check, the picker and onActivityResult to handleImageUri. handleImageUri puts the
 * picture's path in imagePaths and compresses it. When the driver taps next, uploadDocuments
 * checks each slot against cardInfo's server URLs and the local picks, sends only the local picks
 * in one multipart call, and moves the activity to step four. activity must be set before
 * onActivityCreated, showCardInfo needs the views from onCreateView, and driverId and cardInfo
 * must be set before the driver taps next.
 */
package com.welvevio.kqzcdriver.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.DriverJoinActivity;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverJoinData;
import com.welvevio.kqzcdriver.glide.RoundedCornersTransformation;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.ImageUtils;
import com.welvevio.kqzcdriver.views.ListDialog;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 用户加入车队 : 司机证件
 * Third step of driver registration: both sides of the ID card and of the driving licence. The
 * pictures are uploaded together, then step four is shown.
 */
public class DriverJoinStepThree extends BaseFragmentForV4 implements EasyPermissions.PermissionCallbacks {

    /**
     * Each bound ImageView only displays a slot; the taps arrive on the separate ids ending in S
     * that onClick handles.
     */
    @BindView(R.id.idCardPositive)
    ImageView idCardPositive;
    @BindView(R.id.idCardInverse)
    ImageView idCardInverse;
    @BindView(R.id.driverLicense)
    ImageView driverLicense;
    @BindView(R.id.drivingLicense)
    ImageView drivingLicense;

    /**
     * Index-aligned with imagePaths: 0 idcard_a, 1 idcard_b, 2 driver_card_a, 3 driver_card_b.
     */
    private ImageView[] imageViews;
    /**
     * Local file path for each slot, null until a picture is picked; uploadDocuments treats any
     * non-empty entry as a new picture to send.
     */
    private String[] imagePaths;
    private DriverJoinActivity activity;
    /**
     * Slot the next picture goes to, 0 to 3; onClick sets it before the picker opens, and
     * handleImageUri reads it when the result returns.
     */
    private int selectedIndex;
    /**
     * Where ImageUtils.takePhoto asked the camera to write; the camera case in onActivityResult
     * reads this field rather than the result intent.
     */
    private Uri cameraImageUri;
    private static final int cameraRequestCode = 7;
    /**
     * Storage read, storage write and camera; showDialog opens the picker only when all three are
     * held.
     */
    private String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    /**
     * Passed as the first argument of the upload call.
     */
    private String driverId;
    /**
     * Server picture URLs; null until showCardInfo runs, and uploadDocuments reads it without a
     * null check.
     */
    private DriverJoinData.CardInfo cardInfo;

    public void setActivity(DriverJoinActivity activity) {
        this.activity = activity;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * Keeps cardInfo so uploadDocuments can accept pictures already on the server, and shows
     * them.
     */
    public void showCardInfo(DriverJoinData.CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        // Same order as imageViews, so urls[i] is shown in slot i.
        String[] urls = {cardInfo.idcard_a, cardInfo.idcard_b, cardInfo.driver_card_a, cardInfo.driver_card_b};
        for (int i = 0; i < urls.length; i++) {
            // Slots without a server picture are left as they are.
            if (!TextUtils.isEmpty(urls[i])) {
                // With both caches off, each call fetches the URL again, so a picture changed on
                // the server under the same URL shows its new content.
                Glide.with(this)
                        .load(urls[i])
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .crossFade()
                        .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                        .into(imageViews[i]);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driverjoin_stepthree, container, false);
        ButterKnife.bind(this, view);
        // Four slots, all null at first, meaning nothing has been picked locally.
        imagePaths = new String[4];
        // Order must match imagePaths and the indexes onClick sets.
        imageViews = new ImageView[]{idCardPositive, idCardInverse, driverLicense, drivingLicense};
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills each slot with its resource picture. activity must already be set, because the
        // transformations take it as their Context.
        Glide.with(this).load(R.mipmap.sfz).crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0)).into(idCardPositive);
        Glide.with(this).load(R.mipmap.side_of_id).crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0)).into(idCardInverse);
        Glide.with(this).load(R.mipmap.driver_license).crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0)).into(driverLicense);
        Glide.with(this).load(R.mipmap.jszfb).crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0)).into(drivingLicense);
    }

    @OnClick({R.id.idCardPositiveS, R.id.idCardInverseS, R.id.driverLicenseS, R.id.drivingLicenseS, R.id.nextStep})
    public void onClick(View v) {
        // The four picture targets only record their slot and open the picker; nextStep starts the
        // upload.
        switch (v.getId()) {
            case R.id.idCardPositiveS:
                selectedIndex = 0;
                showDialog();
                break;
            case R.id.idCardInverseS:
                selectedIndex = 1;
                showDialog();
                break;
            case R.id.driverLicenseS:
                selectedIndex = 2;
                showDialog();
                break;
            case R.id.drivingLicenseS:
                selectedIndex = 3;
                showDialog();
                break;
            case R.id.nextStep:
                uploadDocuments();
                break;
        }
    }

    /**
     * Each slot needs either a server URL or a local pick; the first missing one shows its toast.
     * Only locally picked slots become parts.
     */
    private void uploadDocuments() {
        // Server URLs by slot, in the same order as names and parts.
        String[] urls = {cardInfo.idcard_a, cardInfo.idcard_b, cardInfo.driver_card_a, cardInfo.driver_card_b};
        String[] names = {"身份证正面", "身份证反面", "驾驶证正本", "驾驶证副本"};
        // Form-field name of each slot's part.
        String[] parts = {"idcard_a", "idcard_b", "driver_card_a", "driver_card_b"};
        for (int i = 0; i < 4; i++) {
            // A slot passes with either source. For example, slot 1 with no server URL and no pick
            // stops here, shows the toast for the ID card's back and sends nothing.
            if (TextUtils.isEmpty(urls[i]) && TextUtils.isEmpty(imagePaths[i])) {
                showShortToast("请选择" + names[i] + "照片");
                return;
            }
        }

        // Slots with no new pick stay null in this array and are passed to the upload call as
        // null.
        MultipartBody.Part[] fileParts = new MultipartBody.Part[4];
        boolean picked = false;
        for (int i = 0; i < 4; i++) {
            if (!TextUtils.isEmpty(imagePaths[i])) {
                // Content type is image/ followed by FileUtil.getExtension of the path; the file
                // is read when the request is written, so it must still exist then.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getExtension(imagePaths[i])), new File(imagePaths[i]));
                // The local path itself is sent as the part's filename.
                fileParts[i] = MultipartBody.Part.createFormData(parts[i], imagePaths[i], requestBody);
                picked = true;
            }
        }

        // Nothing new was picked: the pictures on the server stand.
        if (!picked) {
            // Same step index the successful upload moves to.
            activity.showStep(3);
        } else {
            // Cannot be cancelled while the upload runs; onCompleted dismisses it.
            showProgressDialog("正在上传证件图片...").setCancelable(false);
            // Stored in the inherited subscription field; the request runs on the io scheduler,
            // and the results come back on the main thread for the UI calls in uploadObserver.
            subscription = Network.driverJoinApi()
                    .uploadDocumentsAlt(driverId, fileParts[0], fileParts[1], fileParts[2], fileParts[3])
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadObserver);
        }
    }

    private Observer<BaseBean> uploadObserver = new Observer<BaseBean>() {
        @Override
        public void onNext(BaseBean baseBean) {
            // Only code 100 counts as success; any other code goes to ErrorHandler, and the driver
            // stays on this step.
            if (baseBean.code == 100) {
                showShortToast("证件信息上传成功");
                activity.showStep(3);
            } else {
                ErrorHandler.handleActivityBeanError(activity, DriverJoinStepThree.class.getSimpleName(), baseBean);
            }
        }

        @Override
        public void onCompleted() {
            // onError does not call dismissProgressDialog itself.
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleFragmentV4Error(DriverJoinStepThree.this, DriverJoinStepThree.class.getSimpleName(), e, true);
        }
    };

    /**
     * When permissions are missing, the request below uses cameraRequestCode, so EasyPermissions
     * calls this method again once all are granted and the dialog opens without another tap.
     */
    @AfterPermissionGranted(cameraRequestCode)
    private void showDialog() {
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            final ListDialog dialog = new ListDialog(getActivity(), new String[]{"拍照", "选择上传"});
            dialog.show();
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Id 0 matches the first entry, which takes a photo; any other id opens the
                    // gallery.
                    if (id == 0) {
                        // Kept in a field because the camera's result arrives later, in
                        // onActivityResult.
                        cameraImageUri = ImageUtils.takePhoto(DriverJoinStepThree.this);
                    } else {
                        ImageUtils.pickImage(DriverJoinStepThree.this);
                    }
                }
            });
        } else {
            EasyPermissions.requestPermissions(this, "请求相机权限", cameraRequestCode, permissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // picked from the gallery
                case 16:
                    // The gallery result carries the picked picture's URI; a result without one is
                    // ignored.
                    if (data.getData() != null) {
                        handleImageUri(data.getData());
                    }
                    break;
                // taken with the camera
                case 17:
                    // The camera wrote to the URI saved when it was started.
                    handleImageUri(cameraImageUri);
                    break;
            }
        }
    }

    /**
     * Finds the file behind uri, compresses it into the image folder and shows it in the selected
     * slot.
     */
    private void handleImageUri(Uri uri) {
        // A null or empty URI reports a save failure and leaves the slot as it was.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            showShortToast("保存文件失败，请重新拍照");
            return;
        }
        // The slot gets the original path at once, so if compression fails, the uncompressed
        // picture is the one uploaded.
        imagePaths[selectedIndex] = ImageUtils.queryPathFromUri(uri, getActivity());
        // An empty result has already overwritten any earlier pick in this slot, so the slot
        // counts as not picked.
        if (TextUtils.isEmpty(imagePaths[selectedIndex])) {
            showLongToast("未找到文件请重试");
            return;
        }
        // Copied because compression finishes later, and another click may change selectedIndex
        // before then.
        final int index = selectedIndex;
        // ignoreBy(300) makes Luban leave files of 300 KB or less uncompressed and hand the
        // original file to onSuccess; larger files are compressed into the image folder.
        Luban.with(getContext())
                .load(imagePaths[index])
                .ignoreBy(300)
                .setTargetDir(FolderManager.getImageDir() + File.separator)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog("正在处理图片...").setCancelable(false);
                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissProgressDialog();
                        // The compressed copy replaces the original path and is the file uploaded.
                        imagePaths[index] = file.getAbsolutePath();
                        Glide.with(getActivity())
                                .load(imagePaths[index])
                                .bitmapTransform(new RoundedCornersTransformation(getActivity(), 9, 0))
                                .crossFade()
                                .into(imageViews[index]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The slot keeps the uncompressed original path set earlier.
                        dismissProgressDialog();
                    }
                })
                .launch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once all are granted, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing to do here: showDialog's annotation reopens the picker.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After any denial the picker stays closed until the driver taps a slot again and grants
        // the permissions.
        showLongToast("权限拒绝，无法使用");
    }
}
