/*
 * Checks that the first start after install shows the first-run screen within 0.5 s, and that a
 * second start, with a new AppHost in the same test, goes on to the login screen within 15 s
 * instead.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertTrue;

import com.welvevio.kqzcdriver.activity.FirstRunActivity;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsFirstRunThenNextStartGoesOnToLogin() throws Exception {
        AppHost host = new AppHost();
        host.start(StartActivity.class);
        assertTrue(String.valueOf(host.shown()), host.run(500) instanceof FirstRunActivity);

        AppHost next = new AppHost();
        next.start(StartActivity.class);
        // The shown screen is the failure message, to tell which screen the start stopped on.
        assertTrue(String.valueOf(next.shown()), next.runUntil(LoginActivity.class, 15000) instanceof LoginActivity);
    }
}
