/*
 * Shows web content in a WebView, either a URL or inline HTML taken from app.options, and can also
 * fetch activity info by id and load the URL it returns. onCreate sets the layout and runs
 * initViews, which sets the back button and title and then loads the url or the content. After
 * that, if activityId is not empty, onCreate sends request 86, and onSuccess parses the reply and
 * posts message 2 to the handler. hideKeyboard configures the WebView and loads response.url, so
 * it can only run after onSuccess has stored a parsed response.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.ActivityResponse;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.FileUtils;

public class WebContentActivity extends SuperActivity {

    private WebView webView;
    private ActivityResponse response;
    private WebHandler handler = new WebHandler(this);

    private void initScreenMetrics() {
        // The byte 86 tags this request, and onSuccess only handles replies that carry the same
        // id; the activity id comes from app.options.
        httpRequest = new HttpRequest((byte) 86, "http://app.driverplatform.example/jeecg/kqActivityInfoController.do?getActivityInfo", RequestParams.activityInfo(app.options.activityId), this, true);
    }

    private void onDownloadFailed() {
        initBackButton();
        showTitle(app.options.title);
    }

    private void showErrorOrDefault() {

        webView = (WebView) findViewById(R.id.webViewContent);

        // A non-null, non-empty url takes priority; a null or empty url falls through to rendering
        // app.options.content as HTML with an empty base URL.
        if ((app.options.url != null) && (app.options.url.length() > 0)) {
            // Only the URL branch installs UrlWebViewClient; inline HTML keeps the WebView's
            // default client.
            webView.setWebViewClient(new UrlWebViewClient(this));
            webView.loadUrl(FileUtils.normalizeUrl(app.options.url));
        } else {
            webView.loadDataWithBaseURL("", app.options.content, "text/html", "UTF-8", "");
        }
    }

    final void hideKeyboard() {
        webView.setInitialScale(50);
        // The value 2 is WebSettings.LOAD_NO_CACHE, so pages are always fetched from the network.
        webView.getSettings().setCacheMode(2);
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // response must already hold a successful parse result, or this dereference throws; the
        // LocalWebViewClient is installed after the load call is issued.
        webView.loadUrl(FileUtils.normalizeUrl(response.url));
        webView.setWebViewClient(new LocalWebViewClient(this));
    }

    @Override
    protected void initViews() {
        onDownloadFailed();
        showErrorOrDefault();
    }

    @Override
    public void onSuccess(byte responseId, String data) {
        super.onSuccess(responseId, data);
        switch (responseId) {
            case 86:
                try {
                    response = ResponseParser.parseActivityInfo(data);
                    // A reply parsed with success false reports its server message, while a parse
                    // exception reports its own text with the same error prefix.
                    if (response.success) {
                        handler.sendEmptyMessage(2);
                    } else {
                        setError(response.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setError("数据错误" + e.toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        initViews();
        // activityId must be non-null here, since equals is called on it; an empty id skips the
        // network fetch and leaves only the inline url or content shown.
        if (!app.options.activityId.equals("")) {
            initScreenMetrics();
        }
    }
}
