/*
 * Keeps a single Toast, made lazily from the application context, and reuses it, so each call
 * replaces the text and duration of the one shown instead of stacking new toasts. getInstance
 * returns the shared instance.
 */
package com.welvevio.kqzcdriver.manage;

import android.widget.Toast;

import com.welvevio.kqzcdriver.app.MyApplication;

/**
 * 控制Toast提示信息
 */
public class ToastManager {
    private ToastManager() {
    }

    private static volatile ToastManager instance;

    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    private Toast toast;

    public void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_LONG);
        } else {
            // The duration is set again on every reuse because the shared toast may last have been
            // shown with the other length.
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public void showToast(String s) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getAppContext(), s , Toast.LENGTH_LONG);
        } else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Uses LENGTH_SHORT, while the showToast methods use LENGTH_LONG.
     */
    public void showLongToast(int resId){
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getAppContext(), resId , Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void showLongToast(String s){
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getAppContext(), s,Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void cancelToast() {
        // Does nothing if no toast was ever shown; the cancelled toast is kept for later reuse.
        if (toast != null) toast.cancel();
    }

}
