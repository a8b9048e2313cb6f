/*
 * Shows a payment page in a WebView and reports how it ended through the activity result. The HTML
 * comes from the "data" intent extra and is loaded by reload. Later navigations pass through the
 * WebViewClient: the return link finishes with RESULT_OK, keyboard links go to CMBKeyboardFunc,
 * and every other link loads in place. Each load first removes all cookies. Backing out asks for
 * confirmation before finishing with RESULT_CANCELED.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cmb.pb.util.CMBKeyboardFunc;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.utils.DialogHelp;

public class ZHPayActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhpay;
    }

    @Override
    protected void initTitle() {
        setTitleText("一网通支付");
        // With the back button hidden, the page is left through the onBackPressed confirmation or
        // the return link.
        hideBackButton();
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setSaveFormData(false); // 不保存表单数据
        settings.setSavePassword(false); // 不保存密码
        settings.setSupportZoom(false); // 不支持局部缩放

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);

        // 设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // Starts as true so that the return-link and keyboard branches stop the WebView
                // from navigating on its own.
                boolean hanlderResult = true;

                // A new CMBKeyboardFunc is built for every intercepted URL.
                CMBKeyboardFunc func = new CMBKeyboardFunc(ZHPayActivity.this);
                // 自定义返回URL scheme 或 wap支付完成后自定义的返回链接地址
                if (url.endsWith("/app/handle/cmbback")) {
                    // Matches on the path suffix alone, so any URL ending this way is taken as a
                    // completed payment.
                    setResult(RESULT_OK);
                    finish();
                }
                // 由招行键盘处理的链接
                else if (func.HandleUrlCall(webView, url)) {
                } else {
                    // The progress bar is reset and shown again here, because onProgressChanged
                    // hides it near the end of each load.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    loadUrl(url);
                    hanlderResult = super.shouldOverrideUrlLoading(view, url);

                }
                return hanlderResult;

            }
        });

        // 设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            // 设置网页加载的进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hides the bar once progress passes 90: at 91 it disappears, while at 90 it stays
                // visible.
                if (newProgress > 90) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        loadHtmlData(getIntent().getStringExtra("data"));
    }

    private void loadUrl(final String url) {

        // Any exception from clearing cookies is swallowed, so the page still loads even when the
        // clear fails.
        try {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }

        webView.loadUrl(url);
    }

    private void loadHtmlData(final String data) {

        try {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }

        // The HTML string is loaded directly as UTF-8 text/html with no base URL, so the extra
        // must hold the whole page.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // The first listener confirms the cancellation and returns RESULT_CANCELED. The second
        // only closes the dialog, so the payment page stays open.
        DialogHelp.createTwoButtonDialog(this, "确定取消支付？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }
}
