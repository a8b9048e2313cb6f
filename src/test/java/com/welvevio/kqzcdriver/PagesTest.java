/*
 * Checks the H5 pages' JavaScript bridge, the customer-service chat and the payment screen against
 * the backend. Pages are opened by tapping entries on the main screen. Each page is then driven
 * through bridge(), which takes the JavaScriptInterface registered as webViewListener, so the
 * tests call what a page's script would. Payment outcomes are set through test hooks on the
 * payment SDKs and through pay control calls. waitFinishing, payment and returnResult poll for or
 * relay the results. The after hook sets the WeChat-installed flag back to false, since one test
 * sets it to true.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.welvevio.kqzcdriver.activity.ChatActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.utils.JavaScriptInterface;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The H5 pages and their bridge, the customer-service chat and paying. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Base of the H5 addresses. Links under it load in the same view, while others go to an
     * outside activity.
     */
    private static final String H5 = "https://h5.ridehail.example";
    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        WXAPIFactory.setWXAppInstalledForTest(false);
        Drivers.end(host);
    }

    @Test
    public void pagesLoadTheirLinksAndWhatTheyCallOnTheBridgeIsDone() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        host.run(1500).findViewById(R.id.invitaion_frient_rl).performClick();
        Activity page = host.run(500);
        // The invite entry loads the invite page with type=Driver.
        assertEquals(H5 + "/h5pages/invite/index.html?type=Driver", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        JavaScriptInterface js = bridge(page);
        assertTrue(js.isLogin());
        assertEquals(d.uid, js.getUserId_2());
        assertEquals(d.onBackend().get("token").getAsString(), js.getToken());
        assertEquals("V2.5.1", js.getVersion());
        // getSignInfo returns a JSON object of header names and values. Sent on a plain request to
        // /driver/base/state, they must get code 100, so a page can sign its own API calls.
        JsonObject signed = JsonParser.parseString(js.getSignInfo()).getAsJsonObject();   // the page's own call to the API
        HttpURLConnection call = (HttpURLConnection) new URL(js.getBaseUrl() + "/driver/base/state").openConnection();
        for (String header : signed.keySet()) call.setRequestProperty(header, signed.get(header).getAsString());
        assertEquals(100, JsonParser.parseString(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("code").getAsInt());
        js.showShortMessage("邀请码已复制");
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
        // The download goes through DownloadManager, and the URI of the last enqueued request is
        // checked.
        js.downloadFile(H5 + "/download/poster.png", "海报", "", "poster.png", "image/png");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(H5 + "/download/poster.png", shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString());
        ((HtmlActivity) js).openWebUrl(H5 + "/h5pages/invite/rules.html");
        Activity rules = host.run(500);
        WebView view = rules.findViewById(R.id.webView);
        assertEquals(H5 + "/h5pages/invite/rules.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient links = shadowOf(view).getWebViewClient();
        // A link under H5 is taken over and loaded in the same view.
        assertTrue(links.shouldOverrideUrlLoading(view, H5 + "/h5pages/faq/driver/index.html"));
        assertEquals(H5 + "/h5pages/faq/driver/index.html", shadowOf(view).getLastLoadedUrl());
        // An outside link is also taken over, but the view keeps its last URL and the address goes
        // out as the data of a started activity.
        assertTrue(links.shouldOverrideUrlLoading(view, "https://elsewhere.example/"));   // not with the bridge: the browser
        assertEquals(H5 + "/h5pages/faq/driver/index.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // cancelWeb must finish the page.
        bridge(rules).cancelWeb();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void customerServiceChatLogsInAndAMessageIsAnswered() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers.loggedIn(host);
        host.run(1500).findViewById(R.id.person_contact_service_rl).performClick();
        bridge(host.run(500)).goServiceIm();                 // the FAQ page's 在线客服 link
        // Up to 5 s covers the chat login that comes before ChatActivity opens.
        Activity chat = host.runUntil(ChatActivity.class, 5000);
        host.run(500);
        // The chat login's user name starts with kqd_d.
        assertTrue(ChatClient.getInstance().currentUserName().startsWith("kqd_d"));

        // find returns the first match in a depth-first walk of the decor view.
        find(chat.getWindow().getDecorView(), EditText.class).setText("车费有疑问");
        find(chat.getWindow().getDecorView(), Button.class).performClick();
        host.run(500);
        // The conversation must hold three messages in order: the greeting, the sent text with
        // SUCCESS status, and the reply. The list adapter shows the same three.
        List<Message> shown = ChatClient.getInstance().chatManager().getConversation("IM_SERVICE_NUMBER").getAllMessages();
        assertEquals("您好，请问有什么可以帮您？", shown.get(0).body().getMessage());   // the robot's greeting
        assertEquals("车费有疑问", shown.get(1).body().getMessage());
        assertEquals(Message.Status.SUCCESS, shown.get(1).getStatus());
        assertEquals("已收到：车费有疑问", shown.get(2).body().getMessage());
        assertEquals(3, find(chat.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
    }

    @Test
    public void theWalletPagePaysWhichIsCancelledUnlessThePaymentGoesThrough() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        host.run(1500).findViewById(R.id.person_purse_rl).performClick();
        ((HtmlActivity) bridge(host.run(500))).goPayWithAmountActionReferrerMembernoTeamidUrl(100, "Recharge", "", "", "",
                H5 + "/h5pages/my_wallet/paid.html?id=");     // the page's 充值 100 link
        Activity pay = host.run(500);
        assertTrue(String.valueOf(pay), pay instanceof WXPayEntryActivity);

        // The first attempt fails, and the backend's pay order ends as Cancel.
        pay.findViewById(R.id.pay).performClick();            // Alipay, which answers unpaid
        host.run(1500);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", payment(d, null).get("state").getAsString());

        // The next Alipay result is success. The screen still finishes only after payment(d,
        // "Success") records the service's report and the screen's next poll sees it.
        PayTask.setNextResultForTest(PayTask.STATUS_SUCCESS);
        pay.findViewById(R.id.pay).performClick();
        host.run(1000);
        payment(d, "Success");                                 // the payment service tells the backend
        waitFinishing(pay, 8000);                              // the next poll
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        JsonObject paid = payment(d, null);
        // cxcoin equals the 100 that was recharged.
        assertEquals(100.0, paid.get("cxcoin").getAsDouble(), 0);
        // After finishing, the page shown is the paid address with the pay order's id appended.
        assertEquals(H5 + "/h5pages/my_wallet/paid.html?id=" + paid.get("id").getAsString(), host.shown().getIntent().getStringExtra("url"));
    }

    @Test
    public void paymentStatesAndChannelsShowTheirTexts() throws Exception {
        ApiSession driver = ApiSession.logIn();
        Activity pay = host.start(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXPayEntryActivity.EXTRA_MONEY_NUM, 50f));
        pay.findViewById(R.id.wxpay).performClick();
        host.run(100);
        pay.findViewById(R.id.pay).performClick();
        // With WeChat not installed at this point, the WeChat channel is refused with a toast at
        // once.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        host.run(100);
        UPPayAssistEx.setNextResultForTest("success");
        pay.findViewById(R.id.cupspay).performClick();
        host.run(100);
        pay.findViewById(R.id.pay).performClick();
        assertTrue(ApiSession.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        // The backend order is set to Abort before UnionPay's screen answers success, and the
        // screen must still show the failure toast.
        ApiSession.control("pay?phone=" + driver.phone + "&state=Abort");
        returnResult(pay);                                     // UnionPay's control answers
        host.run(1000);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setWXAppInstalledForTest(true);           // WeChat answers as a cancelled payment
        pay.findViewById(R.id.wxpay).performClick();
        host.run(100);
        pay.findViewById(R.id.pay).performClick();
        assertTrue(ApiSession.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        // WeChat's answer is delivered as a new intent on the pay screen, using the intent that
        // was started.
        new Instrumentation().callActivityOnNewIntent(pay, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        host.run(1000);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", JsonParser.parseString(ApiSession.control("pay?phone=" + driver.phone)).getAsJsonObject().get("state").getAsString());

        pay.findViewById(R.id.zhpay).performClick();
        host.run(100);
        pay.findViewById(R.id.pay).performClick();
        assertTrue(ApiSession.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent bank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The bank page is backed out of and the dialog confirmed, then its result code is handed
        // back to the pay screen with no data.
        Activity cmb = host.start(bank);                       // the bank's page; the driver backs out
        cmb.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(pay).receiveResult(bank, shadowOf(cmb).getResultCode(), null);
        // 12 s covers the three Wait answers 3 s apart, after which the screen finishes with the
        // still-processing toast.
        waitFinishing(pay, 12000);                             // Wait, Wait, Wait: 3 s apart
        assertEquals("正在处理支付结果，请稍后查询", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    private void waitFinishing(Activity a, long millis) throws Exception {
        // Runs the host in 200 ms steps until the activity is finishing or time is up. On timeout
        // it returns quietly and leaves the caller's assert to fail.
        for (long end = System.currentTimeMillis() + millis; !a.isFinishing() && System.currentTimeMillis() < end; ) host.run(200);
    }

    /** The driver's latest pay order on the backend; given a state, the payment service reports it first. */
    private static JsonObject payment(Drivers d, String state) throws Exception {
        // Without a state the control call only reads; with one, it first records that state as
        // the payment service's report.
        return JsonParser.parseString(Drivers.control("pay?phone=" + d.phone + (state == null ? "" : "&state=" + state))).getAsJsonObject();
    }

    /** Starts the screen the caller asked for a result from, and hands its result back as Android does. */
    private void returnResult(Activity caller) throws Exception {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity answer = host.start(request);
        // The answering screen's result code and intent are delivered to caller together with the
        // original request.
        shadowOf(caller).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    /** What a page's script reaches as window.webViewListener. */
    private static JavaScriptInterface bridge(Activity page) {
        // Fails the test before the cast if the page is not an HtmlActivity.
        assertTrue(String.valueOf(page), page instanceof HtmlActivity);
        return (JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("webViewListener");
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Checks the view itself first, then its children depth first, and returns null when
        // nothing in the tree matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
