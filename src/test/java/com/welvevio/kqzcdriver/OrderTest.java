/*
 * Covers pushed orders in the main screen's order list: accepting by tap, rejecting, timing out,
 * cancellation by the service, booked and assigned types, and auto-accept. Each test goes online
 * through online() and creates orders with Drivers.order. It then checks the list, finding items
 * by pickup text through item(), and the order's record on the backend. The after hook sets the
 * backend's wait_handle_timeout back to 30, since one test lowers it to 3.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.views.SystemOrderSuccessDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private final AppHost host = new AppHost();
    /**
     * Set by online(). list() and item() read the order list from it, so online() must run before
     * either is used.
     */
    private Activity main;

    @After
    public void end() throws Exception {
        Drivers.end(host);
        Drivers.control("setting?wait_handle_timeout=30");
    }

    /** Logged in near the orders' pick-up point (about 130 m) and online. */
    private Drivers online() throws Exception {
        // The fix is about 130 m from the orders' pickup. That shows as "0.1" in the list and is
        // under the 1 km auto-accept distance.
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        main = host.run(1000);
        main.findViewById(R.id.btn_state).performClick();
        // Tapping the state button and running for 2.5 s leaves the driver online before any order
        // is created.
        host.run(2500);
        return d;
    }

    @Test
    public void pushedOrderIsListedAndAcceptedThenTheTripScreenOpens() throws Exception {
        Drivers d = online();
        String id = Drivers.order("02", "西湖", "火车东站");
        host.run(2000);                                   // pushed over TCP, fetched (order/detail), listed
        View item = item("西湖");
        assertEquals("西湖", ((TextView) item.findViewById(R.id.tv_qidian)).getText().toString());
        assertEquals("0.1", ((TextView) item.findViewById(R.id.tv_dist)).getText().toString());
        item.findViewById(R.id.rushOrder).performClick();
        assertTrue(host.runUntil(OrderServiceActivity.class, 5000) instanceof OrderServiceActivity);
        // orderDetails is static on OrderServiceActivity and holds the accepted order once the
        // trip screen opens.
        assertEquals(id, OrderServiceActivity.orderDetails.order.id);
        JsonObject o = Drivers.order(id);
        assertEquals("Accept", o.get("state").getAsString());
        assertEquals(d.uid, o.get("driver").getAsString());
    }

    @Test
    public void ordersAreAcknowledgedRejectedTimedOutCancelledAndAssignedOnesAcceptedByThemselves() throws Exception {
        // A 3 s handling limit lets an unanswered order time out within the 7 s run below.
        Drivers.control("setting?wait_handle_timeout=3");
        Drivers d = online();
        String rejected = Drivers.order("02", "A", "B"), timedOut = Drivers.order("02", "C", "D");
        host.run(2500);
        // The backend's acks for the driver must contain the id it recorded when pushing the
        // rejected order to him.
        assertTrue(d.onBackend().get("acks").toString().contains(Drivers.order(rejected).getAsJsonObject("pushed").get(d.uid).getAsString()));
        item("A").findViewById(R.id.iv_quxiao).performClick();
        host.run(500);
        assertNull(item("A"));
        assertEquals("Reject", Drivers.order(rejected).getAsJsonObject("declined").get(d.uid).getAsString());
        assertTrue(item("C") != null);
        // Running past the 3 s limit drops C from the list, and the backend records Timeout for
        // this driver.
        host.run(7000);                                   // the countdown runs out
        assertNull(item("C"));
        assertEquals("Timeout", Drivers.order(timedOut).getAsJsonObject("declined").get(d.uid).getAsString());

        String cancelled = Drivers.order("02", "E", "F");
        host.run(2000);
        assertTrue(item("E") != null);
        // The cancel comes from the service side, and the listed order must disappear within the 1
        // s run.
        Drivers.control("order/cancel?id=" + cancelled);   // 04 + id
        host.run(1000);
        assertNull(item("E"));

        // A type 06 order stays Create and is listed for the driver. A type 07 order is accepted
        // for him without a tap, and a SystemOrderSuccessDialog is left showing.
        String booked = Drivers.order("06", "G", "H"), assigned = Drivers.order("07", "I", "J");
        host.run(3000);
        assertTrue(item("G") != null);                    // an appointment is listed, not accepted
        assertEquals("Create", Drivers.order(booked).get("state").getAsString());
        assertEquals("Accept", Drivers.order(assigned).get("state").getAsString());
        assertEquals(d.uid, Drivers.order(assigned).get("driver").getAsString());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof SystemOrderSuccessDialog && shown.isShowing());
    }

    @Test
    public void withAutoAcceptALiveOrderWithinItsDistanceIsAcceptedByItself() throws Exception {
        Drivers d = online();
        // The 1 is the distance that the 130 m pickup falls under, so the trip screen must open
        // within 8 s with no tap.
        UserSetDataManager.getInstance().setAutoAccept(true, 1, false);   // as the settings screen stores it
        String id = Drivers.order("02", "西湖", "火车东站");               // about 130 m away: under 1 km
        assertTrue(host.runUntil(OrderServiceActivity.class, 8000) instanceof OrderServiceActivity);
        assertEquals("Accept", Drivers.order(id).get("state").getAsString());
        assertEquals(d.uid, Drivers.order(id).get("driver").getAsString());
    }

    private RecyclerView list() {
        return main.findViewById(R.id.orderList);
    }

    /** The listed order that starts at the given place, or null. */
    private View item(String from) {
        // Walks the RecyclerView's attached child views and returns the first one whose tv_qidian
        // text equals from exactly.
        for (int i = 0; i < list().getChildCount(); i++) {
            View v = list().getChildAt(i);
            if (from.equals(((TextView) v.findViewById(R.id.tv_qidian)).getText().toString())) return v;
        }
        return null;
    }
}
