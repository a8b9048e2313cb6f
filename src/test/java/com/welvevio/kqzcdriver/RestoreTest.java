/*
 * Checks that ending the app's process and starting it again brings back what the driver had.
 * After going online, the home screen's state button again reads 收车 and the backend sees the
 * socket as connected. After an order is accepted, the new start goes straight to the trip screen
 * for that order. restart() ends the process through Drivers, builds a new AppHost and drives it
 * from the splash to the home screen, so the field host is replaced and end() tears down the
 * latest one.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    /**
     * Reassigned by restart(), so end() acts on the host of the newest process rather than the one
     * this test began with.
     */
    private AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void startRestoresOnlineStateAndTheRunningOrder() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        // host.run returns the Activity on show after running for the given time, here the home
        // screen; the 2.5 s after the tap let going online finish before the restart.
        host.run(1000).findViewById(R.id.btn_state).performClick();
        host.run(2500);

        Activity main = restart();                        // Wait: online again, the socket reconnects
        assertEquals("收车", ((Button) main.findViewById(R.id.btn_state)).getText().toString());
        assertTrue(d.onBackend().get("connected").getAsBoolean());

        String id = Drivers.order("07", "西湖", "火车东站"); // assigned to this driver and accepted by the app
        host.run(2500);
        // The order must have reached Accept on the backend before the restart, so the trip screen
        // is restored from a running order.
        assertEquals("Accept", Drivers.order(id).get("state").getAsString());
        restart();                                        // Service: the trip screen with its order
        assertTrue(host.runUntil(OrderServiceActivity.class, 5000) instanceof OrderServiceActivity);
        assertEquals(id, OrderServiceActivity.orderDetails.order.id);
    }

    /** Ends the app's process and starts the program again (splash, then home). */
    private Activity restart() throws Exception {
        Drivers.endProcess(host);
        host = new AppHost();
        host.start(StartActivity.class);
        // Waits up to 8 s for the home screen after the splash, then runs 2.5 s more before the
        // caller checks it.
        Activity main = host.runUntil(MainActivity.class, 8000);
        host.run(2500);
        return main;
    }
}
