package com.welvevio.kqzcdriver.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of an activity page inside the web content screen.
 */
class LocalWebViewClient extends WebViewClient {
    private final WebContentActivity activity;

    LocalWebViewClient(WebContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
