/*
 * Collects brand, model, colour, plate number and registration date, checks them in a fixed order
 * and posts them with driverId through Network.driverJoinApi(). Both setters must be called before
 * any click, because activity is the date dialog's context and receives the step change, while
 * driverId goes into the request. The date goes from the picker or showCarInfo into
 * carRegisterTime as yyyy-MM-dd text and is parsed back to milliseconds on submit. The reply
 * reaches uploadObserver on the main thread, and only code 100 advances the activity.
 */
package com.welvevio.kqzcdriver.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.DriverJoinActivity;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverJoinData;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户加入车队 : 车辆信息
 * Second step of driver registration: brand, model, colour, plate and registration date of the
 * car, sent with the driver id from the activity.
 */
public class DriverJoinStepTwo extends BaseFragmentForV4 {

    @BindView(R.id.carBrand)
    EditText carBrand;
    @BindView(R.id.carModel)
    EditText carModel;
    @BindView(R.id.carColor)
    EditText carColor;
    @BindView(R.id.carID)
    EditText carID;
    @BindView(R.id.carRegisterTime)
    TextView carRegisterTime;
    @BindView(R.id.rlRegisteredTime)
    RelativeLayout rlRegisteredTime;
    @BindView(R.id.nextStep)
    Button nextStep;

    /**
     * Null until setActivity; the date dialog, the success step change and the bean error report
     * all use it.
     */
    private DriverJoinActivity activity;
    /**
     * Passed unchanged as the first argument of submitCarInfo.
     */
    private String driverId;

    public void setActivity(DriverJoinActivity activity) {
        this.activity = activity;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * Fills the form with what the server holds. Empty fields and a date of 0 or less are left
     * blank; the date is shown as yyyy-MM-dd, the form submitCarInfo parses.
     */
    public void showCarInfo(DriverJoinData.CarInfo carInfo) {
        // Must run after onCreateView, since the EditTexts stay null until ButterKnife binds them;
        // fields are only set, never cleared, so any text already typed stays when the server
        // value is empty.
        if (!TextUtils.isEmpty(carInfo.brand)) {
            carBrand.setText(carInfo.brand);
        }
        if (!TextUtils.isEmpty(carInfo.type)) {
            carModel.setText(carInfo.type);
        }
        if (!TextUtils.isEmpty(carInfo.color)) {
            carColor.setText(carInfo.color);
        }
        if (!TextUtils.isEmpty(carInfo.no)) {
            carID.setText(carInfo.no);
        }
        if (carInfo.date > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            carRegisterTime.setText(sdf.format(new Date(carInfo.date)));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driverjoin_steptwo, container, false);
        // Fills the @BindView fields and routes clicks on the two ids listed on onClick.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.rlRegisteredTime, R.id.nextStep})
    public void onClick(View v) {
        // Only the two ids bound by @OnClick reach here; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.rlRegisteredTime:
                showRegisterDatePicker();
                break;
            case R.id.nextStep:
                submitCarInfo();
                break;
        }
    }

    private void showRegisterDatePicker() {
        // The picker opens on the device's current date, while its upper limit comes from the
        // cached server time.
        final Calendar calendar = Calendar.getInstance();
        // The listener is null because the date is read from the picker in the positive button's
        // handler, which setButton installs in place of the dialog's own.
        final DatePickerDialog dialog = new DatePickerDialog(activity, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // A car cannot be registered after the server's current time.
        dialog.getDatePicker().setMaxDate(AppCacheManager.getInstance().getServerTime());

        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                // DatePicker months start at 0, hence the +1. Month index 2 and day 5 become "03"
                // and "05", giving yyyy-03-05, the same pattern submitCarInfo parses.
                String dateStr = String.valueOf(datePicker.getYear()) + "-";
                dateStr += datePicker.getMonth() + 1 < 10
                        ? "0" + (datePicker.getMonth() + 1) + "-"
                        : (datePicker.getMonth() + 1) + "-";
                dateStr += datePicker.getDayOfMonth() < 10
                        ? "0" + datePicker.getDayOfMonth()
                        : datePicker.getDayOfMonth();
                carRegisterTime.setText(dateStr);
                dialogInterface.dismiss();
            }
        });

        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here dialog is the handler's parameter, which shadows the outer
                // DatePickerDialog.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void submitCarInfo() {
        TDevice.hideSoftKeyboard(getView());
        String brand = carBrand.getText().toString().trim();
        String model = carModel.getText().toString().trim();
        String color = carColor.getText().toString().trim();
        String no = carID.getText().toString().trim();
        // Not trimmed, because only showCarInfo and the picker ever set it, both in yyyy-MM-dd
        // form.
        String date = carRegisterTime.getText().toString();
        // Checks run in order; only the first failing one shows a toast, and nothing is sent.
        if (TextUtils.isEmpty(brand)) {
            showShortToast("请输入车辆品牌");
        } else if (TextUtils.isEmpty(model)) {
            showShortToast("请输入车辆型号");
        } else if (TextUtils.isEmpty(color)) {
            showShortToast("请输入车辆颜色");
        } else if (TextUtils.isEmpty(no)) {
            showShortToast("请输入车牌号码");
        } else if (TextUtils.isEmpty(date)) {
            showShortToast("请选择车辆注册日期");
        } else {
            try {
                // Sent as local midnight of that day in milliseconds, as step one sends its date.
                String time = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
                // Not cancellable, so the form can't be sent again while the request runs;
                // onCompleted dismisses it.
                showProgressDialog("正在上传车辆信息...").setCancelable(false);
                // subscription is inherited from the base fragment. The call runs on the io
                // scheduler, and the observer runs on the main thread, where it can touch views
                // and show toasts.
                subscription = Network.driverJoinApi()
                        .submitCarInfo(driverId, brand, model, color, no, time)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uploadObserver);
            } catch (ParseException e) {
                // A date that fails to parse is only printed; no toast appears and no request is
                // sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * One observer is shared by every submit and keeps no per-call state.
     */
    private Observer<BaseBean> uploadObserver = new Observer<BaseBean>() {
        @Override
        public void onCompleted() {
            dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            // On failure the step stays where it is and the typed values remain in the form.
            ErrorHandler.handleFragmentV4Error(DriverJoinStepTwo.this, DriverJoinStepTwo.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean baseBean) {
            // Only code 100 moves on to step three.
            if (baseBean.code == 100) {
                showShortToast("车辆信息上传成功");
                // 2 is the index of step three, so the step indices start at 0.
                activity.showStep(2);
            } else {
                // Any other code is reported through the activity rather than this fragment, and
                // the form stays filled for another try.
                ErrorHandler.handleActivityBeanError(activity, DriverJoinStepTwo.class.getSimpleName(), baseBean);
            }
        }
    };
}
