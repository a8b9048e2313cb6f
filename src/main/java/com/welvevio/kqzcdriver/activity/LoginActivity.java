/*
 * Driver login screen: the driver enters a phone number and the last four characters of a plate,
 * may request an SMS verification code, and then submits. On success the login info is saved and
 * MainActivity replaces this screen. Both network calls run on the io scheduler and deliver to the
 * main thread through two observer fields, which hide the wait dialog on completion and pass
 * non-success codes to ErrorHandler. The verifyCode field links the two calls: the code request
 * stores its result, and login sends that code_id with the typed digits. Login and the native join
 * form both require the full permission set, which is requested through EasyPermissions.
 */
package com.welvevio.kqzcdriver.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.ErrorInfoBean;
import com.welvevio.kqzcdriver.bean.LoginInfo;
import com.welvevio.kqzcdriver.bean.VerifyCode;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.DeviceIdManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.utils.SystemUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the EasyPermissions callbacks so that onRequestPermissionsResult can forward results
 * here; of these callbacks, only a denial produces visible feedback.
 */
public class LoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_carNo)
    EditText etCarNo;
    @BindView(R.id.getCheckCode)
    TextView getCheckCode;
    @BindView(R.id.et_CheckCode)
    EditText etCheckCode;
    @BindView(R.id.checkCodeView)
    View checkCodeView;
    /**
     * Shared by all instances. start sets it and onDestroy clears it, so a second start call
     * while a login screen exists does nothing.
     */
    public static boolean isLaunching = false;

    /**
     * Holds the result of the last successful code request. It stays null until one succeeds, and
     * while it is null login sends a null code id.
     */
    private VerifyCode verifyCode;
    private static final int REQUEST_PERMISSION_CODE = 10;
    /**
     * Every one of these must be granted before login proceeds or the native join form opens. The
     * same array is passed to the permission request.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};
    /**
     * Seconds left in the resend countdown. The worker thread decrements it, and the UI thread
     * resets it to 60 when it runs out.
     */
    private int countdownSeconds = 60;
    /**
     * Volatile because the countdown thread polls it while onDestroy writes it on the main thread.
     * Once it is true the loop exits.
     */
    private volatile boolean isCountdownStopped = false;

    /**
     * 启动Activity，已在启动中则忽略
     */
    public static synchronized void start(Context context) {
        // The check and the set happen inside the class-level lock, so two near-simultaneous
        // callers cannot both start the activity.
        if (!isLaunching) {
            isLaunching = true;
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    protected void preInit() {
        super.preInit();
        active = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initTitle() {
        hideBackButton();
        setTitleText("登录");
    }

    @Override
    protected void initViews() {
        // A chat session left from an earlier login is signed out when the views are built. The
        // callbacks are empty, so the outcome is neither waited for nor reported.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, new com.hyphenate.helpdesk.callback.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Two filters are chained: the first upper-cases the input and strips everything except
        // A-Z and 0-9, and the second caps the field at four characters.
        etCarNo.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Starts as the whole source text. It is replaced by the upper-cased start..end
                // slice only when that slice contains a lowercase letter.
                String lowerString = source.toString();
                for (int i = start; i < end; i++) {
                    if (Character.isLowerCase(source.charAt(i))) {//判断是否是小写字母
                        char[] output = new char[end - start];//新建一个char数组，长度是要过滤的长度
                        TextUtils.getChars(source, start, end, output, 0);
                        lowerString = new String(output).toUpperCase();
                    }
                }
                if (!TextUtils.isEmpty(lowerString)) {
                    // Example: pasting "ab-1" becomes "AB-1" and then "AB1", and the length filter
                    // that follows keeps the field to four characters.
                    lowerString = lowerString.replaceAll("[^A-Z0-9]", "");//只保留大写字母和数字
                } else {
                    lowerString = "";
                }
                return lowerString;
            }
        }, new InputFilter.LengthFilter(4)});
    }

    @Override
    protected void reload() {
        // Clears the cached order state and the auto-accept setting before logging the user out,
        // so nothing from the previous session survives. It then re-runs the permission step,
        // which also starts the socket service.
        MyApplication.orderState = 0;
        MyApplication.orderId = "";
        UserSetDataManager.getInstance().setAutoAccept(false, 1, false);
        UserManager.getInstance().logout();
        getPermission();
    }

    @OnClick({R.id.getCheckCode, R.id.btn_login, R.id.tv_loginProtocol, R.id.tv_loginNo, R.id.tv_loginJoin, R.id.tv_loginGuide})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getCheckCode://获取验证码
                sendVerifyCode();
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.tv_loginProtocol://使用协议
                // The page opens only when global data is available; otherwise the tap does
                // nothing.
                if (AppCacheManager.getInstance().getGlobalData(true) != null)
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).use_page));
                break;
            case R.id.tv_loginNo://手机号码不可用
                // Confirming the dialog dismisses it and dials the number from R.string.phoneNum.
                DialogHelp.createConfirmCancelDialog(this, "1.输入信息确认无误<br/>2.如更换手机，请拨打客服电话<br/>&nbsp;&nbsp;&nbsp;&nbsp;"
                        + getString(R.string.phoneNum), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TDevice.callPhone(LoginActivity.this, getString(R.string.phoneNum));
                    }
                }).show();
                break;
            case R.id.tv_loginJoin://加入车队
                // A configured join page takes precedence. Without one, the native registration
                // form opens only once all permissions are held; otherwise the tap just triggers
                // the permission request.
                if (AppCacheManager.getInstance().getGlobalData(true) != null && !TextUtils.isEmpty(AppCacheManager.getInstance().getGlobalData(false).join_driver_page)) {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).join_driver_page));
                } else {
                    if (!EasyPermissions.hasPermissions(this, permissions)) {
                        getPermission();
                    } else {
                        startActivity(new Intent(this, DriverJoinRegisterActivity.class));
                    }
                }
                break;
            case R.id.tv_loginGuide://指导方案
                if (AppCacheManager.getInstance().getGlobalData(true) != null)
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().getGlobalData(false).zdf_page));
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        TDevice.hideSoftKeyboard(getWindow().getDecorView());
        // Missing permissions end the attempt after a request is started, so the driver must tap
        // login again once the permissions are granted.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            getPermission();
            return;
        }
        String phone = etPhone.getText().toString().trim();
        String carNo = etCarNo.getText().toString().trim();

        // Validation runs in the order phone, plate, code, and stops at the first failure with a
        // toast.
        if (!StringUtils.isPhoneNum(phone)) {
            showShortToast("请正确输入手机号");
            return;
        }
        if (!StringUtils.isCarNo(carNo)) {
            showShortToast("请正确输入车牌号后四位");
            return;
        }
        String verifyCodeStr = etCheckCode.getText().toString().trim();
        // Without a prior successful code request the id is null, but the typed text is still
        // sent.
        String verifyCodeId = verifyCode == null ? null : verifyCode.code_id;

        // The code is required only once the code row has been shown, which sendVerifyCode does.
        // From then on exactly six characters are needed.
        if (checkCodeView.getVisibility() == View.VISIBLE && verifyCodeStr.length() != 6) {
            showShortToast("请正确输入验证码");
            return;
        }
        // The driver cannot dismiss this dialog while the request is in flight.
        showWaitDialog("正在登录...").setCancelable(false);
        // The subscription is stored in the inherited field, overwriting any previous reference.
        // Results reach loginObserver on the main thread.
        subscription = Network.userApi()
                .login(phone, "Driver", SystemUtils.getDeviceId(this), carNo, verifyCodeId, verifyCodeStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The code row is revealed before the phone check, so even a rejected phone number makes
        // login demand a six-character code afterwards.
        checkCodeView.setVisibility(View.VISIBLE);
        String phone = etPhone.getText().toString().trim();

        TDevice.hideSoftKeyboard(getWindow().getDecorView());
        if (!StringUtils.isPhoneNum(phone)) {
            showShortToast("手机号码不合法");
            return;
        }
        showWaitDialog("正在获取验证码....").setCanceledOnTouchOutside(false);
        // Requests the code with the purpose "Reset". The reply goes to verifyCodeObserver, whose
        // success path starts the countdown.
        subscription = Network.verifyCodeApi()
                .requestCaptcha(phone, "Reset")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(verifyCodeObserver);
    }

    /**
     * 登录结果监听器
     */
    private Observer<BaseBean<LoginInfo, Void>> loginObserver = new Observer<BaseBean<LoginInfo, Void>>() {
        @Override
        public void onCompleted() {
            //完成操作
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(LoginActivity.this, LoginActivity.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean<LoginInfo, Void> baseBean) {
            handleLoginResult(baseBean);
        }

        public void handleLoginResult(BaseBean<LoginInfo, Void> baseBean) {
            // Code 100 means success. Code 104 carries an err value that selects the toast. Any
            // other code goes to the generic bean handler.
            if (baseBean.code == 100) {
                // The phone number is taken from the input field and attached to the login info
                // before it is saved.
                baseBean.data.phone = LoginActivity.this.etPhone.getText().toString().trim();
                UserManager.getInstance().saveLoginInfo(baseBean.data);
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing after starting MainActivity removes this screen from the back stack.
                // The settings load after that.
                LoginActivity.this.finish();
                UserSetDataManager.getInstance().loadSettings();
            } else if (baseBean.code == 104) {
                switch (baseBean.err) {
                    case 9000:
                    case 9001:
                        showLongToast("登录出错，请稍后重试");
                        break;
                    case 9003:
                        showLongToast("手机号出错，请重新输入手机号");
                        break;
                    case 9004:
                    case 9005:
                        showLongToast("验证码错误");
                        break;
                    case 9006:
                    case 9007:
                        showLongToast("登录出错，请联系客服");
                        break;
                    case 9008:
                        showLongToast("用户尚未注册完成");
                        break;
                    case 9009:
                        showLongToast("司机加盟未通过，请重新上传资料");
                        break;
                    case 9010:
                        showLongToast("请输入验证码后登录");
                        // Besides showing the toast, this case sends a code request straight away
                        // for the current phone number, which also reveals the code row.
                        sendVerifyCode();
                        break;
                    case 9011:
                        showLongToast("该手机号暂未注册");
                        break;
                    case 9012:
                        showLongToast("车牌号错误，请重新输入");
                        break;
                    default:
                        if (!TextUtils.isEmpty(baseBean.msg)) {
                            showLongToast(baseBean.msg);
                        }
                }
                //远程记录日志
                MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), "LoginActivity", "", new Gson().toJson(baseBean)));
            } else {
                ErrorHandler.handleActivityBeanError(LoginActivity.this, LoginActivity.class.getSimpleName(), baseBean);
            }
        }
    };

    /**
     * 验证码结果监听器
     */
    private Observer<BaseBean<VerifyCode, Void>> verifyCodeObserver = new Observer<BaseBean<VerifyCode, Void>>() {
        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(LoginActivity.this, DriverJoinRegisterActivity.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean<VerifyCode, Void> baseBean) {
            handleLoginResult(baseBean);
        }

        public void handleLoginResult(BaseBean<VerifyCode, Void> baseBean) {
            if (baseBean.code == 100) {
                // On success the phone and plate fields and the send button are locked. Only the
                // countdown re-enables the button; the two fields stay disabled.
                startCountdown();
                //禁用相关输入
                etPhone.setEnabled(false);
                etCarNo.setEnabled(false);
                getCheckCode.setEnabled(false);
                getCheckCode.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));

                // Stored for login, which sends its code_id.
                verifyCode = baseBean.data;
                TDevice.showSoftKeyboard(etCheckCode);
            } else {
                ErrorHandler.handleActivityBeanError(LoginActivity.this, DriverJoinRegisterActivity.class.getSimpleName(), baseBean);
            }
        }
    };

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // A worker thread ticks once a second. Label changes are posted through runOnUiThread
        // because views may only be touched on the main thread.
        new Thread() {
            public void run() {
                while (!isCountdownStopped) {
                    // This is a post-decrement. Starting at 60, the check passes and the label
                    // shows 59, and so on down to a label of 1. On the next pass the value is 1,
                    // so the else branch runs about 59 seconds in and resets the counter, by then
                    // 0, to 60.
                    if (1 != countdownSeconds--) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCheckCode.setText("重新发送(" + countdownSeconds + ")");
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countdownSeconds = 60;
                                getCheckCode.setEnabled(true);
                                getCheckCode.setText("获取验证码");
                                getCheckCode.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_734d0a));
                            }
                        });
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * EasyPermissions calls this method again once the REQUEST_PERMISSION_CODE request is fully
     * granted. The else branch therefore runs either immediately or after the user grants
     * everything.
     */
    @AfterPermissionGranted(value = REQUEST_PERMISSION_CODE)
    private void getPermission() {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "请求获取相关权限", REQUEST_PERMISSION_CODE, permissions);
        } else {
            // Client info is the system version, model, device id and device info joined by
            // semicolons. It is cached before the socket service starts.
            String systemInfoTemp = SystemUtils.getSystemVersion() + ";" + SystemUtils.getSystemModel() + ";" + SystemUtils.getDeviceId(LoginActivity.this) + ";" + TDevice.getDeviceInfo();
            DeviceIdManager.getInstance().resolveDeviceId();
            AppCacheManager.getInstance().setClientInfo(systemInfoTemp);
            startService(MyApplication.getInstance().getSocketIntent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied
        // and re-invoke the annotated getPermission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial only shows a toast. Login and the join form request the permissions again on
        // the next tap.
        Toast.makeText(this, "权限拒绝,影响正常使用,请去打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super, so start can open a new login screen once this one is gone.
        isLaunching = false;
        // Ends the countdown thread at its next loop check, so it stops posting label updates to
        // this screen.
        isCountdownStopped = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // App resources are released before the default back handling runs.
        MyApplication.getInstance().releaseResources();
        super.onBackPressed();
    }
}
