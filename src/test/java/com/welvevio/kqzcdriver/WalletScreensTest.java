/*
 * Drives the KQ-coin, member-join, withdraw and extra-fee screens under Robolectric. Each test
 * logs a driver in through ApiSession where the screen needs one, and can seed backend data with
 * ApiSession.control. It then starts the screen through AppHost, types into fields, clicks views
 * and checks labels, toasts, dialogs and started or result intents. Results that wait on a network
 * answer are polled with ApiSession.until, while click results are flushed by idling the main
 * looper.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.welvevio.kqzcdriver.activity.AddOtherPrice;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.activity.KQMoneyActivity;
import com.welvevio.kqzcdriver.activity.VipJoinActivity;
import com.welvevio.kqzcdriver.activity.WithDrawActivity;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The KQ coin, member join, withdraw and extra-fee screens, started as the app would start them. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    @After
    public void logOut() {
        // Lets ButterKnife's click debouncing re-enable clicks before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // UserManager is a shared instance, so logging out here keeps one test's driver from being
        // seen by the next test.
        UserManager.getInstance().logout();
    }

    @Test
    public void kqCoinBalanceIsShownAndPartWithdrawn() throws Exception {
        ApiSession driver = ApiSession.logIn();
        // Seeds 50 KQ coins for this driver before the screen loads, so both the total and the
        // withdrawable balance should read 50.0.
        ApiSession.control("kqcoin?phone=" + driver.phone + "&coin=50");
        // Global data holds the out_page URL that the history intent is compared against at the
        // end.
        ApiSession.loadGlobalData();
        Activity screen = new AppHost().start(KQMoneyActivity.class);
        TextView total = screen.findViewById(R.id.textViewWealthPointsNum);
        TextView withdrawable = screen.findViewById(R.id.textViewSpendPointsNum);
        // The label is filled from a network answer, so the test polls it instead of reading it at
        // once.
        assertTrue(ApiSession.until(() -> "50.0".equals(withdrawable.getText().toString()), 5000));

        type(screen, R.id.editTextNum, "20");
        screen.findViewById(R.id.buttonOk).performClick();
        // Withdrawing 20 of 50 leaves 30.0 withdrawable, while the total label stays at 50.0.
        assertTrue(ApiSession.until(() -> "30.0".equals(withdrawable.getText().toString()), 5000));
        assertEquals("50.0", total.getText().toString());

        AlertDialog done = null;
        // Keeps the most recently shown AlertDialog, which is the one opened after the withdrawal.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) done = (AlertDialog) d;
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the activity start queued by the button, so the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(AppCacheManager.getInstance().getGlobalData(false).out_page, history.getStringExtra("url"));
    }

    @Test
    public void kqCoinWithdrawNeedsAnAmountWithinTheBalance() throws Exception {
        ApiSession.logIn();
        Activity screen = new AppHost().start(KQMoneyActivity.class);
        TextView withdrawable = screen.findViewById(R.id.textViewSpendPointsNum);
        // No coin was seeded here, so the balance shows 0.0 and any positive amount is over it.
        assertTrue(ApiSession.until(() -> "0.0".equals(withdrawable.getText().toString()), 5000));

        // 1.234 gets the malformed-amount toast, while 1, a well-formed amount above the 0.0
        // balance, gets the over-balance toast.
        assertEquals("请正确输入金额", tap(screen, R.id.editTextNum, "1.234", R.id.buttonOk));
        assertEquals("输入金额大于可提现金额", tap(screen, R.id.editTextNum, "1", R.id.buttonOk));
        screen.findViewById(R.id.title_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void memberNumberIsPickedAndJoinGoesOnToPayment() throws Exception {
        ApiSession driver = ApiSession.logIn();
        Activity screen = new AppHost().start(VipJoinActivity.class);
        TextView second = screen.findViewById(R.id.no2);
        // Member numbers arrive from the backend with an "Ax." prefix, so seeing it means the list
        // has loaded.
        assertTrue(ApiSession.until(() -> second.getText().toString().startsWith("Ax."), 5000));

        screen.findViewById(R.id.rl_no2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img2).getVisibility());
        screen.findViewById(R.id.money_198).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.credit).performClick();
        // The payment screen is started only after a backend answer, so its start is polled for.
        assertTrue(ApiSession.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 5000));
        Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // MEMBERNO is the shown number without its three-character prefix, e.g. "Ax.1234" gives
        // "1234".
        assertEquals(second.getText().toString().substring(3), pay.getStringExtra("MEMBERNO"));
        assertEquals("Join", pay.getStringExtra("action"));
        assertEquals(198f, pay.getFloatExtra("MONEY_NUM", 0), 0f);
        new AppHost().start(pay).findViewById(R.id.pay).performClick();   // Alipay, which answers unpaid
        // A condition that is never true makes this a plain wait, giving the pay request time to
        // reach the backend.
        ApiSession.until(() -> false, 1500);
        // The control call answers with the driver's latest pay order, and its coin of 198 shows
        // that the chosen amount reached the backend.
        assertEquals(198, JsonParser.parseString(ApiSession.control("pay?phone=" + driver.phone)).getAsJsonObject().get("coin").getAsDouble(), 0);
    }

    @Test
    public void memberJoinNeedsAValidReferrerAndAPickedNumber() throws Exception {
        ApiSession.logIn();
        Activity screen = new AppHost().start(VipJoinActivity.class);
        TextView first = screen.findViewById(R.id.no1);
        assertTrue(ApiSession.until(() -> first.getText().toString().startsWith("Ax."), 5000));

        // C1.2345 fails the referrer check, while b1.2345 passes it and is stopped only because no
        // member number was picked.
        assertEquals("请正确输入推荐人会员号", tap(screen, R.id.parentNo, "C1.2345", R.id.credit));
        assertEquals("请选择您的会员号", tap(screen, R.id.parentNo, "b1.2345", R.id.credit));
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
    }

    @Test
    public void extraFeesGoBackToTheCaller() throws Exception {
        Activity screen = new AppHost().start(AddOtherPrice.class);
        type(screen, R.id.speedPrice, "12.5");
        type(screen, R.id.paringPrice, "5");
        type(screen, R.id.otherPrice, "0");
        // The surrounding spaces are expected to be trimmed from the returned price_content.
        type(screen, R.id.editText3, " 过桥费 ");
        screen.findViewById(R.id.buttonOk).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent fees = shadowOf(screen).getResultIntent();
        assertEquals("12.5", fees.getStringExtra("speed_price"));
        assertEquals("5", fees.getStringExtra("parking_price"));
        assertEquals("0", fees.getStringExtra("other_price"));
        assertEquals("过桥费", fees.getStringExtra("price_content"));
    }

    @Test
    public void extraFeesMustBeAmounts() throws Exception {
        Activity screen = new AppHost().start(AddOtherPrice.class);
        type(screen, R.id.paringPrice, "5");
        type(screen, R.id.otherPrice, "-1");
        // Fields are checked speed, then parking, then other: "01" stops at speed, an empty
        // parking field stops the next tap, and once parking is 5.50 the -1 in other is reached.
        assertEquals("请正确输入高速费用金额", tap(screen, R.id.speedPrice, "01", R.id.buttonOk));
        type(screen, R.id.paringPrice, "");
        assertEquals("请正确输入停车费用金额", tap(screen, R.id.speedPrice, "3", R.id.buttonOk));
        assertEquals("请正确输入其他费用金额", tap(screen, R.id.paringPrice, "5.50", R.id.buttonOk));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withdrawScreenShowsItsFormAndSendsNothing() throws Exception {
        Activity screen = new AppHost().start(WithDrawActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_back).getVisibility());
        assertNotNull(screen.findViewById(R.id.editTextNum));
        // OK with an amount of 10 starts no activity and leaves the screen open.
        tap(screen, R.id.editTextNum, "10", R.id.buttonOk);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.title_back).performClick();
        assertTrue(screen.isFinishing());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types into a field, taps a view, lets the main thread run; the latest toast's text. */
    static String tap(Activity screen, int field, String text, int button) {
        type(screen, field, text);
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps every toast shown in the test, so a click that shows no toast returns
        // the previous toast's text.
        return ShadowToast.getTextOfLatestToast();
    }
}
