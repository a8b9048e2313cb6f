/*
 * Abstract base for support-library fragments that mirrors the platform base: a single reused
 * progress dialog, toast helpers callable from WebView JavaScript, and teardown of a
 * subclass-owned Rx subscription. The dialog context comes from getActivity() at call time, so no
 * setup call is needed. Failures while showing are absorbed and reported as a null return instead
 * of being thrown.
 */
package com.welvevio.kqzcdriver.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.welvevio.kqzcdriver.manage.ToastManager;
import com.welvevio.kqzcdriver.utils.DialogHelp;

import rx.Subscription;

/**
 * 基于support包的v4包的Fragment基类
 */
public abstract class BaseFragmentForV4 extends Fragment {
    private ProgressDialog progressDialog;
    /**
     * Private and never reassigned here, so it stays true and the dialog paths always run.
     */
    private boolean progressEnabled = true;
    /**
     * Subclasses keep their active Rx subscription here so that onDestroy can cancel it.
     */
    protected Subscription subscription;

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
     * Any exception while building or showing the dialog clears the cached reference and returns
     * null, so the next call starts fresh. The context is resolved through getActivity() each time
     * the dialog is built.
     */
    public ProgressDialog showProgressDialog(String msg) {
        try {
            if (progressEnabled) {
                if (progressDialog == null) {
                    progressDialog = DialogHelp.createProgressDialog(getActivity(), msg);
                }
                if (progressDialog != null) {
                    // On reuse only the text changes. For example, a second call with "Saving"
                    // retitles the dialog already on screen.
                    progressDialog.setMessage(msg);
                    progressDialog.show();
                }
                return progressDialog;
            } else return null;
        } catch (Exception e) {
            progressDialog = null;
            return progressDialog;
        }
    }

    public void dismissProgressDialog() {
        if (progressEnabled && progressDialog != null) {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Nulling the reference forces a rebuild on the next show. A throwing dismiss
                // skips this step and only prints the trace.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Long variants delegate to ToastManager.showToast and short ones to
     * ToastManager.showLongToast, leaving the durations to ToastManager.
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
        // The check skips subscriptions that were never set or have already ended. The dialog is
        // then closed before the framework teardown.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        dismissProgressDialog();
        super.onDestroy();
    }
}
