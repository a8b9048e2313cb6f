/*
 * Collects a vehicle's brand, model, colour, plate number and registration date, and hands the
 * values back to the calling screen as an activity result. The form is prefilled from the
 * DriverRegiInfo that start placed in the static carInfo. reload fills the form, and both the
 * prefill and the date picker set dateSelected. submit checks the fields in order before returning
 * RESULT_OK with the extras type, style, color, id and time. Leaving without submitting goes
 * through a confirmation dialog.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.DriverRegiInfo;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.views.datePicker.CustomDatePicker;

/**
 * 输入车辆信息
 */

public class InputCarInfoActivity extends BaseActivity {

    /**
     * Request code that start passes to startActivityForResult, so the caller can recognise this
     * screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE = 360;

    /**
     * 车辆信息
     */
    private static DriverRegiInfo carInfo;
    @BindView(R.id.et_type)
    EditText etType;
    @BindView(R.id.et_style)
    EditText etStyle;
    @BindView(R.id.et_color)
    EditText etColor;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.tv_date)
    TextView tvDate;
    private CustomDatePicker datePicker;

    /**
     * Tracks whether tvDate holds a real date rather than its layout text; submit relies on this
     * flag instead of reading the label.
     */
    private boolean dateSelected = false;

    /**
     * Hands info over through the static carInfo, not the Intent. With a null info or activity
     * nothing starts. reload closes the screen when carInfo is missing.
     */
    public static void start(BaseActivity activity, DriverRegiInfo info) {
        if (info != null && activity != null) {
            carInfo = info;
            Intent intent = new Intent(activity, InputCarInfoActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_car_info;
    }

    @Override
    protected void initTitle() {
        setTitleText("车辆信息");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void reload() {
        // carInfo is static and is only set by start, so a launch without it has nothing to show
        // and the screen closes.
        if (carInfo == null) {
            finish();
            return;
        }
        setTextIfNotEmpty(etType, carInfo.car_type);
        setTextIfNotEmpty(etStyle, carInfo.car_style);
        setTextIfNotEmpty(etColor, carInfo.car_color);
        setTextIfNotEmpty(etId, carInfo.car_id);
        setTextIfNotEmpty(tvDate, carInfo.car_time);
        // 0xff<<24 is 0xFF000000, opaque black, and marks the label as holding a chosen value.
        if (!TextUtils.isEmpty(carInfo.car_time)) {
            dateSelected = true;
            tvDate.setTextColor(0xff<<24);
        }
    }

    /**
     * A null or empty value leaves the layout's default text in place.
     */
    private void setTextIfNotEmpty(TextView tv, String str) {
        if (!TextUtils.isEmpty(str)) {
            tv.setText(str);
        }
    }

    @OnClick({R.id.ll_selectDate, R.id.bt_upload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_selectDate:
                showDatePicker();
                break;
            case R.id.bt_upload:
                submit();
                break;
        }
    }

    /**
     * The picker is built once and then reused. Its range runs from nine 365-day years before now
     * up to today, and each opening starts 730 days (about two years) back.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = new CustomDatePicker(InputCarInfoActivity.this, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    tvDate.setTextColor(0xff<<24);
                    dateSelected = true;
                    tvDate.setText(time);
                }
            }, StringUtils.getDateString(System.currentTimeMillis() - 9L * 365 * 24 * 60 * 60 * 1000), StringUtils.getDateString(System.currentTimeMillis()));
            datePicker.showSpecificTime(true);
            datePicker.setIsLoop(false);
        }
        // This runs on every opening, after the one-time setup, so this later setting is the one
        // in effect when the picker shows.
        datePicker.showSpecificTime(false);
        datePicker.show(StringUtils.getDateString(System.currentTimeMillis() - 730L * 24 * 60 * 60 * 1000));
    }

    private void submit() {
        // Fields are checked in screen order; the first empty one shows a toast and stops the
        // submit. Values are trimmed, so input made only of whitespace counts as empty.
        String type = etType.getText().toString().trim();
        if (TextUtils.isEmpty(type)){
            showLongToast("请输入车辆品牌");
            return;
        }
        String style = etStyle.getText().toString().trim();
        if (TextUtils.isEmpty(style)){
            showLongToast("请输入车辆车型");
            return;
        }
        String color = etColor.getText().toString().trim();
        if (TextUtils.isEmpty(color)){
            showLongToast("请输入车辆颜色");
            return;
        }
        String id = etId.getText().toString().trim();
        if (TextUtils.isEmpty(id)){
            showLongToast("请输入车牌号码");
            return;
        }
        if (!dateSelected){
            showLongToast("请选择车辆注册时间");
            return;
        }

        // The caller reads these extras by key on RESULT_OK. The date is read from the label,
        // which dateSelected guarantees was filled.
        Intent data = new Intent();
        data.putExtra("type", type);
        data.putExtra("style", style);
        data.putExtra("color", color);
        data.putExtra("id", id);
        data.putExtra("time", tvDate.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void back(View view) {
        // The system back key and the title back button both go through this dialog. The screen
        // finishes only from its click listener, and setCancelable(false) stops the dialog from
        // being dismissed by back or an outside touch.
        DialogHelp.createConfirmCancelDialog(this, "确定返回？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }

}
