/*
 * Collects a driver's registration data across eight steps and submits it in one request. start()
 * stores the city list and the DriverRegiInfo in static fields before launching, so every method
 * here reads and writes that one shared object. Each row click opens a step screen or the city
 * dialog. onActivityResult copies the returned extras into driverRegiInfo, sets that step's flag
 * in stepDone and writes the whole object to CacheManager under driverId. submit() refuses to send
 * until all eight flags are set, then uploads every field through Network and closes the screen on
 * success.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverRegiInfo;
import com.welvevio.kqzcdriver.bean.InsuranceInfo;
import com.welvevio.kqzcdriver.bean.OpenCity;
import com.welvevio.kqzcdriver.bean.UploadImage;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterInputActivity extends BaseActivity {
    private static final String TAG = RegisterInputActivity.class.getSimpleName();

    /**
     * Static so it is already set when the new instance runs, because the Intent built in start()
     * carries no extras; the step screens receive this same object.
     */
    private static DriverRegiInfo driverRegiInfo;
    /**
     * Source of the labels in chooseCity(); it must be non-null by the time the city row is
     * tapped.
     */
    private static List<OpenCity> cityList;
    // Completion flags of the eight registration steps, checked in order on submit
    private boolean[] stepDone;

    @BindView(R.id.alert)
    RelativeLayout rlAlert;
    @BindView(R.id.tv_cityName)
    TextView tvCityName;

    /**
     * Opens the screen only for a registration with a non-empty driverId; otherwise it returns
     * silently and nothing opens. The arguments replace whatever an earlier launch left in the
     * static fields.
     */
    public static void start(Context context, List<OpenCity> cities, DriverRegiInfo info) {
        if (info == null || TextUtils.isEmpty(info.driverId))
            return;

        cityList = cities;
        driverRegiInfo = null;
        driverRegiInfo = info;

        context.startActivity(new Intent(context, RegisterInputActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_input;
    }

    @Override
    protected void initTitle() {
        setTitleText("司机注册");
        hideBackButton();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, and the dialog is non-cancelable, so only the confirm
        // button finishes the activity.
        DialogHelp.createConfirmCancelDialog(this, "确定退出填写信息？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        // Without a registration object there is nothing to edit, so the screen closes instead of
        // failing later on a null dereference.
        if (driverRegiInfo == null) {
            finish();
            return;
        }
        // Index map: 0 city, 1 ID and driver licence images, 2 driving licence and car photo, 3
        // wycjsz, 4 wycysz, 5 insurance, 6 driver info, 7 car info. All flags start false each
        // time this runs, and only the city flag is rebuilt here from data already in
        // driverRegiInfo.
        stepDone = new boolean[8];

        if (driverRegiInfo.city != null) {
            stepDone[0] = true;
            tvCityName.setText(driverRegiInfo.city.name);
        }
    }

    @OnClick({R.id.bt_iKnow, R.id.rl_city, R.id.rl_id_driverId, R.id.rl_driving_license, R.id.rl_driver_info,
            R.id.rl_car_info, R.id.input_success, R.id.rl_bx, R.id.rl_wj, R.id.rl_wl})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.bt_iKnow:
                rlAlert.setVisibility(View.GONE);
                break;
            case R.id.rl_city:
                chooseCity();
                break;
            case R.id.rl_id_driverId:
                openIdImages();
                break;
            case R.id.rl_driving_license:
                // The keys, sample images and hint texts are parallel arrays: position i of each
                // describes the same photo, which the result returns as xsz_zb, xsz_fb and rchy.
                DrivingLicenseActivity.start(this, driverRegiInfo,
                        new String[]{"cca", "ccb", "photo"},
                        new int[]{R.mipmap.driving_license, R.mipmap.xszfb, R.mipmap.rchy},
                        new String[]{"请按照示例图提交行驶证正本照(黑本)\r\n确保四角对齐、文字清晰、无反光、无遮挡",
                                "请按照示例图提交行驶证副本照\r\n确保四角对齐、文字清晰、无反光、无遮挡",
                                "1.请保证人脸清晰，且全脸在画面中\r\n2.请将车门打开\r\n3.请确保车牌、车标清晰可见、无遮挡"});
                break;
            case R.id.rl_wj:
                NetDriverLicenseActivity.start(this, driverRegiInfo);
                break;
            case R.id.rl_wl:
                NetTransportLicenseActivity.start(this, driverRegiInfo);
                break;
            case R.id.rl_bx:
                // Three upload keys, one per insurance part; the result comes back as part1 to
                // part3 in the same order.
                CarInsuranceActivity.start(this, driverRegiInfo, new String[]{"rins", "bins", "cins"});
                break;
            case R.id.rl_driver_info:
                InputDriverInfoActivity.start(this, driverRegiInfo);
                break;
            case R.id.rl_car_info:
                InputCarInfoActivity.start(this, driverRegiInfo);
                break;
            case R.id.input_success:
                submit();
                break;
        }
    }

    /**
     * Titles, current images, sample images, hints and upload keys are parallel arrays.
     * onActivityResult reads the returned list back in this same order: 0 sfz_zm, 1 sfz_fm, 2
     * jsz_zb, 3 jsz_fb.
     */
    private void openIdImages() {
        UploadDriverRegiImageActivity.start(this,
                new String[]{"身份证正面", "身份证反面", "驾驶证正本", "驾驶证副本"},
                new UploadImage[]{driverRegiInfo.sfz_zm, driverRegiInfo.sfz_fm, driverRegiInfo.jsz_zb, driverRegiInfo.jsz_fb},
                new int[]{R.mipmap.sfz, R.mipmap.side_of_id, R.mipmap.driver_license, R.mipmap.jszfb},
                new String[]{"请按照示例图提交身份证人像面照片\r\n确保四角对齐、文字清晰、无反光、无遮挡",
                        "按照示例图提交身份证国徽面照片\r\n确保四角对齐、文字清晰、无反光、无遮挡",
                        "请按照示例图提交驾驶证正面照(黑本)\r\n确保四角对齐、文字清晰、无反光、无遮挡",
                        "请按照示例图提交驾驶证副本(黑本)\r\n确保四角对齐、文字清晰、无反光、无遮挡"},
                new String[]{"idca", "idcb", "dca", "dcb"}, driverRegiInfo.driverId, "身份证与驾驶证");
    }

    private void chooseCity() {
        // Labels are built in cityList order, so the dialog's which index maps straight back to
        // cityList. For example, tapping the third label gives which=2 and stores cityList.get(2).
        // The initial selection is index 0.
        String[] items = new String[cityList.size()];
        for (int i = 0; i < cityList.size(); i++) {
            items[i] = cityList.get(i).name;
        }

        DialogHelp.createSingleChoiceDialog(this, "选择服务城市", items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                driverRegiInfo.city = cityList.get(which);
                tvCityName.setText(driverRegiInfo.city.name);

                // Choosing a city completes step 0 at once and caches the object. Every other step
                // completes only through onActivityResult.
                stepDone[0] = true;
                CacheManager.getInstance().put(driverRegiInfo.driverId, driverRegiInfo);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step screen changes nothing here: no field, no flag and no cache write.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case InputDriverInfoActivity.REQUEST_CODE:
                    driverRegiInfo.name = data.getStringExtra("name");
                    driverRegiInfo.id = data.getStringExtra("id");
                    driverRegiInfo.tx = data.getParcelableExtra("avatar");
                    driverRegiInfo.jszDate = data.getStringExtra("time");
                    stepDone[6] = true;
                    break;
                case NetDriverLicenseActivity.requestCode:
                    driverRegiInfo.wycjszid = data.getStringExtra("id");
                    driverRegiInfo.wycjsz_start_date = data.getStringExtra("start_time");
                    driverRegiInfo.wycjsz_valid_date = data.getStringExtra("valid_time");
                    driverRegiInfo.wycjsz = data.getParcelableExtra("img");
                    stepDone[3] = true;
                    break;
                case NetTransportLicenseActivity.requestCode:
                    driverRegiInfo.wycyszid = data.getStringExtra("id");
                    driverRegiInfo.wycysz_start_date = data.getStringExtra("start_time");
                    driverRegiInfo.wycysz_valid_date = data.getStringExtra("valid_time");
                    driverRegiInfo.wycysz = data.getParcelableExtra("img");
                    stepDone[4] = true;
                    break;
                case DrivingLicenseActivity.REQUEST_CODE:
                    driverRegiInfo.fdj_id = data.getStringExtra("id");
                    driverRegiInfo.vin = data.getStringExtra("vin");
                    driverRegiInfo.xsz_zb = data.getParcelableExtra("xsz_zb");
                    driverRegiInfo.xsz_fb = data.getParcelableExtra("xsz_fb");
                    driverRegiInfo.rchy = data.getParcelableExtra("rchy");
                    stepDone[2] = true;
                    break;
                case UploadDriverRegiImageActivity.REQUEST_CODE:
                    // Expects at least four images, in the order openIdImages passed them.
                    List<UploadImage> images = data.getParcelableArrayListExtra("result");

                    driverRegiInfo.sfz_zm = images.get(0);
                    driverRegiInfo.sfz_fm = images.get(1);
                    driverRegiInfo.jsz_zb = images.get(2);
                    driverRegiInfo.jsz_fb = images.get(3);

                    stepDone[1] = true;
                    break;
                case InputCarInfoActivity.REQUEST_CODE:
                    driverRegiInfo.car_type = data.getStringExtra("type");
                    driverRegiInfo.car_style = data.getStringExtra("style");
                    driverRegiInfo.car_color = data.getStringExtra("color");
                    driverRegiInfo.car_id = data.getStringExtra("id");
                    driverRegiInfo.car_time = data.getStringExtra("time");

                    stepDone[7] = true;
                    break;

                case CarInsuranceActivity.REQUEST_CODE:
                    driverRegiInfo.jqx = data.getParcelableExtra("part1");
                    driverRegiInfo.yexsys = data.getParcelableExtra("part2");
                    driverRegiInfo.cyrzrx = data.getParcelableExtra("part3");

                    stepDone[5] = true;
                    break;
            }

            // Runs after every RESULT_OK, including request codes not matched above, so the cache
            // holds the object as last updated.
            CacheManager.getInstance().put(driverRegiInfo.driverId, driverRegiInfo);
        }
    }

    private void submit() {
        // Checks run in index order and stop at the first missing step, so only one prompt shows.
        // For example, with steps 0 to 2 done and 3 missing, only the step-3 message appears, even
        // if later steps are missing too.
        if (!stepDone[0]) {
            showLongToast("请选择服务城市");
            return;
        }
        if (!stepDone[1]) {
            showLongToast("请确认及完善身份证及驾驶证信息");
            return;
        }
        if (!stepDone[2]) {
            showLongToast("请确认及完善行驶证与人车合影信息");
            return;
        }
        if (!stepDone[3]) {
            showLongToast("请确认及完善网约车驾驶员证信息");
            return;
        }
        if (!stepDone[4]) {
            showLongToast("请确认及完善网约车运输资格证信息");
            return;
        }
        if (!stepDone[5]) {
            showLongToast("请确认及完善车辆保险信息");
            return;
        }
        if (!stepDone[6]) {
            showLongToast("请确认及完善司机信息");
            return;
        }
        if (!stepDone[7]) {
            showLongToast("请确认及完善车辆信息");
            return;
        }

        // Non-cancelable, so the user cannot dismiss the wait dialog while the request runs.
        showWaitDialog("正在上传...").setCancelable(false);

        // The third insurance part, cyrzrx, is optional. When it is absent, its five arguments are
        // sent as null instead of being read from a null object. Every other object read below is
        // assumed to have been set by its completed step.
        boolean noRichengxian = false;
        if (driverRegiInfo.cyrzrx == null)
            noRichengxian = true;

        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // callbacks can show toasts and finish the activity. The Subscription is kept in the
        // inherited subscription field.
        subscription = Network.otherServerApi().submitDriverProfile(driverRegiInfo.driverId,
                driverRegiInfo.tx.uri, driverRegiInfo.name, driverRegiInfo.id, driverRegiInfo.city.id, driverRegiInfo.jszDate,
                driverRegiInfo.sfz_zm.uri, driverRegiInfo.sfz_fm.uri, driverRegiInfo.jsz_zb.uri, driverRegiInfo.jsz_fb.uri,
                driverRegiInfo.car_type, driverRegiInfo.car_style, driverRegiInfo.car_color, driverRegiInfo.car_id,
                driverRegiInfo.vin, driverRegiInfo.fdj_id, driverRegiInfo.car_time,
                driverRegiInfo.xsz_zb.uri, driverRegiInfo.xsz_fb.uri, driverRegiInfo.rchy.uri,
                driverRegiInfo.wycyszid, driverRegiInfo.wycysz_start_date, driverRegiInfo.wycysz_valid_date, driverRegiInfo.wycysz.uri,
                driverRegiInfo.wycjszid, driverRegiInfo.wycjsz_start_date, driverRegiInfo.wycjsz_valid_date, driverRegiInfo.wycjsz.uri,
                driverRegiInfo.jqx.img.uri, driverRegiInfo.jqx.id, driverRegiInfo.jqx.name, driverRegiInfo.jqx.money, driverRegiInfo.jqx.startTime,
                driverRegiInfo.yexsys.img.uri, driverRegiInfo.yexsys.id, driverRegiInfo.yexsys.name, driverRegiInfo.yexsys.money, driverRegiInfo.yexsys.startTime,
                noRichengxian ? null : driverRegiInfo.cyrzrx.img.uri, noRichengxian ? null : driverRegiInfo.cyrzrx.id,
                noRichengxian ? null : driverRegiInfo.cyrzrx.name, noRichengxian ? null : driverRegiInfo.cyrzrx.money,
                noRichengxian ? null : driverRegiInfo.cyrzrx.startTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<Void, Void>>() {
                    @Override
                    public void onCompleted() {
                        // Hides the wait dialog only on normal completion; errors go to
                        // ErrorHandler instead.
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(BaseBean<Void, Void> bean) {
                        handleUploadResult(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleActivityError(RegisterInputActivity.this, TAG, e, true);
                    }

                    void handleUploadResult(BaseBean<Void, Void> bean) {
                        // Code 100 shows a success toast and closes the screen. Code 104 shows a
                        // fixed retry message for err 9000 or 9001, and otherwise the server's msg
                        // if it is non-empty. Any other code shows nothing and leaves the screen
                        // open.
                        if (bean.code == 100) {
                            showLongToast("上传成功");
                            finish();
                        } else if (bean.code == 104) {
                            switch (bean.err) {
                                case 9000:
                                case 9001:
                                    showLongToast("提交信息出错，请稍后重试");
                                    break;
                                default:
                                    if (!TextUtils.isEmpty(bean.msg)) {
                                        showLongToast(bean.msg);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }
}
