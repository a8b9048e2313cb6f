/*
 * A document-photo step of a driver sign-up flow: it shows four picture slots and lets the user
 * fill each one with a camera shot or a gallery pick, after the storage and camera permissions are
 * granted. Each chosen picture is compressed with Luban, shown in its slot, and uploaded as
 * multipart data together with driverId. The fields are shared across calls. setActivity must run
 * before onActivityCreated, because the placeholders use that context. onClick stores
 * selectedIndex, which handleImageUri reads when the picture result returns. uploadDocuments
 * dereferences cardInfo, so showCardInfo must have run before the next-step button is pressed.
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

public class DriverJoinStepFive extends BaseFragmentForV4 implements EasyPermissions.PermissionCallbacks{

    @BindView(R.id.idCardPositive)
    ImageView idCardPositive;
    @BindView(R.id.idCardInverse)
    ImageView idCardInverse;
    @BindView(R.id.driverLicense)
    ImageView driverLicense;
    @BindView(R.id.drivingLicense)
    ImageView drivingLicense;
    /**
     * Parallel to imagePaths by index: 0 is idCardPositive (c_insurance_pic), 1 is idCardInverse
     * (b_insurance_pic), 2 is driverLicense (op_cert_pic) and 3 is drivingLicense; both arrays are
     * built in loadPlaceholders.
     */
    private ImageView[] imageViews;
    /**
     * Local file path for each slot; an entry stays null until a picture is chosen, and is then
     * overwritten with the compressed copy's path if compression succeeds.
     */
    private String[] imagePaths;
    /**
     * Supplies the context for the placeholder transforms and is finished once the upload
     * succeeds, so it must be set before onActivityCreated.
     */
    private DriverJoinActivity activity;

    public void setActivity(DriverJoinActivity activity) {
        this.activity = activity;
    }

    /**
     * Slot that the pending camera or gallery result belongs to; it is written in onClick and read
     * again when the result and the compression callback arrive.
     */
    private int selectedIndex;
    /**
     * Case 17 of onActivityResult reads this URI, returned by takePhoto, rather than anything in
     * the result Intent.
     */
    private Uri cameraImageUri;
    private static final int cameraRequestCode = 9;
    private String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private String driverId;
    /**
     * Server-side picture URLs; uploadDocuments accepts a non-empty URL here in place of a newly
     * picked file for the same slot.
     */
    private DriverJoinData.CardInfo cardInfo;

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * Only non-empty URLs are loaded. With the disk cache off and memory cache skipped, each load
     * is fetched again rather than served from a cached copy. A later Glide load into the same
     * ImageView replaces an earlier one, so whichever of this method and loadPlaceholders runs
     * last decides what a slot shows.
     */
    public void showCardInfo(DriverJoinData.CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        if (!TextUtils.isEmpty(cardInfo.c_insurance_pic)) {
            Glide.with(this)
                    .load(cardInfo.c_insurance_pic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(idCardPositive);
        }
        if (!TextUtils.isEmpty(cardInfo.b_insurance_pic)) {
            Glide.with(this)
                    .load(cardInfo.b_insurance_pic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(idCardInverse);
        }
        if (!TextUtils.isEmpty(cardInfo.op_cert_pic)) {
            Glide.with(this)
                    .load(cardInfo.op_cert_pic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(driverLicense);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driverjoin_stepfive, container, false);
        // Runs the generated binding, which fills the four ImageView fields and wires the click
        // handlers; both must exist before loadPlaceholders.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPlaceholders();
    }

    /**
     * Recreating imagePaths here drops any paths picked earlier. The fourth slot, drivingLicense,
     * gets no placeholder.
     */
    private void loadPlaceholders() {
        imagePaths = new String[4];
        imageViews = new ImageView[]{idCardPositive, idCardInverse, driverLicense, drivingLicense};
        Glide.with(this)
                .load(R.mipmap.c_insurance_pic)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0))
                .into(idCardPositive);

        Glide.with(this)
                .load(R.mipmap.b_insurance_pic)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0))
                .into(idCardInverse);

        Glide.with(this)
                .load(R.mipmap.op_cert_pic)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 0))
                .into(driverLicense);
    }

    /**
     * Maps each selector button to its slot index, for example driverLicenseS to 2, which is the
     * driverLicense view and the op_cert_pic upload field.
     */
    @OnClick({R.id.idCardPositiveS, R.id.driverLicenseS, R.id.idCardInverseS, R.id.drivingLicenseS, R.id.nextStep})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idCardPositiveS:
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
                uploadDocuments();
                break;
        }
    }

    /**
     * Slots 0 to 2 are each satisfied by an existing server URL or a new local path. For example,
     * an empty cardInfo.c_insurance_pic with a null imagePaths[0] shows a toast and stops before
     * anything is sent. Slot 3 is neither checked nor sent.
     */
    private void uploadDocuments() {
        if (TextUtils.isEmpty(cardInfo.c_insurance_pic) && TextUtils.isEmpty(imagePaths[0])) {
            showShortToast("请选择交强险文件照片");
            return;
        }

        if (TextUtils.isEmpty(cardInfo.b_insurance_pic) && TextUtils.isEmpty(imagePaths[1])) {
            showShortToast("请选择商业险文件照片");
            return;
        }

        if (TextUtils.isEmpty(cardInfo.op_cert_pic) && TextUtils.isEmpty(imagePaths[2])) {
            showShortToast("请选择营运资格证文件照片");
            return;
        }

        // A part stays null when its slot has no new picture, so only newly picked files are built
        // into parts.
        MultipartBody.Part cPart = null;
        MultipartBody.Part bPart = null;
        MultipartBody.Part opPart = null;

        if (!TextUtils.isEmpty(imagePaths[0])) {
            // The media type is "image/" followed by whatever FileUtil.getExtension returns for
            // the path, and the full local path is sent as the part's file name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getExtension(imagePaths[0])), new File(imagePaths[0]));
            cPart = MultipartBody.Part.createFormData("c_insurance_pic", imagePaths[0], requestBody);
        }

        if (!TextUtils.isEmpty(imagePaths[1])) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getExtension(imagePaths[1])), new File(imagePaths[1]));
            bPart = MultipartBody.Part.createFormData( "b_insurance_pic", imagePaths[1], requestBody);
        }

        if (!TextUtils.isEmpty(imagePaths[2])) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + FileUtil.getExtension(imagePaths[2])), new File(imagePaths[2]));
            opPart = MultipartBody.Part.createFormData("op_cert_pic", imagePaths[2], requestBody);
        }

        // Nothing new was picked: the already uploaded pictures are kept
        if (TextUtils.isEmpty(imagePaths[0]) && TextUtils.isEmpty(imagePaths[1]) && TextUtils.isEmpty(imagePaths[2])) {
            showLongToast("信息上传成功,请等待审核");
            activity.finish();
        } else {
            // Not cancelable, so the user cannot dismiss it while the request runs; onCompleted
            // dismisses it.
            showProgressDialog("正在上传资质图片...").setCancelable(false);
            // The request runs on the IO scheduler and the observer is called on the main thread.
            // It is kept in subscription, which is inherited from the base fragment.
            subscription = Network.driverJoinApi()
                    .uploadDocuments(driverId, cPart, bPart, opPart)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadObserver);
        }
    }

    /**
     * Raw Observer, so onNext casts each emission to BaseBean itself.
     */
    private Observer<BaseBean> uploadObserver = new Observer() {
        @Override
        public void onNext(Object o) {
            handleResult((BaseBean) o);
        }

        @Override
        public void onCompleted() {
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleFragmentV4Error(DriverJoinStepFive.this, DriverJoinStepFive.class.getSimpleName(), e, true);
        }

        void handleResult(BaseBean bean) {
            // 100 is the success code of the server
            if (bean.code == 100) {
                showLongToast("信息上传成功,请等待审核");
                activity.finish();
            } else {
                ErrorHandler.handleActivityBeanError(activity, DriverJoinStepFive.class.getSimpleName(), bean);
            }
        }
    };

    /**
     * EasyPermissions calls this again, with no click, after a request under code 9 ends with all
     * permissions granted; selectedIndex still holds the slot from the original click.
     */
    @AfterPermissionGranted(cameraRequestCode)
    private void showDialog() {
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            final ListDialog dialog = new ListDialog(getActivity(), new String[]{"拍照", "选择上传"});
            dialog.show();
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row id of 0 starts the camera; any other row opens the gallery picker.
                    if (id == 0) {
                        cameraImageUri = ImageUtils.takePhoto(DriverJoinStepFive.this);
                    } else {
                        ImageUtils.pickImage(DriverJoinStepFive.this);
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
        // Cancelled or failed results are ignored, leaving imagePaths and the shown picture
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // picked from the gallery
                case 16:
                    if (data.getData() != null) {
                        handleImageUri(data.getData());
                    }
                    break;

                // taken with the camera
                case 17:
                    handleImageUri(cameraImageUri);
                    break;
            }
        }
    }

    /**
     * The file path is resolved with getImagePath first, and getImagePathFromContent is used only
     * when that gives an empty result.
     */
    private void handleImageUri(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
        } else {
            showShortToast("保存文件失败，请重新拍照");
            return;
        }

        imagePaths[selectedIndex] = ImageUtils.getImagePath(uri);
        if (TextUtils.isEmpty(imagePaths[selectedIndex])) {
            imagePaths[selectedIndex] = ImageUtils.getImagePathFromContent(uri, getActivity());
        }

        if (!TextUtils.isEmpty(imagePaths[selectedIndex])) {
        } else {
            showLongToast("未找到文件请重试");
            return;
        }

        // Luban leaves files under the ignoreBy threshold (300, in kilobytes) uncompressed and
        // writes its output into FolderManager's image directory.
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
                        // selectedIndex is read when the callback fires, so the result goes to
                        // whichever slot is selected at that moment.
                        imagePaths[selectedIndex] = file.getAbsolutePath();
                        Glide.with(getActivity())
                                .load(imagePaths[selectedIndex])
                                .bitmapTransform(new RoundedCornersTransformation(getActivity(), 9, 0))
                                .crossFade()
                                .into(imageViews[selectedIndex]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the slot keeps the uncompressed path found above, and that
                        // original file is what uploadDocuments would send.
                        dismissProgressDialog();
                    }
                })
                .launch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied, and
        // the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showLongToast("权限拒绝，无法使用");
    }
}
