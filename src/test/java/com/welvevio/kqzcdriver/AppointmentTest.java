/*
 * Robolectric tests that drive the app's appointment flow from end to end against the backend's
 * control paths. A logged-in driver grabs orders from the home screen's live list and from
 * AppointmentOrderActivity, and then starts one; a second test checks the grab errors and paging.
 * Orders are made through Drivers.order, which records their ids. The @After step ends the app's
 * process and cancels whatever is still open. Backend state is read back through Drivers to check
 * who holds an order and how many appointments the list should show.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvevio.kqzcdriver.activity.AppointmentOrderActivity;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Appointment orders: grabbed from the live list or their own screen, then started. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts its screens on a
     * fresh host.
     */
    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        // Ends the app's process and cancels every order made through Drivers.order, so a later
        // test does not meet this test's orders in its lists.
        Drivers.end(host);
    }

    @Test
    public void appointmentsAreGrabbedFromTheLiveListAndTheirScreenThenOneIsStarted() throws Exception {
        // Sets the device's GPS fix first; the orders made below start close to this point.
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        Activity main = host.run(1000);
        // The state button is tapped, and given time, before any order is created; the order below
        // is then expected to reach the live list.
        main.findViewById(R.id.btn_state).performClick();
        host.run(2500);
        String first = Drivers.order("06", "西湖", "火车东站");
        host.run(2000);                                   // pushed, fetched and listed with a grab button
        liveItem(main, "西湖").findViewById(R.id.rushOrder).performClick();
        host.run(1500);
        // The backend, not only the screen, must name this driver as the order's holder, and the
        // home screen's count of held appointments must read 1.
        assertEquals(d.uid, Drivers.order(first).get("driver").getAsString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_appo_num)).getText().toString());

        String second = Drivers.order("06", "武林广场", "萧山机场");
        ((View) main.findViewById(R.id.tv_appo_num).getParent()).findViewById(R.id.rushOrder).performClick();
        Activity screen = host.runUntil(AppointmentOrderActivity.class, 3000);
        host.run(1500);
        ListView list = screen.findViewById(R.id.orderList);
        // The order grabbed from the live list is shown here with its service controls visible.
        assertEquals(View.VISIBLE, Lists.row(list, "西湖").findViewById(R.id.serviceLayout).getVisibility());
        Lists.row(list, "武林广场").findViewById(R.id.robOrder).performClick();
        host.run(1500);                                   // grabbed; the list reloads
        assertEquals(d.uid, Drivers.order(second).get("driver").getAsString());
        // After the reload, the grabbed order's row hides its grab button.
        assertEquals(View.GONE, Lists.row(list, "武林广场").findViewById(R.id.robOrder).getVisibility());

        // Starting the first order opens OrderServiceActivity, whose static orderDetails names
        // that order, and the backend moves the order to state Go.
        Lists.row(list, "西湖").findViewById(R.id.startService).performClick();
        assertTrue(host.runUntil(OrderServiceActivity.class, 5000) instanceof OrderServiceActivity);
        assertEquals(first, OrderServiceActivity.orderDetails.order.id);
        assertEquals("Go", Drivers.order(first).get("state").getAsString());
    }

    @Test
    public void grabErrorsShowTheirTextsAndAShortPageEndsPaging() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        List<String> ids = new ArrayList<>();
        // 21 appointments, one more than the first page of 20 checked below; they are named 预约00
        // to 预约20 so that rows can be found by their start.
        for (int i = 0; i < 21; i++) ids.add(Drivers.order("06", String.format("预约%02d", i), "终点"));
        Activity main = host.run(1000);
        // findViewById returns the first rushOrder in the main screen's view tree, and that button
        // opens the appointment list.
        main.findViewById(R.id.rushOrder).performClick();
        Activity screen = host.runUntil(AppointmentOrderActivity.class, 3000);
        host.run(1500);
        ListView list = screen.findViewById(R.id.orderList);

        // The id stays in Drivers' order list; at the end of the test, end() ignores the cancel
        // that then fails.
        Drivers.control("order/cancel?id=" + ids.get(0));  // the passenger cancels while the list shows it
        // Clears earlier toasts, so the toast read next comes from this tap.
        ShadowToast.reset();
        Lists.row(list, "预约00").findViewById(R.id.robOrder).performClick();
        host.run(1500);
        assertEquals("其他司机已结单", ShadowToast.getTextOfLatestToast());
        // The failed grab reloads the list, so the cancelled order's row is gone.
        assertEquals(-1, Lists.find(list, "预约00"));       // refreshed
        // The order is accepted through the app's own order API, outside this list; the list still
        // shows it as open, so the tap below meets a conflict.
        Network.orderApi().acceptAppointmentOrder(ids.get(1), 120.1551, 30.2741).toBlocking().first(); // taken on another device
        Lists.row(list, "预约01").findViewById(R.id.robOrder).performClick();
        host.run(1500);
        assertEquals("订单正在处理中,请刷新数据", ShadowToast.getTextOfLatestToast());

        // Of the 21 orders made, one is cancelled, so the reloaded first page is full at 20 rows.
        assertEquals(20, Lists.rows(list));
        assertTrue(Lists.scrollToEnd(list));              // the next page loads
        host.run(1500);
        // The count comes from the backend rather than a fixed number, because
        // appointmentsOnBackend counts every open appointment there, not only this test's.
        assertEquals(appointmentsOnBackend(d), Lists.rows(list));
        assertFalse(Lists.scrollToEnd(list));             // it was short: paging ended
    }

    /** Open appointments plus the ones this driver holds, as the backend has them. */
    private static int appointmentsOnBackend(Drivers d) throws Exception {
        int n = 0;
        // Reads the whole order list from control/state; only type 06 orders are counted.
        for (JsonElement e : new JsonParser().parse(Drivers.control("state")).getAsJsonObject().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            String state = o.get("state").getAsString();
            // && binds tighter than ||. A Create order counts whatever its driver; an Accept order
            // counts only when its driver is d. For example, Accept held by another driver is
            // skipped, while Create with no driver counts.
            if (o.get("type").getAsString().equals("06") && (state.equals("Create")
                    || state.equals("Accept") && d.uid.equals(o.get("driver").getAsString()))) n++;
        }
        return n;
    }

    /** The order in the home screen's live list that starts at the given place. */
    private static View liveItem(Activity main, String from) {
        RecyclerView list = main.findViewById(R.id.orderList);
        // Only the RecyclerView's attached children are searched, that is, the rows currently laid
        // out; a row scrolled out of view is reported as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (from.equals(((TextView) v.findViewById(R.id.tv_qidian)).getText().toString())) return v;
        }
        throw new AssertionError("not listed: " + from);
    }
}
