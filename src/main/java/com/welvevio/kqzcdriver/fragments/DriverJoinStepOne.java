/*
 * Collects the first step of a driver sign-up: avatar, service city, real name, ID number and
 * driver's licence date, then uploads them as one multipart request. The host activity must call
 * setActivity, setToken and setCities before the user acts, and may call showDriverInfo to
 * pre-fill earlier data. Clicks lead either to dialogs that write into the views and fields or to
 * submitDriverInfo, which validates and sends. The avatar comes from a camera-or-gallery choice,
 * then a crop, handled in onActivityResult. A success response hands control back to the
 * activity's next step.
 */
package com.welvevio.kqzcdriver.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.DriverJoinActivity;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverJoinData;
import com.welvevio.kqzcdriver.bean.OpenCity;
import com.welvevio.kqzcdriver.glide.CropCircleTransformation;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.FileUtil;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.ImageUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.views.ListDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DriverJoinStepOne extends com.welvevio.kqzcdriver.fragments.BaseFragmentForV4 implements TextWatcher, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.cityName)
    TextView cityName;
    @BindView(R.id.realName)
    EditText realName;
    @BindView(R.id.idNum)
    EditText idNum;
    @BindView(R.id.driverLicenseTime)
    TextView driverLicenseTime;
    @BindView(R.id.nextStep)
    Button nextStep;
    @BindView(R.id.driverAvatar)
    LinearLayout driverAvatar;

    /**
     * Host activity. It is the context for Glide, the city dialog and the date picker, receives
     * showStep(1) after a successful upload, and is null until setActivity is called.
     */
    private DriverJoinActivity activity;
    /**
     * Passed as the first argument of uploadProfile.
     */
    private String token;
    /**
     * Local file path of the cropped avatar, set only in the crop result branch; while it is
     * empty, no avatar part is sent.
     */
    private String avatarPath;
    private String licenseDate;
    /**
     * Must be set before showDriverInfo or a city click, since both iterate it without a null
     * check.
     */
    private ArrayList<OpenCity> cities;
    /**
     * Stays null until a city is chosen in the dialog or matched in showDriverInfo;
     * submitDriverInfo refuses to send while it is null.
     */
    private OpenCity selectedCity;
    private static final int PERMISSION_REQUEST_CODE = 0x02;
    /**
     * All three must be granted before the photo menu is shown.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * First holds the URI returned by takePhoto, then the URI returned by cropImage; the camera
     * (17) and crop (18) results read it instead of the Intent data.
     */
    private Uri imageUri;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCities(ArrayList<OpenCity> cities) {
        this.cities = cities;
    }

    /**
     * Only fields that have a value overwrite the views. The avatar skips both disk and memory
     * cache, so a new image stored at the same URL is fetched again.
     */
    public void showDriverInfo(DriverJoinData.DriverInfo driverInfo) {
        if (!TextUtils.isEmpty(driverInfo.avatar)) {
            Glide.with(activity).load(driverInfo.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .placeholder(R.mipmap.icon_driver)
                    .error(R.mipmap.icon_driver)
                    .bitmapTransform(new CropCircleTransformation(activity))
                    .into(avatar);
        }

        // The city is matched by id against the loaded list; if no entry matches, selectedCity
        // keeps its previous value.
        if (!TextUtils.isEmpty(driverInfo.city)) {
            for (OpenCity openCity : cities) {
                if (openCity.id.equals(driverInfo.city)) {
                    cityName.setText(openCity.name);
                    selectedCity = openCity;
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(driverInfo.idcard)) {
            idNum.setText(driverInfo.idcard);
        }

        // The date is epoch milliseconds, formatted with the same yyyy-MM-dd pattern that
        // submitDriverInfo parses, so a pre-filled value uploads unchanged.
        if (driverInfo.date > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            driverLicenseTime.setText(sdf.format(new Date(driverInfo.date)));
        }

        if (!TextUtils.isEmpty(driverInfo.name)) {
            realName.setText(driverInfo.name);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driverjoin_stepone, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound EditTexts already exist.
        addTextWatchers();
    }

    public void setActivity(DriverJoinActivity activity) {
        this.activity = activity;
    }

    private void addTextWatchers() {
        realName.addTextChangedListener(this);
        idNum.addTextChangedListener(this);
        // Next starts disabled until onTextChanged sees text in both fields.
        nextStep.setEnabled(false);
    }

    @OnClick({R.id.nextStep, R.id.driverAvatar,R.id.cityName,R.id.rlDriverLicense})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                submitDriverInfo();
                break;

            case R.id.driverAvatar:
                selectAvatar();
                break;

            case R.id.cityName:
                // The names array keeps the order of cities, so the dialog's which index selects
                // the matching OpenCity.
                String[] cityNames = new String[cities.size()];
                for (int i = 0; i < cities.size(); i++) {
                    cityNames[i] = cities.get(i).name;
                }

                // Index 0 is only pre-checked in the dialog; selectedCity changes only when a row
                // is clicked.
                DialogHelp.createSingleChoiceDialog(activity, "选择服务城市", cityNames,
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                selectedCity = cities.get(which);
                                cityName.setText(selectedCity.name);
                            }
                        }).show();
                break;
            case R.id.rlDriverLicense:
                showLicenseDatePicker();
                break;
        }
    }


    private void showLicenseDatePicker() {

        final Calendar calendar = Calendar.getInstance();
        // The date-set listener is null; the value is read from the picker in the positive button
        // handler instead.
        final DatePickerDialog dialog = new DatePickerDialog(activity, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Stops the user from picking a day after the server's current time.
        dialog.getDatePicker().setMaxDate(AppCacheManager.getInstance().getServerTime());

        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                // The month is zero-based and is padded to two digits, as is the day; for example,
                // month index 2 and day 5 give the suffix "-03-05".
                String dateStr = String.valueOf(datePicker.getYear()) + "-";

                dateStr += datePicker.getMonth() + 1 < 10
                        ? "0" + (datePicker.getMonth() + 1) + "-"
                        : (datePicker.getMonth() + 1) + "-";

                dateStr += datePicker.getDayOfMonth() < 10
                        ? "0" + datePicker.getDayOfMonth()
                        : datePicker.getDayOfMonth();

                driverLicenseTime.setText(dateStr);
                dialogInterface.dismiss();
            }
        });

        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void submitDriverInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Checks run in order, and only the first failing one shows a toast; the request is sent
        // only if all of them pass.
        TDevice.hideSoftKeyboard(getView());
        String name = realName.getText().toString().trim();
        String id = idNum.getText().toString().trim();
        licenseDate = driverLicenseTime.getText().toString();
        if (selectedCity == null) {
            showShortToast("请输入城市");
        } else if (TextUtils.isEmpty(name)) {
            showShortToast("请输入真实姓名");
        } else if (TextUtils.isEmpty(id) || id.length() < 18) {
            showShortToast("请正确输入身份证号");
        } else if (TextUtils.isEmpty(licenseDate)) {
            showShortToast("请选择获得驾驶证日期");
        } else {
            // Stays null when no avatar was chosen, and is passed that way to uploadProfile.
            MultipartBody.Part part = null;
            try {
                if (!TextUtils.isEmpty(avatarPath)) {
                    // The media type is built from the file extension, for example "image/jpg" for
                    // a .jpg path.
                    RequestBody requestBody = RequestBody.create(
                            MediaType.parse("image/" + FileUtil.getExtension(avatarPath)),
                            new File(avatarPath)
                    );
                    part = MultipartBody.Part.createFormData("avatar", avatarPath, requestBody);
                }

                // Cannot be cancelled; uploadObserver dismisses it when the request completes.
                showProgressDialog("正在上传司机信息...").setCancelable(false);
                // The licence text is parsed back to milliseconds and sent as a string. The
                // request runs on the IO scheduler and delivers to uploadObserver on the main
                // thread.
                subscription = Network.driverJoinApi()
                        .uploadProfile(token, name, id, selectedCity.id,
                                String.valueOf(sdf.parse(licenseDate).getTime()), part)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uploadObserver);

            } catch (ParseException e) {
                // If parsing fails, only the stack trace is printed and no request is made.
                e.printStackTrace();
            }
        }
    }

    /**
     * EasyPermissions calls this method again once all requested permissions are granted, so the
     * menu then opens without another tap.
     */
    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void selectAvatar() {
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            FolderManager.createAppFolder();
            FolderManager.createImageFolder();

            ListDialog dialog = new ListDialog(getActivity(), new String[]{"拍照", "选择上传"});
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 starts the camera and keeps the output URI; any other row opens the
                    // gallery.
                    if (id == 0) {
                        imageUri = ImageUtils.takePhoto(DriverJoinStepOne.this);
                    } else {
                        ImageUtils.pickImage(DriverJoinStepOne.this);
                    }
                }
            });
            dialog.show();
        } else {
            // The result returns through onRequestPermissionsResult, which hands it to
            // EasyPermissions.
            EasyPermissions.requestPermissions(this, "请求相机及存储权限",
                    PERMISSION_REQUEST_CODE, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //把申请权限的回调交由EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showLongToast("权限拒绝，无法使用");
    }

    /**
     * Receives the upload result on the main thread. onCompleted dismisses the progress dialog,
     * and errors go to ErrorHandler.
     */
    private Observer<BaseBean> uploadObserver = new Observer<BaseBean>() {
        @Override
        public void onCompleted() {
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleFragmentV4Error(DriverJoinStepOne.this, DriverJoinStepOne.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean baseBean) {
            // Only code 100 counts as success and advances the activity to step 1; any other code
            // goes to the bean error handler.
            if (baseBean.code == 100) {
                showShortToast("司机信息上传成功");
                activity.showStep(1);
            } else {
                ErrorHandler.handleActivityBeanError(activity, DriverJoinStepOne.class.getSimpleName(), baseBean);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only name and ID are checked here; city and date are checked on submit.
        if (realName.length() > 0 && idNum.length() > 0) {
            nextStep.setEnabled(true);
            nextStep.setTextColor(getResources().getColor(R.color.color_734d0a));
        } else {
            nextStep.setEnabled(false);
            nextStep.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving avatarPath and imageUri unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            // image picked from the gallery
            case 16:
                if (data.getData() != null) {
                    // The gallery URI is cropped to 200×200, and the crop's output URI is stored
                    // for request code 18.
                    imageUri = ImageUtils.cropImage(this, data.getData(), 200, 200);
                }
                break;

            // photo taken with the camera
            case 17:
                // The camera writes to the URI kept from takePhoto, so an empty one means there is
                // no file to crop.
                if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
                    showShortToast("保存文件失败，请重新拍照");
                } else {
                    imageUri = ImageUtils.cropImage(this, imageUri, 200, 200);
                }
                break;

            // cropped image
            case 18:
                if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
                    showShortToast("保存文件失败，请重新拍照");
                } else {
                    // The direct path lookup comes first; the content-resolver query is the
                    // fallback when that yields nothing.
                    avatarPath = ImageUtils.getPathFromUri(imageUri);
                    if (TextUtils.isEmpty(avatarPath)) {
                        avatarPath = ImageUtils.queryPathFromUri(imageUri, getActivity());
                    }
                    if (!TextUtils.isEmpty(avatarPath)) {
                        Glide.with(this)
                                .load(avatarPath)
                                .bitmapTransform(new CropCircleTransformation(activity))
                                .placeholder(R.mipmap.icon_driver)
                                .into(avatar);
                    } else {
                        showLongToast("未找到文件请重试");
                    }
                }
                break;

        }
    }
}
