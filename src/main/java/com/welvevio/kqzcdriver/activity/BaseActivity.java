/*
 * Common base for the app's screens. onCreate runs a fixed setup sequence that subclasses fill in
 * through abstract hooks, ending with reload. It also registers and removes the activity with
 * AppCacheManager, tracks whether the screen is resumed, shares one wait dialog and drives the
 * title-bar views by id. The protected subscription is cancelled in onDestroy, so subclasses store
 * their latest request there. Several methods carry @JavascriptInterface, so JavaScript can call
 * them when an instance is added to a WebView.
 */
package com.welvevio.kqzcdriver.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.ToastManager;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.views.ShowOrderInfoDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only this one reference is cancelled on destroy; assigning a new Subscription replaces the
     * old reference without cancelling the old request.
     */
    protected Subscription subscription;

    /**
     * Read once in onCreate, right after preInit, so a subclass must set it in preInit for it to
     * apply; later changes go through setFullScreen.
     */
    protected boolean fullScreen = false;
    protected boolean active = true;
    /**
     * True between onResume and onPause; exposed as isInForeground.
     */
    protected boolean resumed = false;

    /**
     * Set in onCreate just before the content view; until then both wait-dialog methods do
     * nothing.
     */
    private boolean isCreated;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogUtils.logError(this.getClass().getSimpleName(), "onCreate", true);

        // preInit runs before any window flag, content view or binding is set up.
        preInit();
        AppCacheManager.getInstance().pushActivity(this);

        /* 保持屏幕常亮 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* 显示全屏 */
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        isCreated = true;

        setContentView(getLayoutId());

        ButterKnife.bind(this);

        // Hooks run in this order: title, data, views, listeners, then reload. initData therefore
        // runs before initViews and cannot use views that initViews looks up, while reload finds
        // every view ready. ButterKnife-bound fields are already set for all of these hooks.
        initTitle();
        initData(savedInstanceState);
        initViews();
        initListener();
        reload();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logError(this.getClass().getSimpleName(), "onResume", true);
        MobclickAgent.onResume(this);
        resumed = true;
    }

    public boolean isActive() { return active; }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logError(this.getClass().getSimpleName(), "onPause", true);
        MobclickAgent.onPause(this);
        resumed = false;
    }

    public boolean isInForeground() { return resumed; }

    protected void preInit() {

    }

    public void back(View v) {
        finish();
    }

    @JavascriptInterface
    public void close(View v) {
        finish();
    }

    /**
     * The title-bar methods look up their view by id on each call, so the layout must contain
     * title_back, title_name and title_complete, and the methods work only after setContentView.
     */
    public void showBackButton() {
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.title_name)).setText(title);
    }

    public void setTitleRes(int titleRes) {
        ((TextView) findViewById(R.id.title_name)).setText(titleRes);
    }

    public void setTitleTextColor(int color) {
        ((TextView) findViewById(R.id.title_name)).setTextColor(color);
    }

    public void showCompleteButton() {
        findViewById(R.id.title_complete).setVisibility(View.VISIBLE);
    }

    public void setCompleteText(String title) {
        ((TextView) findViewById(R.id.title_complete)).setText(title);
    }

    public void complete(View v) {
        TDevice.hideSoftKeyboard(getWindow().getDecorView());
    }

    /**
     * The long and short variants all call the same ToastManager.showToast, so they behave the
     * same here.
     */
    public void showLongToastRes(int res) {
        ToastManager.getInstance().showToast(res);
    }

    @JavascriptInterface
    public void showLongToast(String msg) {
        ToastManager.getInstance().showToast(msg);
    }

    public void showShortToastRes(int res) {
        ToastManager.getInstance().showToast(res);
    }

    @JavascriptInterface
    public void showShortToast(String msg) {
        ToastManager.getInstance().showToast(msg);
    }

    @JavascriptInterface
    public ProgressDialog showWaitDialog(String message) {

        // Returns null before onCreate has set isCreated, so callers that chain setCancelable need
        // onCreate to have reached that point.
        if (isCreated) {

            // One dialog is reused while it exists, and a new message replaces the old one on that
            // same dialog.
            if (waitDialog == null) {
                waitDialog = DialogHelp.createProgressDialog(this, message);
            }

            if (waitDialog != null) {
                waitDialog.setMessage(message);
                waitDialog.show();
            }

            return waitDialog;

        } else {
            return null;
        }

    }

    @JavascriptInterface
    public void hideWaitDialog() {

        if (isCreated) {

            if (waitDialog != null) {

                try {

                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }

                    // Dropping the reference makes the next showWaitDialog build a new dialog; if
                    // dismiss throws, the error is printed and the reference is kept.
                    waitDialog = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Override
    protected void onDestroy() {

        LogUtils.logError(this.getClass().getSimpleName(), "onDestroy", true);

        /* 隐藏订单信息窗口 */
        if (MyApplication.orderDialogShowing) {
            // MyApplication.orderDialogShowing is a flag shared by the whole app; the dialog is
            // closed through ShowOrderInfoDialog's static dismissCurrent.
            ShowOrderInfoDialog.dismissCurrent();
        }

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // Called before popActivity and super.onDestroy, so the dialog is dismissed while the
        // activity is still alive.
        hideWaitDialog();

        AppCacheManager.getInstance().popActivity(this);

        super.onDestroy();

    }

    protected abstract int getLayoutId();

    protected abstract void initTitle();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    /** Sets the views' listeners, after initViews. */
    protected void initListener() {
    }

    protected abstract void reload();

    protected void setFullScreen(boolean enable) {

        // Each mode clears the opposite flag before adding its own, so FLAG_FULLSCREEN and
        // FLAG_FORCE_NOT_FULLSCREEN are never set together.
        if (enable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    protected void setStatusBar(int color) {
        // Window.setStatusBarColor exists from API 21 (Lollipop), so on older versions the color
        // is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /* 显示订单内容 */
    public void showOrderInfo(OrderDetails details) {

        // If the dialog cannot be shown, the error is reported through CrashReport, and
        // orderDialogShowing and retryCount are reset.
        try {
            ShowOrderInfoDialog dialog = new ShowOrderInfoDialog(this, R.style.FullScreenDialog);
            dialog.setOrderDetails(details);
            dialog.setActivity(this);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            MyApplication.orderDialogShowing = false;
            MyApplication.retryCount = 0;
        }

    }

}
