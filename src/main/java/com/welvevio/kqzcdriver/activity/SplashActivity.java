/*
 * Splash screen that does login-dependent setup and fetches a start ad, then moves on to
 * MainActivity when logged in or LoginActivity otherwise. There are two routes onward. If
 * permissions are missing and the user is logged in, navigation waits until getPermission finds
 * every permission granted. Otherwise a background thread waits three seconds and then navigates
 * on the UI thread. Tapping the ad image opens HtmlActivity and holds navigation through adOpened,
 * and if that page returns OK after the wait has ended, onActivityResult navigates instead.
 * timerDone is written by both the timer thread and onDestroy, and it stops the timer.
 */
package com.welvevio.kqzcdriver.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.SplashAdBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.AudioPlayManager;
import com.welvevio.kqzcdriver.manage.DeviceIdManager;
import com.welvevio.kqzcdriver.manage.LogManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.SystemUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_AD_ACTION = 1;
    private static final int REQUEST_PERMISSION = 2;
    private ImageView logoImage;

    /**
     * The same set is checked in reload and in getPermission; a missing one sends a logged-in user
     * down the permission route.
     */
    private String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private boolean adOpened = false;
    private boolean timeUp = false;
    /**
     * volatile because the timer thread reads it while onDestroy and the thread itself write it.
     */
    private volatile boolean timerDone = false;
    private SplashAdBean splashAd;
    /**
     * True only on the permission route, where getPermission, not the timer, must navigate once
     * everything is granted.
     */
    private boolean needsNavigation = false;
    /**
     * Set when the user is sent to system settings, so that onResume checks permissions again on
     * return.
     */
    private boolean returnedFromSettings = false;

    /**
     * Results arrive on the main thread, so splashAd and logoImage are touched only there. A
     * failed ad request goes to ErrorHandler and navigation is not affected.
     */
    private Observer<List<SplashAdBean>> splashAdObserver = new Observer<List<SplashAdBean>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(SplashActivity.this, SplashActivity.class.getSimpleName(), e, false);
       }

        @Override
        public void onNext(List<SplashAdBean> splashAdBeans) {
            showSplashAd(splashAdBeans);
        }

        private void showSplashAd(List<SplashAdBean> ads) {
            // Only the first ad of a non-empty list is used. Without an image the default logo
            // stays, yet splashAd is still set, so its action can still be tapped.
            if (null != ads && ads.size() > 0) {
                splashAd = ads.get(0);
                if (!TextUtils.isEmpty(splashAd.image)) {
                    Glide.with(SplashActivity.this).load(splashAd.image).into(logoImage);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        logoImage = (ImageView) findViewById(R.id.imageViewLogo);
        logoImage.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Cleared after the base preInit, so this screen starts with active false whatever the
        // base class set.
        active = false;
    }


    @Override
    protected void reload() {

        AudioPlayManager.getInstance(MyApplication.getAppContext());
        // Every other open activity is closed first, so the splash ends up alone before it
        // navigates onward.
        AppCacheManager.getInstance().finishAllActivitiesExceptSplash();

        // Saved settings, debug mode and log upload depend on a user id, so they run only for a
        // logged-in user.
        if (UserManager.getInstance().isLoggedIn()) {
            UserSetDataManager.getInstance().loadSettings();
            LogManager.getInstance().updateDebugMode(UserManager.getInstance().getUid());
            LogManager.getInstance().uploadLogs();
        }

        // Kept in subscription so the base activity can manage it. The server time goes along with
        // the ad request.
        subscription = Network.generalApi()
                .getStartAds(AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(splashAdObserver);

        // Both conditions must hold. A user who is not logged in takes the timer route even
        // without permissions, and permissions are then not requested here.
        if (!EasyPermissions.hasPermissions(SplashActivity.this, permissions)
                && UserManager.getInstance().isLoggedIn()) {
            needsNavigation = true;
            getPermission();
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The loop body runs at most once. After the 3-second sleep, it breaks if
                    // onDestroy has set timerDone, and otherwise it posts navigation and sets
                    // timerDone itself.
                    while (!timerDone) {
                        try {
                            Thread.sleep(3 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (timerDone) {
                            break;
                        }
                        // timeUp and adOpened are only read and written on the UI thread. timeUp
                        // is set before adOpened is checked, so an ad page that returns later
                        // knows the wait is over.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                timeUp = true;
                                if (adOpened) {
                                    return;
                                }
                                // finish comes before the next screen starts. This navigation
                                // matches the one in onActivityResult and should stay in step with
                                // it.
                                finish();
                                if (UserManager.getInstance().isLoggedIn()) {
                                    startActivity(new Intent(SplashActivity.this,
                                            MainActivity.class));
                                } else {
                                   LoginActivity.start(SplashActivity.this);

                                }
                            }
                        });
                        timerDone = true;
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset first so that a later resume does not ask again. getPermission then
        // either requests the still-missing permissions or, if all are granted, goes on.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            getPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops a sleeping timer from navigating away after the screen has gone. The check
        // right after the sleep reads it.
        timerDone = true;
    }

    @Override
    public void onBackPressed() {
        // 禁用返回按钮
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewLogo:
                // A tap does nothing until an ad with a non-empty action value has loaded.
                // adOpened then makes the timer's runnable return without navigating.
                if (null != splashAd && null != splashAd.action
                        && !TextUtils.isEmpty(splashAd.action.value)) {
                    adOpened = true;
                    startActivityForResult(new Intent(this, HtmlActivity.class)
                            .putExtra("url", splashAd.action.value), REQUEST_AD_ACTION);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the ad page is handled; any other result code leaves adOpened as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AD_ACTION:
                    // If the 3-second wait ended while the ad was open, nothing else will
                    // navigate, so it happens here. If not, clearing adOpened lets the pending
                    // timer navigate.
                    if (timeUp) {
                        finish();
                        if (UserManager.getInstance().isLoggedIn()) {
                            startActivity(new Intent(this, MainActivity.class));
                        } else {
                            LoginActivity.start(this);

                        }
                    } else {
                        adOpened = false;
                    }
                    break;
            }
        }
    }

    /**
     * EasyPermissions calls this method again by itself once every permission under
     * REQUEST_PERMISSION has been granted, which is what finishes the permission route.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION)
    private void getPermission() {
        if (!EasyPermissions.hasPermissions(SplashActivity.this, permissions)) {
            EasyPermissions.requestPermissions(SplashActivity.this, "请求获取相关权限", REQUEST_PERMISSION, permissions);
        } else {
            // Device info is joined as brand;model;network type;version name and cached together
            // with the resolved device id. This runs each time permissions are found granted.
            String clientInfo = SystemUtils.getDeviceBrand() + ";" + SystemUtils.getDeviceModel() + ";"
                    + SystemUtils.getNetworkType(this) + ";" + TDevice.getVersionName();
            DeviceIdManager.getInstance().resolveDeviceId();

            AppCacheManager.getInstance().setClientInfo(clientInfo);
            // On the timer route needsNavigation is false, so this only records device info and
            // leaves navigation to the timer.
            if (needsNavigation) {

                if (UserManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    // 跳转至登陆页
                    LoginActivity.start(SplashActivity.this);

                }
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied, or re-runs getPermission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a logged-in user sees this prompt. For others, a denial leaves the screen as it is.
        if (UserManager.getInstance().isLoggedIn()) {
            DialogHelp.createMessageDialog(SplashActivity.this, "请开启需要的所有权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 打开设置
                    startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                    // Set after the settings screen is launched, so the next onResume re-runs
                    // getPermission.
                    returnedFromSettings = true;
                }
            }).show();
        }
    }
}
