/*
 * Runs the first step of driver sign-up. The user types a phone number, requests an SMS code and
 * taps join, and on success the screen opens RegisterInputActivity pre-filled from the server's
 * reply, then closes. Shared state links the steps. verifyCode comes from the captcha reply and
 * its code_id goes into the join request. openCities must be loaded before joining and is passed
 * to the next screen. countdownSeconds is stepped by a background thread while the resend button
 * stays disabled. Every network result arrives through an RxJava Observer field on the main
 * thread.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverJoinRegisterBean;
import com.welvevio.kqzcdriver.bean.DriverRegiInfo;
import com.welvevio.kqzcdriver.bean.InsuranceInfo;
import com.welvevio.kqzcdriver.bean.OpenCity;
import com.welvevio.kqzcdriver.bean.UploadImage;
import com.welvevio.kqzcdriver.bean.VerifyCode;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DriverJoinRegisterActivity extends BaseActivity implements TextWatcher {
    public static final String DRIVER_ID = "driver_id";
    @BindView(R.id.phoneNum)
    EditText phoneNum;
    @BindView(R.id.codeNum)
    EditText checkCode;
    @BindView(R.id.getCheckCode)
    TextView getCheckCode;
    @BindView(R.id.join)
    Button join;

    /**
     * Assigned only by handleOpenCitiesResult, and only for a non-empty list. It stays null until
     * cities load, and submitJoin holds back the join request while it is null.
     */
    private ArrayList<OpenCity> openCities;

    /**
     * Null until a captcha request succeeds, so submitJoin refuses to join before the user has
     * fetched a code; its code_id is sent with the join request.
     */
    private VerifyCode verifyCode;



    /**
     * Written by the countdown thread and read and reset by UI-thread runnables; it goes back to
     * 60 only when a countdown finishes.
     */
    private int countdownSeconds = 60;

    /**
     * Volatile so the countdown thread sees the flag set in onDestroy on its next loop check and
     * stops.
     */
    private volatile boolean destroyed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driverjoin_register;
    }

    @Override
    protected void initViews() {
        phoneNum.addTextChangedListener(this);
        checkCode.addTextChangedListener(this);
        // Starts disabled because both fields are empty; onTextChanged enables it once each has
        // text.
        join.setEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initTitle() {
        showBackButton();
        setTitleText("加入示例");
    }

    @Override
    protected void reload() {
        // Uses the same observer as the city load in submitJoin, but shows no wait dialog here.
        Network.generalApi().getCities(AppCacheManager.getInstance().getServerTime()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(openCitiesObserver);
    }

    /**
     * Makes the first city-load error silent and reports later ones. For example, if the first
     * request fails, nothing is shown and the flag turns false; a second failure goes to
     * ErrorHandler.
     */
    private boolean firstCityLoad = true;
    private Observer<ArrayList<OpenCity>> openCitiesObserver=new Observer<ArrayList<OpenCity>>() {

        @Override
        public void onNext(ArrayList<OpenCity> openCities) {
            handleOpenCitiesResult(openCities);
        }

        @Override
        public void onCompleted() {
            // Closes the dialog opened by submitJoin's city load; on the path through reload no
            // dialog was shown.
            hideWaitDialog();
            if (firstCityLoad){
                firstCityLoad=false;

            }
        }

        @Override
        public void onError(Throwable e) {
            if (!firstCityLoad){
                ErrorHandler.handleActivityError(DriverJoinRegisterActivity.this,DriverJoinRegisterActivity.class.getSimpleName(),e,true);
            }else{
                firstCityLoad=false;
            }
        }

        private void handleOpenCitiesResult(ArrayList<OpenCity> cities) {
            // A null or empty list leaves the previous value untouched.
            if (cities != null && cities.size() > 0) {
                DriverJoinRegisterActivity.this.openCities = cities;
            }
        }
    };

    private Observer<BaseBean<VerifyCode, Void>> checkCodeObserver = new Observer<BaseBean<VerifyCode, Void>>() {

        @Override
        public void onNext(BaseBean<VerifyCode, Void> result) {
            handleCheckCodeResult(result);
        }

        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(DriverJoinRegisterActivity.this,DriverJoinRegisterActivity.class.getSimpleName(),e,true);
        }

        private void handleCheckCodeResult(BaseBean<VerifyCode, Void> result) {
            // Code 100 is treated as success by every handler in this class; any other code goes
            // to handleActivityBeanError.
            if (result.code == 100) {
                startCountdown();
                // Keeps another code from being requested during the countdown; the countdown
                // thread enables the button again when it ends.
                getCheckCode.setEnabled(false);
                verifyCode = result.data;
            } else {
                ErrorHandler.handleActivityBeanError(DriverJoinRegisterActivity.this,DriverJoinRegisterActivity.class.getSimpleName(),result);
            }
        }
    };

    @OnClick({R.id.getCheckCode, R.id.join})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getCheckCode:
                requestVerifyCode();
                break;
            case R.id.join:
                submitJoin();
                break;
        }
    }

    @Override
    protected void preInit() {
        super.preInit();
        active=false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both EditTexts share this watcher, so the state always reflects both fields, whichever
        // one changed.
        if (phoneNum.length() > 0 && checkCode.length() > 0) {
            join.setEnabled(true);
            join.setTextColor(getResources().getColor(R.color.color_734d0a));
        } else {
            join.setEnabled(false);
            join.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown thread may still be sleeping for up to a second before it sees this flag
        // and exits.
        destroyed=true;
    }

    /**
     * Ticks once a second on a plain thread and posts each view update through runOnUiThread. The
     * trace runs like this: 60 is compared and becomes 59, which is shown; this repeats down to 1.
     * The next check sees 1, so the value drops to 0 and the reset branch runs, giving 59 visible
     * ticks.
     */
    private void startCountdown() {
        new Thread() {
            @Override
            public void run() {
                while (!destroyed) {
                    // Post-decrement: the compare uses the value before it drops by one, so the
                    // reset branch runs when the value compared is 1.
                    if (1 != countdownSeconds--) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // countdownSeconds is read when this runnable runs on the UI
                                // thread, not when it is posted.
                                getCheckCode.setText("重新发送(" + countdownSeconds + ")");
                            }
                        });


                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Restores the start value so the next successful captcha request
                                // counts down from 60 again.
                                countdownSeconds=60;
                                getCheckCode.setEnabled(true);
                                getCheckCode.setText("获取验证码");
                            }
                        });
                        break;
                    }

                }
            }
        }.start();

    }

    private void requestVerifyCode() {
        String phone = phoneNum.getText().toString().trim();
        // Hides the keyboard before validating, so it closes even when the number is rejected.
        TDevice.hideSoftKeyboard(getWindow().getDecorView());
        if (!StringUtils.isPhoneNum(phone)) {
            showShortToast("手机号码不合法");
        } else {
            // Touching outside cannot close the dialog; checkCodeObserver closes it in
            // onCompleted.
            showWaitDialog("正在获取验证码....").setCanceledOnTouchOutside(false);
            subscription = Network.otherServerApi().requestCaptcha(phone, "PscDriverJoin").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(checkCodeObserver);
        }
    }

    private Observer<BaseBean<DriverJoinRegisterBean, Void>> joinObserver = new Observer<BaseBean<DriverJoinRegisterBean, Void>>() {

        @Override
        public void onNext(BaseBean<DriverJoinRegisterBean, Void> result) {
            handleJoinResult(result);
        }

        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(DriverJoinRegisterActivity.this,DriverJoinRegisterActivity.class.getSimpleName(),e,true);
        }

        private void handleJoinResult(BaseBean<DriverJoinRegisterBean, Void> result) {
            if (result.code == 100) {
                // A success code with an empty driver id counts as a failure, and the user stays
                // on this screen to retry.
                if (TextUtils.isEmpty(result.data.id)) {
                    showShortToast("加入异常，请重试");
                } else {
                    // Finishing after the start means Back from the next screen does not return
                    // here.
                    RegisterInputActivity.start(DriverJoinRegisterActivity.this, openCities, buildRegiInfo(result.data));
                    finish();
                }
            } else {
                ErrorHandler.handleActivityBeanError(DriverJoinRegisterActivity.this,DriverJoinRegisterActivity.class.getSimpleName(),result);
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure. The order is: phone format, then
     * a six-character code, then whether a code was requested, then whether cities are loaded.
     * Only when all pass is the join request sent.
     */
    private void submitJoin() {
        TDevice.hideSoftKeyboard(getWindow().getDecorView());
        String phone = phoneNum.getText().toString().trim();
        if (!StringUtils.isPhoneNum(phone)) {
            showShortToast("手机号码不合法");
        } else {
            String code = checkCode.getText().toString().trim();
            // Length is measured after trimming: " 123456 " passes, "12345" is rejected.
            if (TextUtils.isEmpty(code) || code.length() != 6) {
                showShortToast("验证码不合法");
            }else {
                if (verifyCode == null) {
                    showShortToast("请获取验证码");
                } else {
                    // With cities not yet loaded, this tap only fetches them and does not join.
                    // The user must tap join again after the list arrives.
                    if (openCities == null) {
                        showWaitDialog("正在加载开通城市数据....").setCancelable(false);
                        subscription=Network.generalApi().getCities(AppCacheManager.getInstance().getServerTime()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(openCitiesObserver);
                    } else {
                        if (openCities.size() == 0) {
                            showLongToast("暂无开通城市,敬请关注");
                        } else {
                            showWaitDialog("正在加入...").setCancelable(false);
                            // The typed code travels together with the code_id from the earlier
                            // captcha reply.
                            subscription = Network.otherServerApi().registerDriverByMobile(phone, code, verifyCode.code_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(joinObserver);
                        }
                    }
                }
            }

        }
    }

    /**
     * Copies the join reply into a DriverRegiInfo for the next screen. Every image pair becomes an
     * UploadImage only when its url field is non-empty, with uri taken from the companion field.
     * Otherwise that member keeps whatever DriverRegiInfo's constructor leaves.
     */
    private DriverRegiInfo buildRegiInfo(DriverJoinRegisterBean info) {
        DriverRegiInfo result = new DriverRegiInfo();
        result.driverId=info.id;
        // Without vehicle or insurance data, prefer a locally cached draft of the registration
        if (TextUtils.isEmpty(info.vin) && TextUtils.isEmpty(info.rinsno)) {
            // The cache key is the driver id. The cached draft wins only when it carries a
            // non-empty driverId; otherwise the code builds the object from the reply.
            DriverRegiInfo cached = CacheManager.getInstance().getObject(info.id, DriverRegiInfo.class);
            if (cached != null && !TextUtils.isEmpty(cached.driverId)) {
                return cached;
            }
        }

        if(!TextUtils.isEmpty(info.avatar_url)) {
            result.tx = new UploadImage();
            result.tx.url = info.avatar_url;
            result.tx.uri = info.avatar;
        }

        result.name=info.name;
        result.id=info.idno;
        // The first city whose id equals info.city is used, and the city stays unset when none
        // matches. openCities is non-null here because the join request is sent only after cities
        // loaded.
        for (OpenCity openCity : openCities) {
            if (openCity.id.equals(info.city)) {
                result.city=openCity;
                break;
            }
        }

        result.jszDate=info.dcdate;

        if(!TextUtils.isEmpty(info.idca_url)) {
            result.sfz_zm = new UploadImage();
            result.sfz_zm.url = info.idca_url;
            result.sfz_zm.uri = info.idca;
        }

        if(!TextUtils.isEmpty(info.idcb_url)) {
            result.sfz_fm = new UploadImage();
            result.sfz_fm.url = info.idcb_url;
            result.sfz_fm.uri = info.idcb;
        }

        if(!TextUtils.isEmpty(info.dca_url)) {
            result.jsz_zb = new UploadImage();
            result.jsz_zb.url = info.dca_url;
            result.jsz_zb.uri = info.dca;
        }


        if(!TextUtils.isEmpty(info.dcb_url)) {
            result.jsz_fb = new UploadImage();
            result.jsz_fb.url = info.dcb_url;
            result.jsz_fb.uri = info.dcb;
        }


        result.car_type=info.cbrand;
        result.car_style=info.ctype;
        result.car_color=info.ccolor;
        result.car_id=info.cno;

        result.vin=info.vin;

        result.fdj_id=info.vno;
        result.car_time=info.cdate;


        if(!TextUtils.isEmpty(info.cca_url)) {
            result.xsz_zb = new UploadImage();
            result.xsz_zb.url = info.cca_url;
            result.xsz_zb.uri = info.cca;
        }
        if(!TextUtils.isEmpty(info.ccb_url)) {
            result.xsz_fb = new UploadImage();
            result.xsz_fb.url = info.ccb_url;
            result.xsz_fb.uri = info.ccb;
        }

        if(!TextUtils.isEmpty(info.photo_url)) {
            result.rchy = new UploadImage();
            result.rchy.url = info.photo_url;
            result.rchy.uri = info.photo;
        }


        result.wycyszid=info.nctno;
        result.wycysz_start_date=info.nctdate;
        result.wycysz_valid_date=info.nctexpire;

        if(!TextUtils.isEmpty(info.nct_url)) {
            result.wycysz = new UploadImage();
            result.wycysz.url = info.nct_url;
            result.wycysz.uri = info.nct;
        }

        result.wycjszid=info.ncdno;
        result.wycjsz_start_date=info.ncddate;
        result.wycjsz_valid_date=info.ncdexpire;

        if(!TextUtils.isEmpty(info.ncd_url)) {
            result.wycjsz = new UploadImage();
            result.wycjsz.url = info.ncd_url;
            result.wycjsz.uri = info.ncd;
        }

        // Each of the three InsuranceInfo objects is always created, even when every server field
        // for it is empty, so the next screen never gets null for jqx, yexsys or cyrzrx.
        result.jqx=new InsuranceInfo();
        if(!TextUtils.isEmpty(info.rins_url)) {
            result.jqx.img = new UploadImage();
            result.jqx.img.url = info.rins_url;
            result.jqx.img.uri = info.rins;
        }
        result.jqx.id=info.rinsno;
        result.jqx.name=info.rinscomp;
        result.jqx.money=info.rinsamount;
        result.jqx.startTime=info.rinsdate;

        result.yexsys=new InsuranceInfo();
        if(!TextUtils.isEmpty(info.bins_url)) {
            result.yexsys.img = new UploadImage();
            result.yexsys.img.url = info.bins_url;
            result.yexsys.img.uri = info.bins;
        }
        result.yexsys.id=info.binsno;
        result.yexsys.name=info.binscomp;
        result.yexsys.money=info.binsamount;
        result.yexsys.startTime=info.binsdate;

        result.cyrzrx=new InsuranceInfo();
        if(!TextUtils.isEmpty(info.cins_url)) {
            result.cyrzrx.img = new UploadImage();
            result.cyrzrx.img.url = info.cins_url;
            result.cyrzrx.img.uri = info.cins;
        }
        result.cyrzrx.id=info.cinsno;
        result.cyrzrx.name=info.cinscomp;
        result.cyrzrx.money=info.cinsamount;
        result.cyrzrx.startTime=info.cinsdate;

        return result;
    }

}
