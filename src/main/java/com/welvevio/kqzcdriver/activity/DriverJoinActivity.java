/*
 * Runs a five-step driver join wizard in which each step is a fragment in one container and only
 * one is shown at a time. initViews reads the driver ID and open-city list from the intent, hands
 * them to the step fragments and adds all five. reload fetches saved join data off the main
 * thread, and dataObserver spreads it across the steps. Steps advance through the public showStep,
 * and each fragment receives this activity via setActivity; leaving by the back key or the back
 * button requires confirming a dialog.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.DriverJoinData;
import com.welvevio.kqzcdriver.bean.OpenCity;
import com.welvevio.kqzcdriver.fragments.DriverJoinStepFive;
import com.welvevio.kqzcdriver.fragments.DriverJoinStepFour;
import com.welvevio.kqzcdriver.fragments.DriverJoinStepOne;
import com.welvevio.kqzcdriver.fragments.DriverJoinStepThree;
import com.welvevio.kqzcdriver.fragments.DriverJoinStepTwo;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DriverJoinActivity extends BaseActivity {
    private String driverId;
    private ArrayList<OpenCity> openCities;
    private DriverJoinStepOne stepOne;
    private DriverJoinStepTwo stepTwo;
    private DriverJoinStepThree stepThree;
    private DriverJoinStepFour stepFour;
    private DriverJoinStepFive stepFive;
    /**
     * Indexes 0 to 4 hold steps one to five in order, and showStep relies on this order.
     */
    private Fragment[] fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driverjoin;
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Clears the active flag inherited from BaseActivity right after the base preInit runs.
        active = false;
    }

    @Override
    protected void initViews() {
        // The same driverId reaches all five steps, passed as a token to step one and as a join ID
        // to step four; openCities is null if the intent carries no such extra.
        driverId = getIntent().getStringExtra("driver_id");
        openCities = getIntent().getParcelableArrayListExtra("citys");
        stepOne = new DriverJoinStepOne();
        stepTwo = new DriverJoinStepTwo();
        stepThree = new DriverJoinStepThree();
        stepFour = new DriverJoinStepFour();
        stepFive = new DriverJoinStepFive();
        stepOne.setToken(driverId);
        stepOne.setCities(openCities);
        stepTwo.setDriverId(driverId);
        stepThree.setDriverId(driverId);
        stepFour.setJoinId(driverId);
        stepFive.setDriverId(driverId);
        stepOne.setActivity(this);
        stepTwo.setActivity(this);
        stepThree.setActivity(this);
        stepFour.setActivity(this);
        stepFive.setActivity(this);
        fragments = new Fragment[]{stepOne, stepTwo, stepThree, stepFour, stepFive};
        // All five fragments are added and hidden in one transaction, then step one is shown.
        // Later moves therefore only toggle visibility, and the hidden steps stay attached.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, stepOne)
                .add(R.id.fragment_container, stepTwo)
                .add(R.id.fragment_container, stepThree)
                .add(R.id.fragment_container, stepFour)
                .add(R.id.fragment_container, stepFive)
                .hide(stepOne)
                .hide(stepTwo)
                .hide(stepThree)
                .hide(stepFour)
                .hide(stepFive)
                .show(stepOne)
                .commit();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initTitle() {
        showBackButton();
        setTitleText("司机加盟");
    }

    @Override
    protected void reload() {
        showWaitDialog("正在加载数据...").setCancelable(false);
        // The request runs on the IO scheduler and delivers results on the main thread, so the
        // observer callbacks run on the UI thread; the subscription is kept in the inherited
        // field.
        subscription = Network.generalApi().getDriverJoinData(driverId, AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);
    }

    private Observer<DriverJoinData> dataObserver = new Observer<DriverJoinData>() {
        @Override
        public void onCompleted() {
            // The wait dialog is hidden here only on completion; on failure, onError hands the
            // error to ErrorHandler instead.
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(DriverJoinActivity.this, DriverJoinActivity.class.getSimpleName(), e, false);
        }

        @Override
        public void onNext(DriverJoinData driverJoinData) {
            bindStepData(driverJoinData);
        }
    };

    /**
     * step is the zero-based index of the fragment to show, and the fragment before it is hidden.
     * showStep(1) hides step one and shows step two, and showStep(4) hides step four and shows
     * step five. A value of 0 hides nothing and shows step one again, and anything outside 0 to 4
     * throws ArrayIndexOutOfBoundsException at fragments[step].
     */
    public void showStep(int step) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (step == 1) {
            transaction.hide(fragments[0]);
        } else if (step == 2) {
            transaction.hide(fragments[1]);
        } else if (step == 3) {
            transaction.hide(fragments[2]);
        } else if (step == 4) {
            transaction.hide(fragments[3]);
        }
        // Every step was added in initViews, so this add runs only if a fragment is no longer
        // added.
        if (!fragments[step].isAdded()) {
            transaction.add(R.id.fragment_container, fragments[step]);
        }
        transaction.show(fragments[step]).commit();
    }

    private void bindStepData(DriverJoinData data) {
        // Steps three to five all receive the same card data.
        stepOne.showDriverInfo(data.driver);
        stepTwo.showCarInfo(data.car);
        stepThree.showCardInfo(data.card);
        stepFour.showCardInfo(data.card);
        stepFive.showCardInfo(data.card);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key closes the activity only through
        // the dialog's confirm click; otherwise the wizard stays open.
        DialogHelp.createConfirmCancelDialog(this, "正在填写加盟信息，是否确定退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    @Override
    public void back(View v) {
        // The title-bar back button shows the same confirmation instead of closing directly.
        DialogHelp.createConfirmCancelDialog(this, "正在填写加盟信息，是否确定退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }
}
