/*
 * Drives one logged-in driver through going online, a refused quick second tap, going offline, and
 * a session that the service ends. After each step it checks both the state button's label and the
 * driver's record on the backend. Every step taps btn_state and then lets the host run for a fixed
 * time, so these waits carry the timing. The 300 ms run after the first answer is what gets the
 * second tap refused, and the 5 s wait lets the third tap through.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.manage.AppCacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * This host is the one the test logs in with and runs, and the after hook passes the same host
     * to Drivers.end.
     */
    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void goOnlineReportsOverTheSocketThenOfflineAndAnEndedSessionLeadsToLogin() throws Exception {
        // The fix is at the coordinates later asserted on the backend's lat and lng to 1e-6, so
        // the report sent on going online can be matched against it.
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        Activity main = host.run(1500);
        Button state = main.findViewById(R.id.btn_state);
        assertEquals("出车", state.getText().toString());

        state.performClick();
        host.run(4000);                                   // logged in (00), reports (01) answered
        assertEquals("收车", state.getText().toString());
        JsonObject me = d.onBackend();
        assertTrue(me.toString(), me.get("online").getAsBoolean() && me.get("connected").getAsBoolean());
        assertEquals(30.2741, me.get("lat").getAsDouble(), 1e-6);
        assertEquals(120.1551, me.get("lng").getAsDouble(), 1e-6);
        // lastSyncTime must lie within the last 4000 ms, so it was stamped during this
        // going-online step.
        assertTrue(System.currentTimeMillis() - AppCacheManager.lastSyncTime < 4000);

        // Cleared so that the toast read next comes from this quick second tap and not from an
        // earlier one.
        ShadowToast.reset();
        state.performClick();
        host.run(300);
        assertEquals("操作频繁，请5秒后重试", ShadowToast.getTextOfLatestToast());
        // Waiting past the 5 s named in the refusal lets the next tap reach the backend.
        host.run(5000);
        state.performClick();
        host.run(1500);                                   // 99, and the socket closes
        assertEquals("出车", state.getText().toString());
        me = d.onBackend();
        assertTrue(me.toString(), !me.get("online").getAsBoolean() && !me.get("connected").getAsBoolean());

        // This ends the session on the backend only. The app learns of it on its next tap, which
        // must open LoginActivity within 3 s and show the expired-login toast.
        Drivers.control("driver/signout?phone=" + d.phone); // the service ends this session
        host.run(5000);
        state.performClick();
        assertTrue(host.runUntil(LoginActivity.class, 3000) instanceof LoginActivity);
        assertEquals("用户登录已经过期", ShadowToast.getTextOfLatestToast());
    }
}
