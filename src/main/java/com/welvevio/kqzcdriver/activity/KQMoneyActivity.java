/*
 * Shows the driver's coin balance and submits withdrawals from it, with links to web pages whose
 * URLs come from the cached global data. reload() fetches the balance, and coinInfoObserver stores
 * the result in coinInfo and fills the two counters. submitWithdraw() checks the typed amount
 * against that stored balance before sending the request, whose reply goes to withdrawObserver. A
 * successful withdrawal clears the input and calls reload() again, so the balance is refreshed
 * from the server. Each request stores its Subscription in the shared subscription field, and each
 * new call replaces the previous one.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.TravelMoneyBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KQMoneyActivity extends BaseActivity {

    @BindView(R.id.textViewWealthPointsNum)
    TextView allNum;
    @BindView(R.id.textViewSpendPointsNum)
    TextView carriedNum;
    @BindView(R.id.editTextNum)
    EditText etNum;

    /**
     * The last balance the server returned with code 100. It is null until then, and while null
     * submitWithdraw refuses to send.
     */
    TravelMoneyBean coinInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initTitle() {
        // The title bar's complete button is relabelled for binding a bank card; its click lands
        // in complete().
        setTitleText("我的克穷币");
        showBackButton();
        setCompleteText("绑定银行卡");
        showCompleteButton();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        // The user can't cancel the wait dialog; coinInfoObserver's onCompleted hides it.
        showWaitDialog("正在查询克穷币...").setCancelable(false);
        // The request runs on an io thread, and results come back on the main thread because the
        // observer writes to views.
        subscription = Network.userApi().getKqCoinNow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coinInfoObserver);
    }

    // Title bar action: opens the bank card binding page
    @Override
    public void complete(View v) {
        super.complete(v);
        // The page links are the app's cached global data. When it is missing the user is told to
        // restart instead of being sent a null url. Every link below repeats this guard.
        if (AppCacheManager.getInstance().getGlobalData(false) == null) {
            showLongToast("因缓存数据被清除，所以请重启APP后重试");
            return;
        }
        startActivity(new Intent(KQMoneyActivity.this, HtmlActivity.class)
                .putExtra("url", AppCacheManager.getInstance().getGlobalData(false).bank_page));
    }

    @OnClick({R.id.buttonOk, R.id.kqb_detail_ly,
            R.id.kqb_history_ly, R.id.kqb_rules_ly})
    public void onClick(View view) {
        // Four bound views share this handler, and the clicked view's id picks the action:
        // buttonOk submits a withdrawal, and each of the other three opens one cached page in
        // HtmlActivity.
        switch (view.getId()) {
            case R.id.buttonOk:
                submitWithdraw();
                break;
            case R.id.kqb_detail_ly:
                if (AppCacheManager.getInstance().getGlobalData(false) == null) {
                    showLongToast("因缓存数据被清除，所以请重启APP后重试");
                    break;
                }
                startActivity(new Intent(KQMoneyActivity.this, HtmlActivity.class)
                        .putExtra("url", AppCacheManager.getInstance().getGlobalData(false).in_page));
                break;
            case R.id.kqb_history_ly:
                if (AppCacheManager.getInstance().getGlobalData(false) == null) {
                    showLongToast("因缓存数据被清除，所以请重启APP后重试");
                    break;
                }
                // The history row opens out_page, the same page the withdrawal success dialog
                // offers.
                startActivity(new Intent(KQMoneyActivity.this, HtmlActivity.class)
                        .putExtra("url", AppCacheManager.getInstance().getGlobalData(false).out_page));
                break;
            case R.id.kqb_rules_ly:
                if (AppCacheManager.getInstance().getGlobalData(false) == null) {
                    showLongToast("因缓存数据被清除，所以请重启APP后重试");
                    break;
                }
                startActivity(new Intent(KQMoneyActivity.this, HtmlActivity.class)
                        .putExtra("url", AppCacheManager.getInstance().getGlobalData(false).withdraw_rule_page));
                break;
        }
    }

    private void submitWithdraw() {
        // The checks run in order (amount format, balance loaded, amount within balance), and each
        // failure shows a toast and returns without sending a request.
        String num = etNum.getText().toString().trim();
        if (!StringUtils.isAmount(num)) {
            showShortToast("请正确输入金额");
            return;
        }
        if (coinInfo == null) {
            showShortToast("未获取到克穷币余额，请稍后重试");
            return;
        }
        // Example: with coin at 30.0, entering 50 is rejected here, while 30 passes because only a
        // strictly larger amount is refused. total_coin plays no part in this check.
        if (Float.valueOf(num) > coinInfo.coin) {
            showShortToast("输入金额大于可提现金额");
            return;
        }

        // This dialog can't be cancelled either; withdrawObserver's onCompleted hides it.
        showWaitDialog("正在提现...").setCancelable(false);
        subscription = Network.userApi().withdrawKqCoin(Float.valueOf(num))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(withdrawObserver);
    }

    /**
     * These observers are created as field initializers, so they already exist when reload first
     * subscribes.
     */
    // Handles the withdrawal response. A code of 100 counts as success, and anything else goes to
    // ErrorHandler.
    private Observer<BaseBean> withdrawObserver = new Observer<BaseBean>() {
        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(KQMoneyActivity.this, KQMoneyActivity.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean baseBean) {
            if (baseBean.code == 100) {
                // On success a yes/no dialog appears. Yes opens out_page under the same cache
                // guard as the links, and no only dismisses the dialog.
                DialogHelp.createTitledCustomDialog(KQMoneyActivity.this,
                        "提现申请成功", "请到 【我的克穷币】 > 【提现记录】 查看，是否现在查看？",
                        "是",
                        "否",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (AppCacheManager.getInstance().getGlobalData(false) == null) {
                                    showLongToast("因缓存数据被清除，所以请重启APP后重试");
                                    return;
                                }
                                startActivity(new Intent(KQMoneyActivity.this, HtmlActivity.class)
                                        .putExtra("url", AppCacheManager.getInstance().getGlobalData(false).out_page));
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();

                // Clearing the field and calling reload() fetch the balance again, so coinInfo and
                // the counters reflect the withdrawal before the next submit is checked.
                etNum.setText("");
                reload();
            }else {
                ErrorHandler.handleActivityBeanError(KQMoneyActivity.this, KQMoneyActivity.class.getSimpleName(), baseBean);
            }
        }
    };

    /**
     * Balance observer used by reload(). Codes other than 100 leave coinInfo and the counters
     * unchanged and go to ErrorHandler.
     */
    private Observer<BaseBean<TravelMoneyBean, Void>> coinInfoObserver = new Observer<BaseBean<TravelMoneyBean, Void>>() {
        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(KQMoneyActivity.this, KQMoneyActivity.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean<TravelMoneyBean, Void> baseBean) {
            if (baseBean.code == 100) {
                coinInfo = baseBean.data;
                // total_coin fills the first counter and coin the second; only coin is the limit
                // submitWithdraw enforces.
                allNum.setText(String.valueOf(baseBean.data.total_coin));
                carriedNum.setText(String.valueOf(baseBean.data.coin));
            }else {
                ErrorHandler.handleActivityBeanError(KQMoneyActivity.this, KQMoneyActivity.class.getSimpleName(), baseBean);
            }
        }
    };
}
