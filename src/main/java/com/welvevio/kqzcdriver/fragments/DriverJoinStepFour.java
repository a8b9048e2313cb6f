/*
 * Collects three vehicle document photos for the driver-join flow and uploads any new ones. It can
 * show images already on the server, or let the user take or pick replacements. A tap on one of
 * the four picker buttons stores its slot in selectedIndex. Once storage and camera permissions
 * are held, it opens a camera/gallery dialog. onActivityResult turns the returned Uri into a file
 * path, Luban compresses it, and the result fills imagePaths and the matching ImageView. On
 * nextStep, each of the first three slots needs either a server URL in cardInfo or a local path;
 * only local ones are sent as multipart parts, and success calls activity.showStep(4).
 */
package com.welvevio.kqzcdriver.fragments;

import android.Manifest;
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
 * 用户加入车队 : 车辆资质认证
 */

public class DriverJoinStepFour extends BaseFragmentForV4 implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Set by the hosting activity; a successful submit shows its step five, so it must be set
     * before nextStep is clicked.
     */
    private DriverJoinActivity activity;
    // 拍照时图片保存的地址
    private Uri photoUri;
    /**
     * Slot 0 to 3 of imagePaths and imageViews that the next picked image fills. onClick sets it
     * before the dialog opens, and the asynchronous compression callback reads it again, so the
     * slot written is whichever one is selected when compression completes.
     */
    private int selectedIndex;

    private static final int REQUEST_CODE_PERMISSIONS = 8;
    /**
     * hasPermissions checks all three together, and the dialog opens only when every one is
     * granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    @BindView(R.id.idCardPositive)
    ImageView idCardPositive;
    @BindView(R.id.idCardInverse)
    ImageView idCardInverse;
    @BindView(R.id.driverLicense)
    ImageView driverLicense;
    @BindView(R.id.drivingLicense)
    ImageView drivingLicense;

    /**
     * Local file paths per slot, index-aligned with imageViews: 0 car_card_a, 1 car_card_b, 2
     * car_pic, 3 the fourth view. An entry is null until a photo is chosen and becomes the
     * compressed file's path after Luban finishes.
     */
    private String[] imagePaths;
    private ImageView[] imageViews;
    private String joinId;
    /**
     * Server-side images set by showCardInfo; uploadAndSubmit reads its fields without a null
     * check, so showCardInfo must run before nextStep is tapped.
     */
    private DriverJoinData.CardInfo cardInfo;

    public void setActivity(DriverJoinActivity activity) {
        this.activity = activity;
    }

    public void setJoinId(String join_id) {
        joinId = join_id;
    }

    /**
     * Loads each non-empty server URL into its slot's view with both memory and disk caching off,
     * so an image replaced at the same URL is fetched fresh. Empty URLs load nothing, and the
     * views must already be bound as load targets.
     */
    public void showCardInfo(DriverJoinData.CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        if (!TextUtils.isEmpty(cardInfo.car_card_a))
            Glide.with(this).load(cardInfo.car_card_a).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache
                    (true).crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(idCardPositive);
        if (!TextUtils.isEmpty(cardInfo.car_card_b))
            Glide.with(this).load(cardInfo.car_card_b).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache
                    (true).crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(idCardInverse);
        if (!TextUtils.isEmpty(cardInfo.car_pic))
            Glide.with(this).load(cardInfo.car_pic).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into
                            (driverLicense);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driverjoin_stepfour,
                container, false);
        // The four ImageView fields stay null until this binding runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound views exist; each run also resets imagePaths,
        // dropping earlier picks.
        initViews();
    }

    private void initViews() {
        // Four slots to match the four views, though only the first three are checked and
        // uploaded.
        imagePaths = new String[4];
        imageViews = new ImageView[]{idCardPositive, idCardInverse,
                driverLicense, drivingLicense};
        // Sample images for the first three slots, corners rounded with radius 10; the fourth view
        // isn't loaded here.
        Glide.with(this).load(R.mipmap.carcarda).crossFade().bitmapTransform(new RoundedCornersTransformation
                (getContext(), 10, 0))
                .into(idCardPositive);
        Glide.with(this).load(R.mipmap.carcardb).crossFade()
                .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                .into
                        (idCardInverse);
        Glide.with(this).load(R.mipmap.carpic).crossFade().bitmapTransform(new RoundedCornersTransformation
                (getContext(), 10, 0))
                .into(driverLicense);
    }

    @OnClick({R.id.idCardPositiveS, R.id.driverLicenseS, R.id.idCardInverseS, R.id
            .drivingLicenseS, R.id.nextStep})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idCardPositiveS:
                // Slot numbers follow imagePaths, not the order of the cases: idCardInverseS is
                // slot 1 and driverLicenseS is slot 2.
                selectedIndex = 0;
                showDialog();
                break;
            case R.id.driverLicenseS:
                selectedIndex = 2;
                showDialog();
                break;
            case R.id.idCardInverseS:
                selectedIndex = 1;
                showDialog();
                break;
            case R.id.drivingLicenseS:
                selectedIndex = 3;
                showDialog();
                break;
            case R.id.nextStep:
                uploadAndSubmit();
                break;
        }
    }

    private void uploadAndSubmit() {
        // A required slot passes if the server already has an image or a local one was picked.
        // Example: empty car_card_a and null imagePaths[0] stop here with a toast before any
        // request is built.
        if (TextUtils.isEmpty(cardInfo.car_card_a) && TextUtils.isEmpty(imagePaths[0])) {
            showShortToast("请选择行驶证正本照片");
            return;
        }
        if (TextUtils.isEmpty(cardInfo.car_card_b) && TextUtils.isEmpty(imagePaths[1])) {
            showShortToast("请选择行驶证副本照片");
            return;
        }
        if (TextUtils.isEmpty(cardInfo.car_pic) && TextUtils.isEmpty(imagePaths[2])) {
            showShortToast("请选择车辆外观图照片");
            return;
        }
        // Parts stay null for slots with no new local file, so only changed images go into the
        // request.
        MultipartBody.Part car_card_a = null;
        MultipartBody.Part car_card_b = null;
        MultipartBody.Part car_pic = null;
        RequestBody uploadFile;
        if (!TextUtils.isEmpty(imagePaths[0])) {
            // The MIME type comes from the extension: if getFileExtension returns jpg, the type is
            // image/jpg.
            uploadFile = RequestBody.create(MediaType.parse("image/" + FileUtil
                    .getFileExtension(imagePaths[0])), new File(imagePaths[0]));
            car_card_a = MultipartBody.Part.createFormData("car_card_a", imagePaths[0], uploadFile);
        }
        if (!TextUtils.isEmpty(imagePaths[1])) {
            uploadFile = RequestBody.create(MediaType.parse("image/" + FileUtil
                    .getFileExtension(imagePaths[1])), new File(imagePaths[1]));
            car_card_b = MultipartBody.Part.createFormData("car_card_b", imagePaths[1], uploadFile);
        }
        if (!TextUtils.isEmpty(imagePaths[2])) {
            uploadFile = RequestBody.create(MediaType.parse("image/" + FileUtil
                    .getFileExtension(imagePaths[2])), new File(imagePaths[2]));
            car_pic = MultipartBody.Part.createFormData("car_pic", imagePaths[2], uploadFile);
        }
        // No new local file in any slot means every required image is already on the server, so
        // nothing is uploaded and the flow advances with the same message a successful upload
        // shows.
        if (TextUtils.isEmpty(imagePaths[0]) && TextUtils.isEmpty(imagePaths[1]) &&
                TextUtils.isEmpty(imagePaths[2]) && TextUtils.isEmpty(imagePaths[3])) {
            showLongToast("信息上传成功,请等待审核");
            activity.showStep(4);
        } else {
            //上传车辆数据
            showProgressDialog("正在上传资质图片...").setCancelable(false);
            // The call runs on the IO scheduler and delivers on the main thread so uploadObserver
            // can touch views. The fifth part is passed as null, and the inherited subscription
            // field keeps the handle.
            subscription = Network.driverJoinApi().uploadDocumentsFull(joinId, car_card_a, car_card_b, car_pic,
                    null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadObserver);
        }
    }

    /**
     * One observer for the upload: a response code of 100 counts as success; any other code goes
     * to ErrorHandler with the host activity.
     */
    private Observer<BaseBean> uploadObserver = new Observer<BaseBean>() {
        @Override
        public void onNext(BaseBean baseBean) {
            handleResponse(baseBean);
        }

        @Override
        public void onCompleted() {
            // onCompleted follows onNext, so the progress dialog closes after the response is
            // handled.
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleFragmentV4Error(DriverJoinStepFour.this,
                    DriverJoinStepFour.class.getSimpleName(), e, true);
        }

        public void handleResponse(BaseBean baseBean) {
            if (baseBean.code == 100) {
                showLongToast("信息上传成功,请等待审核");
                activity.showStep(4);
            } else {
                ErrorHandler.handleActivityBeanError(activity, DriverJoinStepFour.class.getSimpleName(), baseBean);
            }
        }
    };

    /**
     * EasyPermissions calls this again once REQUEST_CODE_PERMISSIONS is fully granted, so a first
     * tap without permissions still reaches the dialog after the user allows them.
     */
    @AfterPermissionGranted(value = REQUEST_CODE_PERMISSIONS)
    private void showDialog() {
        boolean flag = EasyPermissions.hasPermissions(getActivity(), permissions);
        if (flag) {
            final ListDialog dialog = new ListDialog(getActivity(), new String[]{
                    "拍照",
                    "选择上传"});
            dialog.show();
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (id == 0) {
                        // onActivityResult reads the camera result from photoUri, so the Uri
                        // returned by takePhoto has to be kept here.
                        photoUri = ImageUtils.takePhoto(DriverJoinStepFour.this);
                    } else {
                        ImageUtils.pickPhoto(DriverJoinStepFour.this);
                    }
                }
            });
        } else {
            EasyPermissions.requestPermissions(this, "请求相机权限",
                    REQUEST_CODE_PERMISSIONS, permissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the slot's previous path in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:        //拍照
                    handleImageUri(photoUri);
                    break;
                case 16:        //选择
                    // Gallery results carry the Uri in the intent, while the camera case uses the
                    // saved photoUri.
                    if (data.getData() != null) {
                        handleImageUri(data.getData());
                    }
                    break;
            }
        }
    }

    private void handleImageUri(Uri uri) {
        // A null or empty Uri means no photo was saved, so the slot keeps its old value.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            showShortToast("保存文件失败，请重新拍照");
            return;
        }
        // Tries a direct path first and falls back to queryPathFromUri. If both are empty, the
        // final toast shows and no compression starts.
        imagePaths[selectedIndex] = ImageUtils.getPathFromUri(uri);
        if (TextUtils.isEmpty(imagePaths[selectedIndex])) {
            imagePaths[selectedIndex] = ImageUtils.queryPathFromUri(uri, getActivity());
        }
        // Writes the compressed copy into the image folder; ignoreBy(300) leaves files under
        // Luban's 300 KB threshold uncompressed.
        if (!TextUtils.isEmpty(imagePaths[selectedIndex]))
            Luban.with(getContext())
                    .load(imagePaths[selectedIndex])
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
                            // The slot now points at the compressed file, so the upload sends that
                            // file rather than the original.
                            imagePaths[selectedIndex] = file.getAbsolutePath();
                            Glide.with(getActivity()).load(imagePaths[selectedIndex])
                                    .bitmapTransform(new
                                            RoundedCornersTransformation
                                            (getActivity(), 9, 0))
                                    .crossFade().into(imageViews[selectedIndex]);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog closes, but the slot keeps the uncompressed path set
                            // above, which still passes the submit check.
                            dismissProgressDialog();
                        }
                    }).launch();
        else
            showLongToast("未找到文件请重试");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions invoke the callbacks below and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A denial only shows a toast; the picker dialog is not opened.
        showLongToast("权限拒绝，无法使用");
    }
}
