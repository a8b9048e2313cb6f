/*
 * Signs the user into the customer-service chat SDK and then opens ChatActivity, finishing itself
 * with RESULT_OK once the chat has launched. When the SDK has no earlier login, it first fetches
 * chat credentials from the server and logs in with them. Each path then goes through
 * loadGreeting, which refreshes a cached robot greeting at most once every five minutes before
 * startChat runs. A wait dialog is shown from initViews until finish, which every success and
 * failure path calls.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.IM;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.network.clientAndApi.HttpClientAndFactory;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IMLoginActivity extends BaseActivity {

    /**
     * HtmlActivity matches this request code and closes itself when the chat screen returns
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_IM = 273;
    private String imMsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imlogin;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {
        // Optional text passed on to ChatActivity in the bundle; start() fills it, and it may be
        // null.
        imMsg = getIntent().getStringExtra("im_msg");
        showWaitDialog("正在加载...").setCancelable(false);
        // An earlier SDK login skips the credential request and goes straight to the greeting
        // check.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            loadGreeting();
        } else {
            login();
        }
    }

    private void login() {
        subscription = Network.otherServerApi()
                .getImKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<IM, Void>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showLongToast("加载出错，请重试");
                        finish();
                    }

                    @Override
                    public void onNext(BaseBean<IM, Void> baseBean) {
                        // Only code 100 continues to the chat login; any other code, like a
                        // network error, shows a toast and closes the screen.
                        if (baseBean.code == 100) {
                            loginChat(baseBean.data);
                        } else {
                            showLongToast("加载出错，请重试");
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
    }

    @Override
    public void finish() {
        hideWaitDialog();
        super.finish();
    }

    private void loginChat(IM im) {
        // On success the flow continues to loadGreeting; on error it logs, toasts and finishes,
        // and progress updates are ignored.
        ChatClient.getInstance().login(im.key, im.pwd, new com.hyphenate.helpdesk.callback.Callback() {
            @Override
            public void onSuccess() {
                loadGreeting();
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logError("imLogin", s);
                showLongToast("加载出错，请重试");
                finish();
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void loadGreeting() {

        // A missing cache entry reads as 0, so the first run always fetches from the network.
        long time = (Long) CacheManager.getInstance().get("get_robot_time", 0L);
        // Example: cached 1,000,000 ms and server time 1,200,000 ms differ by 200,000, which is
        // below 300,000, so the cached greeting is used.
        if ((AppCacheManager.getInstance().getServerTime() - time) < 5 * 60 * 1000) {
            //大于五分钟就重新请求机器人配置
            Log.d(IMLoginActivity.class.getSimpleName(), "robot msg from cache");
            startChat();
        } else {

            // A failed request still opens the chat, just without refreshing the cache.
            HttpClientAndFactory.getInstance()
                    .requestUrl("https://kefu.easemob.com/v1/Tenants/TENANT_ID/robots/visitor/greetings/app", new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                           startChat();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            String dt = response.body().string();
                            Log.d(IMLoginActivity.class.getSimpleName(), "robot msg from net");
                            // The timestamp and the response body are stored together, so the next
                            // check within five minutes skips the request.
                            CacheManager.getInstance().putString("get_robot_time", "" + AppCacheManager.getInstance().getServerTime());
                            CacheManager.getInstance().putString("robt_cache",dt);
                            startChat();

                        }
                    });

        }

    }

    private void startChat() {

        // The chat screen is started on the UI thread because startChat can be called from the
        // OkHttp callback thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Bundle b = new Bundle();
                b.putString("im_msg", imMsg);
                IntentBuilder builder = new IntentBuilder(IMLoginActivity.this).setTargetClass(ChatActivity.class);
                // Visitor details are attached only for a logged-in user; guests open the chat
                // anonymously.
                if (UserManager.getInstance().isLoggedIn()) {
                    VisitorInfo visitorInfo=new VisitorInfo();
                    visitorInfo.nickName("安卓司机端");
                    visitorInfo.name(UserManager.getInstance().getUserInfo().name);
                    visitorInfo.phone(UserManager.getInstance().getPhone());
                    visitorInfo.description(AppCacheManager.getInstance().getClientInfo());
                           builder  .setVisitorInfo(visitorInfo);
                }
                builder.setServiceIMNumber("IM_SERVICE_NUMBER")
                        .setShowUserNick(true)
                        .setBundle(b)
                        .setTitleName("客服");
                startActivity(builder.build());
                // RESULT_OK tells the caller the chat opened; finish() also closes the wait
                // dialog.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public static void start(BaseActivity activity, String imMsg) {

        // Needs a BaseActivity caller so the chat result comes back under REQUEST_CODE_IM.
        Intent i = new Intent(activity, IMLoginActivity.class);
        i.putExtra("im_msg", imMsg);
        activity.startActivityForResult(i, REQUEST_CODE_IM);
    }


}
