// Stand-in for China Merchants Bank's cmb.pb.util.CMBKeyboardFunc: takes over the links that call
// the bank's secure password keyboard (host "cmbls") inside the one-network-pay web page and
// leaves every other link to the page. No bank keyboard exists here, so a keyboard call is
// consumed and no password is ever entered: the payment stays unpaid. Only a test can make it
// complete, by giving the bank's return link, which the page is then redirected to as the bank's
// page does after a payment.
package cmb.pb.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class CMBKeyboardFunc {
    private static final String KEYBOARD_HOST = "cmbls";

    private static final List<String> keyboardCalls = new ArrayList<>();
    private static String paidReturnUrl;

    private final Activity activity;

    public CMBKeyboardFunc(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the return link of a completed payment, followed at the next keyboard call; used once. */
    public static synchronized void setPaidReturnUrlForTest(String url) {
        paidReturnUrl = url;
    }

    /** Test hook: the keyboard links handled so far, oldest first. */
    public static synchronized List<String> keyboardCallsForTest() {
        return new ArrayList<>(keyboardCalls);
    }

    /** True when the link is a keyboard call and was handled here. */
    public boolean HandleUrlCall(final WebView webView, String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        if (!KEYBOARD_HOST.equalsIgnoreCase(uri.getHost())) return false;
        final String returnUrl;
        synchronized (CMBKeyboardFunc.class) {
            keyboardCalls.add(url);
            returnUrl = paidReturnUrl;
            paidReturnUrl = null;
        }
        if (returnUrl != null && webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebViewClient client = Build.VERSION.SDK_INT >= 26 ? webView.getWebViewClient() : null;
                    if (client == null || !client.shouldOverrideUrlLoading(webView, returnUrl)) {
                        webView.loadUrl(returnUrl);
                    }
                }
            });
        }
        return true;
    }
}
