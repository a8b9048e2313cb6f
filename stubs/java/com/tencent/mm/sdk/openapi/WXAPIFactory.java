// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: makes IWXAPI handles.
// No WeChat app exists here: isWXAppInstalled() is false and sendReq(...) fails, unless a test
// says WeChat is installed. Then a PayReq is answered as WeChat does, by starting the app's
// <package>.wxapi.WXPayEntryActivity (single-top) with the answer in the Intent; the answer is a
// cancelled payment (errCode -2) unless a test sets the next errCode. registerApp keeps the app id
// it was given, for a test to read.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static boolean wxAppInstalled;
    private static Integer nextPayErrCode;
    private static BaseReq lastRequest;
    private static String registeredAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    /** Test hook: whether WeChat counts as installed (false by default). */
    public static synchronized void setWXAppInstalledForTest(boolean installed) {
        wxAppInstalled = installed;
    }

    /** Test hook: errCode of the next pay answer (0 = paid); used once, then back to -2. */
    public static synchronized void setNextPayErrCodeForTest(int errCode) {
        nextPayErrCode = errCode;
    }

    /** Test hook: the app id last registered with WeChat, or null. */
    public static synchronized String registeredAppIdForTest() {
        return registeredAppId;
    }

    /** Test hook: the last request WeChat accepted, or null. */
    public static synchronized BaseReq lastRequestForTest() {
        return lastRequest;
    }

    private static synchronized boolean installed() {
        return wxAppInstalled;
    }

    private static synchronized int takePayErrCode() {
        int code = nextPayErrCode != null ? nextPayErrCode : BaseResp.ERR_USER_CANCEL;
        nextPayErrCode = null;
        return code;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (id != null) appId = id;
            synchronized (WXAPIFactory.class) {
                registeredAppId = appId;
            }
            return installed() && appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !installed() || !req.checkArgs() || context == null) return false;
            synchronized (WXAPIFactory.class) {
                lastRequest = req;
            }
            if (req.getType() == PayReq.COMMAND_PAY_BY_WX) {
                int code = takePayErrCode();
                String pkg = context.getPackageName();
                final Intent answer = new Intent();
                answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                answer.putExtra(EXTRA_COMMAND_TYPE, PayReq.COMMAND_PAY_BY_WX);
                answer.putExtra(EXTRA_ERR_CODE, code);
                answer.putExtra(EXTRA_ERR_STR, code == BaseResp.ERR_OK ? "" : "cancelled");
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (!(context instanceof Activity)) answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) return false;
            int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
            if (type != PayReq.COMMAND_PAY_BY_WX) return false;
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
