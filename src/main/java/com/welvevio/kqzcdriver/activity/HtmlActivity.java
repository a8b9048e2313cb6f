/*
 * Hosts a web page in a WebView and exposes this activity to the page's JavaScript as
 * webViewListener, so the page can read login, device, time and signing data and can start
 * payment, download, sharing, support chat and navigation. The page URL comes from the "url"
 * intent extra and is also the host that MyWebViewClient compares against, so only links on that
 * host stay inside. Payment, chat and file-picker screens are started for a result, and
 * onActivityResult routes each request code back into the page or finishes this screen. The two
 * upload callback fields carry a pending file-chooser request from MyWebChromeClient to
 * onActivityResult.
 */
package com.welvevio.kqzcdriver.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.LoginInfo;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.MyDownLoadManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.utils.ImageUtils;
import com.welvevio.kqzcdriver.utils.JavaScriptInterface;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.MD5Utils;
import com.welvevio.kqzcdriver.utils.NativeUtils;
import com.welvevio.kqzcdriver.utils.TDevice;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class HtmlActivity extends BaseActivity implements DownloadListener, JavaScriptInterface {
    private String url;
    private Intent intent;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Pending single-file chooser callback set by openFileChooser; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file chooser callback set by onShowFileChooser; handleFileChooserResult or the
     * cancel branch answers it and sets it back to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private static final int REQUEST_PAY_TEAMID=1;
    private static final int REQUEST_PAY_MEMBER=2;
    /**
     * Share progress feedback: onStart opens a non-cancelable wait dialog, and each of the three
     * end callbacks closes it before its toast.
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showWaitDialog("正在分享...").setCancelable(false);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            hideWaitDialog();
            showShortToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            hideWaitDialog();
            showShortToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            hideWaitDialog();
            showShortToast("取消分享");
        }
    };

    @Override
    protected void reload() {
        // Re-reading the extra also refreshes the url field, which shouldOverrideUrlLoading uses
        // as the host a link must match to stay in this view.
        intent = getIntent();
        url = intent.getStringExtra("url");
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void openWebUrl(String url){
        // Each call stacks a new HtmlActivity on top of this one instead of navigating the current
        // WebView.
        startActivity(new Intent(this,HtmlActivity.class).putExtra("url", url));
    }
    @Override
    protected void initTitle() {
        showBackButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);
        // Every @JavascriptInterface method of this activity becomes callable from page script as
        // webViewListener.method(...).
        webView.addJavascriptInterface(this, "webViewListener");
        webView.setLongClickable(false);
        // Returning true consumes the long press, so the WebView shows no default long-press menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setDownloadListener(this);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // API 17 and above only: media may start without a user tap.
        if (Build.VERSION.SDK_INT > 16) {
            settings.setMediaPlaybackRequiresUserGesture(false);//允许h5自动播放
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    @JavascriptInterface
    public void showLongMessage(String message) {
        showLongToast(message);
    }

    @Override
    @JavascriptInterface
    public void showShortMessage(String message) {
        showShortToast(message);
    }

    @Override
    @JavascriptInterface
    public String getToken() {
        return UserManager.getInstance().getToken();
    }

    @Override
    @JavascriptInterface
    public String getUserId_2() {

        return UserManager.getInstance().getUid();
    }

    @JavascriptInterface
    @Override
    public boolean isLogin() {
        return UserManager.getInstance().isLoggedIn();
    }

    @Override
    @JavascriptInterface
    public long getTime() {

        return AppCacheManager.getInstance().getServerTime();
    }

    @Override
    @JavascriptInterface
    public String getVersion() {

        return "V" + TDevice.getVersionName();
    }

    @Override
    @JavascriptInterface
    public String signTime(String time, String salt) {


        // The digest input is area, token, a fixed salt, the caller's time, client info and the
        // caller's salt, joined in that order with no separators, so the page must build the same
        // string to check it.
        String token = getToken();
        String area = getArea();

        String str = area + token + "SIGN_SALT_PLACEHOLDER" + time + getClient() + salt;

        return MD5Utils.md5Hex(str);
    }

    @Override
    @JavascriptInterface
    public String getClient() {

        return AppCacheManager.getInstance().getClientInfo();
    }

    @Override
    @JavascriptInterface
    public String getArea() {
        return CarPositionManager.getInstance().getCityCode();
    }

    @Override
    @JavascriptInterface
    public String getBaseUrl() {

        // base url without the trailing slash
        return "https://api.rideservice.example/".substring(0, "https://api.rideservice.example/".length() - 1);
    }

    @Override
    @JavascriptInterface
    public void startPayActionTeamid(int money, String itemname, String teamid) {
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        // The int overload casts to float so WXPayEntryActivity always finds MONEY_NUM as a float
        // extra, whichever overload the page calls.
        intent.putExtra("MONEY_NUM", (float) money);
        intent.putExtra("action",itemname);
        intent.putExtra("teamid",teamid);
        startActivityForResult(intent,REQUEST_PAY_TEAMID);
    }
    @JavascriptInterface
    public void startPayActionTeamid(float money, String itemname, String teamid) {
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("MONEY_NUM", money);
        intent.putExtra("action",itemname);
        intent.putExtra("teamid",teamid);
        startActivityForResult(intent,REQUEST_PAY_TEAMID);
    }

    @Override
    @JavascriptInterface
    public String getDeviceId_2() {
        return AppCacheManager.getInstance().getDeviceId();
    }

    @Override
    @JavascriptInterface
    public void doLoginUidExpirePhone(String token, String uid, String expire, String phone) {
      LoginInfo loginInfo=new LoginInfo();
        loginInfo.token=token;
        loginInfo.uid=uid;
        // expire must be a decimal number string; otherwise Long.valueOf throws and saveLoginInfo
        // is never reached.
        loginInfo.expire=Long.valueOf(expire);
        loginInfo.phone=phone;
        UserManager.getInstance().saveLoginInfo(loginInfo);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK is passed every result first, so its callbacks run even when the request
        // code is none of the cases below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        LogUtils.logError("resultCode", resultCode+"");
        // Only RESULT_OK results reach this switch: a team payment reloads the page, a member
        // payment or a finished support chat closes this screen, and request code 16 hands the
        // picked file to the pending chooser callback.
        if (resultCode==RESULT_OK) {
            switch (requestCode){
                case REQUEST_PAY_TEAMID:
                    webView.reload();
                    break;
                case IMLoginActivity.REQUEST_CODE_IM:
                    finish();
                    break;
                // If neither chooser callback is pending, the method returns here and nothing is
                // delivered to the page.
                case 16:
                    if (null == uploadMessage && null == uploadMessageAboveL) {
                        return;
                    }


                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                    if (result != null) {
                        // The array-based callback takes precedence, and handleFileChooserResult
                        // also reads ClipData for multiple picks; the older callback gets only the
                        // single data Uri.
                        if (uploadMessageAboveL != null) {
                            handleFileChooserResult(requestCode, resultCode, data);
                        } else if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        }

                    }
                    break;
                case REQUEST_PAY_MEMBER:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }else if (resultCode==RESULT_CANCELED){
            // On cancel the pending chooser callback receives null, so the page's file input is
            // not left waiting; only one of the two callbacks is answered per result.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }else if (uploadMessageAboveL != null){
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent){

        // Acts only on request code 16 with a pending array callback, and both paths end by
        // answering the callback once and then clearing it.
        if (requestCode != 16 || uploadMessageAboveL == null)
            return;

        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // ClipData carries multi-selection: for example, three picked images give a
            // three-element array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // A non-null data string replaces any ClipData array with a one-element array, so one
            // Uri reaches the page in that case.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // results stays null if the pick failed or returned no intent, which the page sees as no
        // file chosen.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    @Override
    public void back(View view) {
        // The title-bar back button and the system back key share this rule: step back through
        // WebView history first, and only at the first page finish with RESULT_OK.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clients are detached, JavaScript turned off and the bridge removed before destroy(), so
        // no page callback reaches this activity while it is being torn down; the share SDK is
        // released after super.onDestroy().
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViewsInLayout();
        webView.removeAllViews();
        webView.removeJavascriptInterface("webViewListener");
        webView.destroy();
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
    /**
     * Keeps same-host http(s) navigation inside this WebView and shows the page title once loading
     * finishes.
     */
    class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link off the opened page's host goes to the browser, so only that host sees webViewListener.
            if (url != null && (!url.startsWith("http:") && !url.startsWith("https:")
                    || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(HtmlActivity.this.url)).getHost()))) {
                // Example: a tel: link, or an https link to another host, goes to whatever app
                // handles ACTION_VIEW; if none exists, the link is logged and dropped, and the
                // WebView still does not load it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtils.logError("htmlActivity", "no handler for " + url);
                }
                return true;
            }
            // A same-host link restarts the progress bar at zero; MyWebChromeClient hides it again
            // as progress passes 90.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title is set again when the page finishes, in case onReceivedTitle did not fire
            // for this load.
            setTitleText(webView.getTitle());
            super.onPageFinished(view, url);
        }
    }
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides once progress is above 90, so at 91 it is already gone and does not
            // wait for 100.
            if (newProgress > 90) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setTitleText(title);
            super.onReceivedTitle(view, title);
        }

        //Android 浏览器 file域的 input 不支持图片上传，所以需要重写 openFileChooser 方法
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

            // Used by older WebViews that call this method without @Override; the picked Uri comes
            // back through onActivityResult.
            uploadMessage = valueCallback;
            openImagePicker();
            LogUtils.logError("htmlActivity", "openFileChooser -> Android >= 4.1.1 ");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogUtils.logError("htmlActivity", "openFileChooser -> Android >= 5.0 ");

            // Returning true means the app now owns filePathCallback and must answer it, which
            // onActivityResult and handleFileChooserResult do.
            uploadMessageAboveL = filePathCallback;
            openImagePicker();
            return true;
        }


    }

    @Override
    @JavascriptInterface
    public void goPayWithAmountActionReferrerMemberno(float amount, String itemname, String referrer_no, String memberno) {

        // The member-payment overloads pass REQUEST_PAY_MEMBER, so a successful payment closes
        // this screen with RESULT_OK instead of reloading the page.
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("MONEY_NUM", amount);
        intent.putExtra("MEMBERNO",memberno);
        intent.putExtra("REFERRER_NO",referrer_no);
        intent.putExtra("action",itemname);
        startActivityForResult(intent,REQUEST_PAY_MEMBER);


    }


    @Override
    @JavascriptInterface
    public void goPayWithAmountActionReferrerMemberno(int amount, String itemname, String referrer_no, String memberno) {
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("MONEY_NUM", (float)amount);
        intent.putExtra("MEMBERNO",memberno);
        intent.putExtra("REFERRER_NO",referrer_no);
        intent.putExtra("action",itemname);
        startActivityForResult(intent, REQUEST_PAY_MEMBER);

    }

    /**
     * In this variant, membernos is stored as REFERRER_NO, and url_value and teamid are passed on
     * as extras.
     */
    @JavascriptInterface
    public void goPayWithAmountActionReferrerMembernoTeamidUrl(float amount, String action, String membernos, String memberno, String teamid, String url_value){
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("MONEY_NUM", amount);
        intent.putExtra("MEMBERNO",memberno);
        intent.putExtra("REFERRER_NO",membernos);
        intent.putExtra("action",action);
        intent.putExtra("url_value",url_value);
        intent.putExtra("teamid",teamid);
        startActivityForResult(intent, REQUEST_PAY_MEMBER);
    }


    @JavascriptInterface
    public void goPayWithAmountActionReferrerMembernoTeamidUrl(int amount, String action, String membernos, String memberno, String teamid, String url_value){
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        intent.putExtra("MONEY_NUM", (float)amount);
        intent.putExtra("MEMBERNO",memberno);
        intent.putExtra("REFERRER_NO",membernos);
        intent.putExtra("action",action);
        intent.putExtra("url_value",url_value);
        intent.putExtra("teamid",teamid);
        startActivityForResult(intent, REQUEST_PAY_MEMBER);
    }

    @Override
    @JavascriptInterface
    public String getHeaderVersion() {
        // The same number is passed into the sign computation in getSignInfo.
        return String.valueOf(20071);
    }

    @Override
    @JavascriptInterface
    public void downloadFile(String url, String title, String desc, String name, String mimetype) {

        // The page supplies every download field itself, unlike onDownloadStart, which works out
        // the file name.
        MyDownLoadManager.getInstance(this).enqueueDownload(url, title, desc, name, mimetype);
    }

    @Override
    @JavascriptInterface
    public String getSignInfo() {

        // Visitors who are not logged in are signed with the token "guest".
        String token = "guest";
        if (UserManager.getInstance().isLoggedIn()) {
            token = UserManager.getInstance().getToken();
        }

        String area = CarPositionManager.getInstance().getCityCode();
        // The nonce comes from System.nanoTime(), so it changes on every call and is written into
        // both the signature input and the JSON.
        long nonce = System.nanoTime();
        String time = AppCacheManager.getInstance().getServerTime() + "";
        String client = AppCacheManager.getInstance().getClientInfo();

        // The Sign field holds whatever NativeUtils.s2 returns for these arguments, including the
        // version number that getHeaderVersion also reports.
        String sign = NativeUtils.s2("", token, area, nonce + "", time, client, "android_driver", String.valueOf(20071), "sign", 0);

        // The JSON is built by hand; Token, Area, Client and Sign are quoted strings, while Nonce
        // and Time are bare numbers, e.g. {"Token":"guest",...,"Nonce":123,"Time":456}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Token\":").append("\"").append(token).append("\",");
        sb.append("\"Area\":").append("\"").append(area).append("\",");
        sb.append("\"Client\":").append("\"").append(client).append("\",");
        sb.append("\"Sign\":").append("\"").append(sign).append("\",");
        sb.append("\"Nonce\":").append(nonce).append(",");
        sb.append("\"Time\":").append(time).append("}");

        return sb.toString();
    }

    @Override
    @JavascriptInterface
    public void goServiceIm() {
        IMLoginActivity.start(this, null);
    }

    @Override
    @JavascriptInterface
    public void goCallService() {
        TDevice.callPhone(this, getString(R.string.phoneNum));
    }

    @Override
    @JavascriptInterface
    public void cancelWeb() {
        finish();
    }

    private void openImagePicker() {
        ImageUtils.pickImage(this);
    }

    @Override
    public void onDownloadStart(String url, String s1, String contentDisposition, String mimetype,
                                long contentLength) {
        String fileName = null;
        final String shit = "filename";
        // Example: for "attachment; filename=a.pdf", the part " filename=a.pdf" splits on '=' into
        // two pieces, giving "a.pdf"; a part with more than one '=' gives no name.
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.toLowerCase().contains(shit)) {
            String[] results = contentDisposition.split(";");
            for (String result : results) {
                if (result.contains(shit)) {
                    String[] tmp = result.split("=");
                    if (tmp.length == 2)
                        fileName = tmp[1];
                }
            }
        }
        // Fallback is the text after the last '/', so an URL ending in /files/app.apk yields
        // "app.apk".
        if (TextUtils.isEmpty(fileName)) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if (fileName == null)
            fileName = MD5Utils.md5Hex(url);

        // The chosen file name serves as both the download title and the saved name.
        MyDownLoadManager.getInstance(this).enqueueDownload(url, fileName, "正在下载...", fileName, mimetype);


    }

    @Override
    @JavascriptInterface
    public void openShareImageUrlShareUrlTitleDesc(String s, String s1, String s2, String s3) {
        try {

            ShareBoardConfig config = new ShareBoardConfig();
            config.setTitleVisibility(false);
            config.setIndicatorVisibility(false);
            config.setShareboardBackgroundColor(Color.WHITE);
            config.setCancelButtonVisibility(false);
            // Parameters map in order to thumbnail image URL, link URL, title and description.
            UMImage image = new UMImage(this, s);
            UMWeb web = new UMWeb(s1);
            web.setTitle(s2);
            web.setDescription(s3);
            web.setThumb(image);
            // The board shows four platforms with no title, indicator or cancel button, and
            // reports progress through shareListener.
            new ShareAction(this)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .open(config);

        }catch (Exception e){

            // Any failure while building or opening the share board is reported through
            // CrashReport and not rethrown into the page.
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen closes any wait dialog still open, including the one
        // shareListener opens when sharing starts.
        hideWaitDialog();
    }
}
