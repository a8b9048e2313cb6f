/*
 * Abstract base for platform (android.app) fragments that gives subclasses a lazily built, reused
 * progress dialog, toast shortcuts that WebView JavaScript can also call, and cleanup on destroy.
 * The dialog is built against the activity passed to setActivity, so that call must come before
 * showProgressDialog. Subclasses may store an Rx subscription in the shared field. onDestroy
 * unsubscribes it and closes the dialog before the framework teardown runs.
 */
package com.welvevio.kqzcdriver.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.manage.ToastManager;
import com.welvevio.kqzcdriver.utils.DialogHelp;

import rx.Subscription;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;
    /**
     * Starts true and, being private, is never changed in this class. If it were false, show would
     * return null and dismiss would do nothing.
     */
    private boolean progressEnabled = true;
    /**
     * Context for DialogHelp; it stays null until setActivity is called.
     */
    private BaseActivity activity;
    /**
     * Set by subclasses for their current Rx work; onDestroy unsubscribes it if it is still
     * active.
     */
    protected Subscription subscription;

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The dialog is built only on the first call, or the first after a dismiss, and afterwards
     * only its message changes. For example, showing "Loading" then "Saving" reuses one instance.
     */
    public ProgressDialog showProgressDialog(String msg) {
        if (progressEnabled) {
            if (progressDialog == null) {
                progressDialog = DialogHelp.createProgressDialog(activity, msg);
            }

            // Guards against DialogHelp returning null, in which case null is returned to the
            // caller.
            if (progressDialog != null) {
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
            return progressDialog;
        } else return null;
    }

    public void dismissProgressDialog() {
        if (progressEnabled && progressDialog != null) {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Clearing the reference makes the next show build a new dialog. If dismiss
                // throws, the error is only printed and the old reference is kept.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Long variants route to ToastManager.showToast and short ones to ToastManager.showLongToast;
     * the actual durations are decided inside ToastManager.
     */
    public void showLongToastResource(int tipResource) {
        ToastManager.getInstance().showToast(tipResource);
    }

    @JavascriptInterface
    public void showLongToast(String tip) {
        ToastManager.getInstance().showToast(tip);
    }

    public void showShortToastResource(int tipResource) {
        ToastManager.getInstance().showLongToast(tipResource);
    }

    @JavascriptInterface
    public void showShortToast(String tip) {
        ToastManager.getInstance().showLongToast(tip);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops pending Rx callbacks from reaching a fragment that is being
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        dismissProgressDialog();
        super.onDestroy();
    }
}
