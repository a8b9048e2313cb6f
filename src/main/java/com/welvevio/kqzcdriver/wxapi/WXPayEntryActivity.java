/*
 * A payment-method screen. The user picks one of four channels (Alipay, WeChat, UnionPay, CMB) and
 * taps pay. createOrder asks the server for an order, and payOrderObserver stores it in payOrder
 * and starts the flow for the chosen channel. Each flow's result arrives by its own route: the
 * Alipay handler, the WeChat callback onResp, or onActivityResult for UnionPay and CMB. Most
 * results end in queryPayState, which polls the server up to three times. payOrder must be set
 * before any launch, query or cancel call.
 */
package com.welvevio.kqzcdriver.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.activity.ZHPayActivity;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.PayOrderBean;
import com.welvevio.kqzcdriver.bean.PayState;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.PayResult;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implementing IWXAPIEventHandler lets the WeChat SDK deliver its callbacks to onReq and onResp
 * when handleIntent is called with this activity.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

  /**
   * These are the Intent extra keys read in onCreate. The amount is read as a float extra and
   * defaults to 0.
   */
  public static final String EXTRA_MONEY_NUM = "MONEY_NUM";
  public static final String EXTRA_REFERRER_NO = "REFERRER_NO";
  public static final String EXTRA_MEMBER_NO = "MEMBERNO";
  public static final String EXTRA_ACTION = "action";
  public static final String EXTRA_TEAM_ID = "teamid";
  public static final String EXTRA_URL_VALUE = "url_value";

  @BindView(R.id.alipay_selected) ImageView alipaySelected;
  @BindView(R.id.wxpay_selected) ImageView wxpaySelected;
  @BindView(R.id.cupspay_selected) ImageView cupsSelected;
  @BindView(R.id.zhpay_selected) ImageView zhPaySelected;

  private float amount = 0.00f;
  private String referrerNo, memberNo;
  private String action, teamId;
  private String urlValue;
  // -1:未选择 0:支付宝，1:微信，2:银联
  private int payType = 0;
  /**
   * payOrder is null until the first server order arrives. The start methods, cancelPay and
   * queryPayState all read its id or channel info.
   */
  private PayOrderBean payOrder;

  private IWXAPI wxApi;
  private LocalBroadcastManager broadcastManager;
  /**
   * This request code marks the CMB screen's result. onActivityResult treats any other request
   * code as a UnionPay result.
   */
  private static final int REQUEST_ZH_PAY = 1;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_pay;
  }

  @Override
  protected void initTitle() {
    setTitleText("支付方式");
  }

  @Override
  protected void initViews() {
    // The initial check marks match the default payType of 0, which is Alipay.
    alipaySelected.setVisibility(View.VISIBLE);
    wxpaySelected.setVisibility(View.INVISIBLE);
    cupsSelected.setVisibility(View.INVISIBLE);
    zhPaySelected.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    amount = getIntent().getFloatExtra(EXTRA_MONEY_NUM, 0.00f);
    referrerNo = getIntent().getStringExtra(EXTRA_REFERRER_NO);
    memberNo = getIntent().getStringExtra(EXTRA_MEMBER_NO);
    action = getIntent().getStringExtra(EXTRA_ACTION);
    teamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
    memberNo = getIntent().getStringExtra(EXTRA_MEMBER_NO);
    urlValue = getIntent().getStringExtra(EXTRA_URL_VALUE);

    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    wxApi.registerApp("YOUR_WX_APP_ID");
    // Handling the launch intent here lets a WeChat payment callback that starts this activity
    // fresh reach onResp.
    wxApi.handleIntent(getIntent(), this);
    broadcastManager = LocalBroadcastManager.getInstance(WXPayEntryActivity.this);
  }

  @Override
  protected void reload() {

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls see the newest intent instead of the one that first
    // created the activity.
    setIntent(intent);
    wxApi.handleIntent(intent, this);
  }

  /**
   * Each channel button sets payType to 0 through 3 and shows only its own check mark. The pay
   * button starts the order.
   */
  @OnClick({R.id.alipay, R.id.wxpay, R.id.cupspay, R.id.zhpay, R.id.pay}) public void onClick(
      View view) {
    switch (view.getId()) {
      case R.id.alipay:
        payType = 0;
        alipaySelected.setVisibility(View.VISIBLE);
        wxpaySelected.setVisibility(View.INVISIBLE);
        cupsSelected.setVisibility(View.INVISIBLE);
        zhPaySelected.setVisibility(View.INVISIBLE);
        break;
      case R.id.wxpay:
        payType = 1;
        alipaySelected.setVisibility(View.INVISIBLE);
        wxpaySelected.setVisibility(View.VISIBLE);
        cupsSelected.setVisibility(View.INVISIBLE);
        zhPaySelected.setVisibility(View.INVISIBLE);
        break;
      case R.id.cupspay:
        payType = 2;
        alipaySelected.setVisibility(View.INVISIBLE);
        wxpaySelected.setVisibility(View.INVISIBLE);
        cupsSelected.setVisibility(View.VISIBLE);
        zhPaySelected.setVisibility(View.INVISIBLE);
        break;
      case R.id.zhpay:
        payType = 3;
        alipaySelected.setVisibility(View.INVISIBLE);
        wxpaySelected.setVisibility(View.INVISIBLE);
        cupsSelected.setVisibility(View.INVISIBLE);
        zhPaySelected.setVisibility(View.VISIBLE);
        break;
      case R.id.pay:
        submitPay();
        break;
    }
  }

  /**
   * The channel name and payWay are sent to the server. WeChat passes 2 and the others pass 0. For
   * WeChat, the installed check runs before any server order is created.
   */
  private void submitPay() {
    if (payType == -1) {
      showShortToast("请选择支付方式");
      return;
    }
    if (payType == 0) {
      createOrder(amount, "Alipay", 0);
    } else if (payType == 1) {
      if (!wxApi.isWXAppInstalled()) {
        showShortToast("未安装微信");
      } else {
        createOrder(amount, "Wxpay", 2);
      }
    } else if (payType == 2) {
      createOrder(amount, "Unionpay", 0);
    } else if (payType == 3) {
      createOrder(amount, "CMB", 0);
    }
  }

  /**
   * If the UnionPay plugin fails to launch, the server order is cancelled with a fire-and-forget
   * subscribe. A successful launch returns through the default branch of onActivityResult.
   */
  private void startUnionPay() {
    String data = payOrder.unionpay.info;
    try {
      // "00" 为生产环境模式
      UPPayAssistEx.startPay(this, null, null, data, "00");
    } catch (Throwable e) {
      showLongToast("调起支付失败请重试");
      Network.userApi().cancelPay(payOrder.id, 0).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe();
      CrashReport.postCatchedException(e);
    }
  }

  private void startZhPay() {
    Intent intent = new Intent(this, ZHPayActivity.class);
    intent.putExtra("data", payOrder.cmb.info);
    // The CMB screen's result comes back under REQUEST_ZH_PAY. Both RESULT_OK and RESULT_CANCELED
    // then query the server.
    startActivityForResult(intent, REQUEST_ZH_PAY);
  }

  private void startAlipay() {
    final String orderInfo = payOrder.alipay.info;
    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result string
    // is posted to payHandler to return to the main thread.
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(WXPayEntryActivity.this);
        String result = alipay.pay(orderInfo, true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        payHandler.sendMessage(msg);
      }
    };
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * Handler() binds to the looper of the thread that builds the activity, so handlePayResult runs
   * where the UI can be touched.
   */
  private Handler payHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      handlePayResult(msg.obj);
    }
  };

  private void handlePayResult(Object payResult) {
    PayResult result = new PayResult((String) payResult);
    String resultStatus = result.getResultStatus();
    // Only these two statuses count as a client-side failure and cancel the order. Every other
    // status, success included, is checked with the server instead of trusted.
    if (TextUtils.equals(resultStatus, "6001") || TextUtils.equals(resultStatus, "4000")) {
      showShortToast("支付失败");
      Network.userApi().cancelPay(payOrder.id, 0).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe();
    } else {
      queryPayState();
    }
  }

  private void startWxPay() {
    if (!wxApi.isWXAppInstalled()) {
      showShortToast("未安装微信");
    } else {
      PayReq req = new PayReq();
      req.appId = payOrder.wxpay.appid;
      req.partnerId = payOrder.wxpay.partnerid;
      req.prepayId = payOrder.wxpay.prepayid;
      req.packageValue = payOrder.wxpay.packageX;
      req.nonceStr = payOrder.wxpay.noncestr;
      req.timeStamp = payOrder.wxpay.timestamp;
      req.sign = payOrder.wxpay.sign;
      // sendReq returning false means WeChat was not opened. A launched payment reports back
      // through onResp.
      if (!wxApi.sendReq(req)) {
        showShortToast("唤起微信支付失败");
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_ZH_PAY:
          queryPayState();
          break;
        default:
          // With no result data, the outcome is unknown, so the server is asked.
          if (data == null) {
            queryPayState();
            return;
          }
          /*
           * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
           */
          String str = data.getExtras().getString("pay_result");
          if (str.equalsIgnoreCase("success")) {
            queryPayState();
          } else if (str.equalsIgnoreCase("fail")) {
            showLongToast("支付失败");
          } else if (str.equalsIgnoreCase("cancel")) {
            showLongToast("取消支付");
          }
          break;
      }
    } else if (resultCode == RESULT_CANCELED) {
      // A cancel from the CMB screen still queries the server, since the payment may already have
      // gone through.
      if (requestCode == REQUEST_ZH_PAY) {
        queryPayState();
      }
    }
  }

  /**
   * retryCount is shared by errors and "Wait" replies and is reset for each new order. For
   * example, Wait, Wait, then an error reaches 3 and reports the error. Each retry is 3 seconds
   * after the previous reply.
   */
  private Observer<BaseBean<PayState, Void>> payStateObserver =
      new Observer<BaseBean<PayState, Void>>() {

        @Override public void onCompleted() {

        }

        @Override public void onError(Throwable e) {
          retryCount++;
          if (retryCount == 3) {
            ErrorHandler.handleActivityError(WXPayEntryActivity.this,
                WXPayEntryActivity.class.getSimpleName(), e, true);
          } else {
            // The retry runs on the main thread after the delay. queryPayState then replaces
            // subscription with the new request.
            Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                  @Override public void call(Long aLong) {
                    queryPayState();
                  }
                });
          }
        }

        @Override public void onNext(BaseBean<PayState, Void> bean) {
          // Only code 100 is read as a valid state reply. Other codes go to
          // handleActivityBeanError with no retry.
          if (bean.code == 100) {
            String payState = bean.data.state;
            if (TextUtils.equals(payState, "Wait")) {
              retryCount++;
              // When the state is still Wait on the third reply, the screen gives up polling but
              // still finishes with RESULT_OK.
              if (retryCount == 3) {
                showLongToast("正在处理支付结果，请稍后查询");
                setResult(RESULT_OK);
                finish();
                return;
              }
              Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Long>() {
                    @Override public void call(Long aLong) {
                      queryPayState();
                    }
                  });
            } else if (TextUtils.equals(payState, "Abort")) {
              // After Abort or Cancel, the screen stays open, so the user can pick a channel and
              // pay again.
              hideWaitDialog();
              showLongToast("充值失败");
            } else if (TextUtils.equals(payState, "Cancel")) {
              hideWaitDialog();
              showLongToast("取消支付");
            } else if (TextUtils.equals(payState, "Success")) {
              hideWaitDialog();
              // Receivers registered with LocalBroadcastManager for this action are told the
              // payment succeeded.
              broadcastManager.sendBroadcast(new Intent("COM.KEQIONGZCdriver.KQZC.KQZC_CHANGE"));
              // The order id is appended to urlValue. For example, "detail?id=" with id 42 opens
              // "detail?id=42".
              if (!TextUtils.isEmpty(urlValue)) {
                startActivity(new Intent(WXPayEntryActivity.this,
                        HtmlActivity.class).putExtra("url",
                        urlValue + payOrder.id));
              }
              showLongToast("充值成功");
              setResult(RESULT_OK);
              finish();
            }
          } else {
            ErrorHandler.handleActivityBeanError(WXPayEntryActivity.this,
                WXPayEntryActivity.class.getSimpleName(), bean);
          }
        }
      };

  /**
   * retryCount is reset only in createOrder, so all polls for one order share the limit of 3.
   */
  private int retryCount = 0;

  private void queryPayState() {
    // The dialog cannot be cancelled, so the user waits until a poll ends the query. The second
    // argument to getPayState is fixed at 2.
    showWaitDialog("查询支付结果...").setCancelable(false);
    subscription = Network.userApi().getPayState(payOrder.id, 2).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(payStateObserver);
  }

  private void createOrder(float amount, final String payChannel, int payWay) {
    showWaitDialog("正在生成订单...").setCancelable(false);
    // Resetting retryCount here gives each new order a fresh limit of three polls.
    retryCount = 0;
    subscription = Network.userApi()
        .payCxCoin(amount, payChannel, payWay, referrerNo, memberNo, action, teamId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(payOrderObserver);
  }

  @Override public void onReq(BaseReq baseReq) {

  }

  /**
   * WeChat result codes 0 and -1 both defer to the server's record. -2 cancels the order, and any
   * other code is ignored.
   */
  @Override public void onResp(BaseResp baseResp) {
    // 5: 微信支付回调
    if (baseResp.getType() == 5) {
      int code = baseResp.errCode;
      switch (code) {
        case 0:
          queryPayState();
          break;
        case -1:
          queryPayState();
          break;
        case -2:
          showShortToast("取消支付");
          Network.userApi().cancelPay(payOrder.id, 0).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe();
          break;
      }
    }
  }

  private Observer<BaseBean<PayOrderBean, Void>> payOrderObserver =
      new Observer<BaseBean<PayOrderBean, Void>>() {

        @Override public void onCompleted() {
          // This hides the order dialog after the channel flow has been started. queryPayState
          // later shows its own dialog.
          hideWaitDialog();
        }

        @Override public void onError(Throwable e) {
          ErrorHandler.handleActivityError(WXPayEntryActivity.this,
              WXPayEntryActivity.class.getSimpleName(), e, true);
        }

        @Override public void onNext(BaseBean<PayOrderBean, Void> bean) {
          if (bean.code == 100) {
            // payOrder is stored before the switch because every launcher and every later callback
            // reads from it. payType is read here, at reply time, to choose the flow.
            payOrder = bean.data;
            switch (payType) {
              case 0:
                startAlipay();
                break;
              case 1:
                startWxPay();
                break;
              case 2:
                startUnionPay();
                break;
              case 3:
                startZhPay();
                break;
            }
          } else {
            ErrorHandler.handleActivityBeanError(WXPayEntryActivity.this,
                WXPayEntryActivity.class.getSimpleName(), bean);
          }
        }
      };
}
