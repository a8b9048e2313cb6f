/*
 * Turns failed network calls into user feedback and error reports for activities and fragments.
 * The three Throwable handlers follow one path. They dismiss the wait or progress dialog, then for
 * an HttpException they read the URL and error body and parse the body into BaseBean. They show a
 * specific toast for known status and body codes, report the error to MyApplication, and show the
 * generic network toast unless a specific one replaced it. Other throwables are only reported
 * before that same generic toast. The two BaseBean handlers cover responses that arrived but carry
 * a failure.
 */
package com.welvevio.kqzcdriver.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.ErrorInfoBean;
import com.welvevio.kqzcdriver.fragments.BaseFragment;
import com.welvevio.kqzcdriver.fragments.BaseFragmentForV4;
import com.welvevio.kqzcdriver.manage.AppCacheManager;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorHandler {

    /**
     * enableDialog is the caller's choice for the generic toast; each branch that shows its own
     * message clears this local copy so the user sees one toast, not two.
     */
    public static void handleActivityError(BaseActivity activity, String methodName, Throwable e, boolean enableDialog) {
        activity.hideWaitDialog();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                // The request URL is appended to methodName in the report, so failures of one
                // method against different endpoints stay distinct.
                String httpMethod = httpException.response().raw().request().url().toString();
                // The error body can be read only once, so it is kept in errorContent and reused
                // for parsing, the 403 text checks and the report. If reading it fails, control
                // jumps to the IOException catch, which skips the report but still allows the
                // generic toast.
                String errorContent = httpException.response().errorBody().string();
                BaseBean baseBean = null;
                // An empty or non-JSON body leaves baseBean null, so the 400 and 401 branches fall
                // through and enableDialog alone decides the toast.
                if(!TextUtils.isEmpty(errorContent)) {
                    try {
                        baseBean = new Gson().fromJson(errorContent, BaseBean.class);
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    }
                }
                // Only 400, 401 and 403 get special handling; any other status, such as 500, goes
                // straight to the report and the generic toast.
                switch (httpException.code()) {
                    case 400:
                        // A 400 shows the server's own msg field; a parsed body without msg leaves
                        // the generic toast in place.
                        if(baseBean != null && !TextUtils.isEmpty(baseBean.msg)) {
                            activity.showLongToast(baseBean.msg);
                            enableDialog = false;
                            break;
                        }
                        break;
                    case 401:
                        // For 401 the parsed body code picks the message: 105 and 110 each have a
                        // fixed toast, and any other code falls back to the generic toast.
                        if(baseBean != null && baseBean.code == 105) {
                            activity.showLongToast("签名错误，请联系客服");
                            enableDialog = false;
                        }else if(baseBean != null && baseBean.code == 110) {
                            activity.showLongToast("请检查时间设置是否正确");
                            enableDialog = false;
                        }
                        break;
                    case 403:
                        //403->101: 用户无权进行当前操作
                        if(errorContent.contains("102") || errorContent.contains("109")) {
                            AppCacheManager.getInstance().finishAllActivities();
                            LoginActivity.start(activity);
                        }else if(errorContent.contains("101")){
                            activity.showLongToast("你无权进行操作");
                            enableDialog = false;
                        }
                        break;
                }
                LogUtils.logDebug("HttpError:", e.getMessage());
                // The report holds the server time from AppCacheManager, the method name joined to
                // the URL, the exception message and the raw body.
                MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName+httpMethod, e.getMessage(), errorContent));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            // Non-HTTP failures, such as a lost connection, have no response body, so the report
            // gets an empty string in its place.
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName, e.getMessage(), ""));

        }
        // Reached on every path, including after a failed body read.
        if (enableDialog) {
            activity.showShortToast("网络不给力请检查网络");
        }
    }

    /**
     * Same flow as handleActivityError, but it dismisses the fragment's progress dialog and starts
     * LoginActivity from the fragment's host activity; the returned value is always null.
     */
    public static String handleFragmentError(BaseFragment fragment, String methodName, Throwable e, boolean enableDialog) {
        fragment.dismissProgressDialog();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                String httpMethod = httpException.response().raw().request().url().toString();
                String errorContent = httpException.response().errorBody().string();
                BaseBean baseBean = null;
                if(!TextUtils.isEmpty(errorContent)) {
                    try {
                        baseBean = new Gson().fromJson(errorContent, BaseBean.class);
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    }
                }
                switch (httpException.code()) {
                    case 400:
                        if(baseBean != null && !TextUtils.isEmpty(baseBean.msg)) {
                            fragment.showLongToast(baseBean.msg);
                            enableDialog = false;
                            break;
                        }
                        break;
                    case 401:
                        if(baseBean != null && baseBean.code == 105) {
                            fragment.showLongToast("签名错误，请联系客服");
                            enableDialog = false;
                        }else if(baseBean != null && baseBean.code == 110) {
                            fragment.showLongToast("请检查时间设置是否正确");
                            enableDialog = false;
                        }
                        break;
                    case 403:
                        //403->101: 用户无权进行当前操作
                        if(errorContent.contains("102") || errorContent.contains("109")) {
                            AppCacheManager.getInstance().finishAllActivities();
                            LoginActivity.start(fragment.getActivity());
                        }else if(errorContent.contains("101")){
                            fragment.showLongToast("你无权进行操作");
                            enableDialog = false;
                        }
                        break;
                }
                LogUtils.logDebug("HttpError:", e.getMessage());
                MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName+httpMethod, e.getMessage(), errorContent));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName, e.getMessage(), ""));
        }
        if (enableDialog) {
            fragment.showShortToast("网络不给力请检查网络");
        }
        return null;
    }

    /**
     * Same flow as handleFragmentError for BaseFragmentForV4; a change to a status rule has to be
     * made in all three handlers to keep them matching.
     */
    public static String handleFragmentV4Error(BaseFragmentForV4 fragment, String methodName, Throwable e, boolean enableDialog) {
        fragment.dismissProgressDialog();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                String httpMethod = httpException.response().raw().request().url().toString();
                String errorContent = httpException.response().errorBody().string();
                BaseBean baseBean = null;
                if(!TextUtils.isEmpty(errorContent)) {
                    try {
                        baseBean = new Gson().fromJson(errorContent, BaseBean.class);
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    }
                }
                switch (httpException.code()) {
                    case 400:
                        if(baseBean != null && !TextUtils.isEmpty(baseBean.msg)) {
                            fragment.showLongToast(baseBean.msg);
                            enableDialog = false;
                            break;
                        }
                        break;
                    case 401:
                        if(baseBean != null && baseBean.code == 105) {
                            fragment.showLongToast("签名错误，请联系客服");
                            enableDialog = false;
                        }else if(baseBean != null && baseBean.code == 110) {
                            fragment.showLongToast("请检查时间设置是否正确");
                            enableDialog = false;
                        }
                        break;
                    case 403:
                        //403->101: 用户无权进行当前操作
                        if(errorContent.contains("102") || errorContent.contains("109")) {
                            AppCacheManager.getInstance().finishAllActivities();
                            LoginActivity.start(fragment.getActivity());
                        }else if(errorContent.contains("101")){
                            fragment.showLongToast("你无权进行操作");
                            enableDialog = false;
                        }
                        break;
                }
                LogUtils.logDebug("HttpError:", e.getMessage());
                MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName+httpMethod, e.getMessage(), errorContent));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName, e.getMessage(), ""));
        }
        if (enableDialog) {
            fragment.showShortToast("网络不给力请检查网络");
        }
        return null;
    }

    /**
     * For a response that parsed but reports failure; baseBean must be non-null, since its fields
     * are read directly. A non-empty msg is reported and shown. Otherwise the generic toast is
     * shown, and the numeric code is logged and reported as text, so code 3 becomes "3".
     */
    public static void handleActivityBeanError(BaseActivity activity, String methodName, BaseBean baseBean) {
        activity.hideWaitDialog();
        if (!TextUtils.isEmpty(baseBean.msg)) {
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName, "", baseBean.msg));
            activity.showShortToast(baseBean.msg);
        } else {
            activity.showShortToast("网络不给力请检查网络");
            LogUtils.logDebug(methodName, baseBean.code + "");
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), methodName, "", baseBean.code + ""));
        }
    }

    /**
     * Same rules as handleActivityBeanError, except that no progress dialog is dismissed here.
     */
    public static void handleFragmentV4BeanError(BaseFragmentForV4 fragment, String methodName, BaseBean baseBean) {
        if (!TextUtils.isEmpty(baseBean.msg)) {
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(),methodName, "", baseBean.msg));
            fragment.showShortToast(baseBean.msg);
        } else {
            fragment.showShortToast("网络不给力请检查网络");
            LogUtils.logDebug(methodName, baseBean.code + "");
            MyApplication.getInstance().reportError(new ErrorInfoBean(AppCacheManager.getInstance().getServerTime(), methodName, "", baseBean.code + ""));
        }
    }
}
