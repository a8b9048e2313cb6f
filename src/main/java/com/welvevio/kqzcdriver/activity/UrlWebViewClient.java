package com.welvevio.kqzcdriver.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of a page opened by address inside the web content screen.
 */
class UrlWebViewClient extends WebViewClient {
    private final WebContentActivity activity;

    UrlWebViewClient(WebContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
