package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.lyuzhuo.prefs.AppInitializer;
import com.welvevio.kqzcdriver.activity.InputAddressActivity;
import com.welvevio.kqzcdriver.activity.LogoActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.MainNewOrderContentActivity;
import com.welvevio.kqzcdriver.activity.MainServiceOrderContent1Activity;
import com.welvevio.kqzcdriver.activity.MainServiceOrderContent2Activity;
import com.welvevio.kqzcdriver.activity.MainServiceOrderContent3Activity;
import com.welvevio.kqzcdriver.activity.MainServiceOrderContent4Activity;
import com.welvevio.kqzcdriver.activity.NaviActivity;
import com.welvevio.kqzcdriver.activity.OrderAddedPriceActivity;
import com.welvevio.kqzcdriver.activity.UsualActivity;
import com.welvevio.kqzcdriver.activity.WebContentActivity;
import com.welvevio.kqzcdriver.activity.driverhome.PassengerContentActivity;
import com.welvevio.kqzcdriver.model.AppConfig;
import com.welvevio.kqzcdriver.model.FeeItem;
import com.welvevio.kqzcdriver.model.MeterData;
import com.welvevio.kqzcdriver.model.Options;
import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.OrderDetailResponse;
import com.welvevio.kqzcdriver.service.MeterService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older screens (SuperActivity, KQDriverApplication, com.lyuzhuo HttpRequest) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * One host per test instance; JUnit builds a new instance per test, so screens started here
     * don't carry over. Tests needing a second, independent screen create another AppHost.
     */
    private final AppHost host = new AppHost();

    // ------------------------------------------------------------------ jobs

    @Test
    public void logoLoadsTheSavedDriverAndTheWelcomePagesEnterTheApp() throws Exception {
        // The server issues the driver id, and saving it as the userInfo preference is what the
        // logo screen loads on start.
        String uid = newDriver();
        RegisterForm saved = new RegisterForm();
        saved.id = uid;
        AppInitializer.writePref(app(), "userInfo", saved.toSaveString());

        host.start(LogoActivity.class);
        // Waits up to 9000 for the logo screen to hand over to the welcome pager.
        Activity welcome = host.runUntil(UsualActivity.class, 9000);
        assertTrue(String.valueOf(welcome), welcome instanceof UsualActivity);
        assertEquals(uid, app().userInfo.id);
        assertTrue(app().userInfo.driverName, app().userInfo.driverName.startsWith("司机"));
        // The logo screen must also have stored this preference as the string "true".
        assertEquals("true", AppInitializer.readPref(app(), "0.1"));

        Gallery gallery = welcome.findViewById(R.id.usual);
        // Only the last welcome page enters the app, so the gallery is moved there and the looper
        // idled before its view is clicked.
        gallery.setSelection(gallery.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        gallery.getSelectedView().performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        Activity address = host.start(InputAddressActivity.class);
        ((EditText) address.findViewById(R.id.editTextAddress)).setText(" 127.0.0.1 ");
        address.findViewById(R.id.buttonOk).performClick();
        assertEquals("127.0.0.1", AppInitializer.readPref(app(), "address"));
        // The static server address outlives this test, so it is set to the same host that old()
        // posts to.
        KQDriverApplication.serverAddress = "app.cabservice.example";
    }

    @Test
    public void webContentFetchesAndShowsTheActivityPage() throws Exception {
        // WebContentActivity reads its title and activity id from the shared options, so both are
        // set before it starts.
        app().options = new Options();
        app().options.title = "春季活动";
        app().options.activityId = "spring";
        Activity web = host.start(WebContentActivity.class);
        WebView view = web.findViewById(R.id.webViewContent);
        // The page loads asynchronously; the test passes once the last loaded URL contains the
        // activity id.
        waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("/activity/spring/"), 5000);
        assertEquals("春季活动", ((TextView) web.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void newOrderIsShownAndAccepted() throws Exception {
        // signIn returns the driver id, used below to check that the order records this driver as
        // taker.
        String uid = signIn();
        String id = newOrder();
        app().currentOrder = new Order();
        app().currentOrder.id = id;
        Activity screen = host.start(MainNewOrderContentActivity.class);
        TextView passenger = screen.findViewById(R.id.textViewPassengerName);
        // Passenger details arrive from the server, so the check waits for the name rather than
        // reading it at once.
        waitFor(() -> passenger.getText().toString().startsWith("乘客"), 5000);
        assertEquals("高新园 A 座", ((TextView) screen.findViewById(R.id.textViewFrom)).getText().toString());

        screen.findViewById(R.id.buttonAccept).performClick();
        waitFor(screen::isFinishing, 5000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Accepting sets status 1 locally, and the server state must read "Accept <driver id>".
        assertEquals(1, app().currentOrder.status);
        assertEquals("Accept " + uid, orderState(id));
    }

    @Test
    public void pickupStepsStartTheTripAndNavigationLeadsToThePassenger() throws Exception {
        String uid = signIn();
        String id = newOrder();
        // The order is accepted directly over HTTP so the pickup screen starts on an order already
        // taken by this driver.
        old("kqOrderInfoController.do?acceptOrderForDriver", uid, "orderId=" + id);
        app().pendingOrder = new Order();
        app().pendingOrder.id = id;
        Activity pickup = host.start(MainServiceOrderContent1Activity.class);
        TextView from = pickup.findViewById(R.id.textViewFrom);
        waitFor(() -> from.getText().length() > 0, 5000);

        pickup.findViewById(R.id.relativeLayoutNaviToFrom).performClick();
        Intent navi = shadowOf(app()).getNextStartedActivity();
        // The navigation intent carries the pickup point as a NaviLatLng; 30.27/120.15 are the
        // fromLat/fromLng given in newOrder.
        NaviLatLng end = navi.getParcelableExtra("end");
        assertEquals(30.27, end.getLatitude(), 1e-9);
        assertEquals(120.15, end.getLongitude(), 1e-9);
        // Destroying the AMapNavi singleton leaves no earlier route in place, so the route checked
        // below comes from this navigation screen.
        AMapNavi.getInstance(app()).destroy();
        AppHost.grant(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix(30.26, 120.14, 0));
        new AppHost().start(navi);
        waitFor(() -> AMapNavi.getInstance(app()).getNaviPath() != null, 3000);
        assertEquals(30.27, AMapNavi.getInstance(app()).getNaviPath().getEndPoint().getLatitude(), 1e-9);

        TextView action = pickup.findViewById(R.id.buttonOk);
        // Each click on the same button moves the order one step; the loop waits for the server
        // state to start with the expected word before the next click.
        for (String state : new String[]{"Go", "OK", "Start"}) {
            action.performClick();
            waitFor(() -> orderState(id).startsWith(state), 5000);
            host.run(300);
        }
        assertEquals(4, app().pendingOrder.status);
        // After the third step the status is 4 and the screen moves on to the meter screen.
        assertTrue(String.valueOf(host.shown()), host.runUntil(MainServiceOrderContent2Activity.class, 3000)
                instanceof MainServiceOrderContent2Activity);
    }

    @Test
    public void reassignmentAfterConfirmGivesTheOrderBack() throws Exception {
        String uid = signIn();
        String id = newOrder();
        old("kqOrderInfoController.do?acceptOrderForDriver", uid, "orderId=" + id);
        app().pendingOrder = new Order();
        app().pendingOrder.id = id;
        Activity pickup = host.start(MainServiceOrderContent1Activity.class);
        host.run(500);
        // The title's right button asks for reassignment through a confirm screen.
        pickup.findViewById(R.id.buttonTitleRight).performClick();
        Activity confirm = host.run(300);
        assertEquals("改派扣除100创富币,确定?", ((TextView) confirm.findViewById(R.id.textViewInfo)).getText().toString());
        confirm.findViewById(R.id.btnBind).performClick();
        // The confirm screen's result is delivered by hand: pickup receives RESULT_OK for the
        // intent it started for result.
        shadowOf(pickup).receiveResult(shadowOf(pickup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(pickup::isFinishing, 5000);
        assertEquals("改派成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, app().pendingOrder.status);
        // Reassignment puts the order back in Create state with no driver, so the driver field in
        // the state dump is null.
        assertEquals("Create null", orderState(id));
    }

    @Test
    public void meterFeesBillAndBlockingThePassenger() throws Exception {
        String uid = signIn();
        String id = newOrder();
        for (String step : new String[]{"kqOrderInfoController.do?acceptOrderForDriver", "2", "3", "4"}) {
            // Single-character steps are status updates 2, 3 and 4 through updateOrderForDriver;
            // the longer string is the accept call itself.
            old(step.length() == 1 ? "kqOrderInfoController.do?updateOrderForDriver" : step, uid,
                    "orderId=" + id + "&status=" + step);
        }
        app().appConfig = AppConfig.getDefault();
        // The pending order is parsed from the server's own detail answer so it holds the real
        // passenger id used at the end.
        app().pendingOrder = ResponseParser.parseOrderDetail(old("kqOrderInfoController.do?getBookingOrderDetailForDriver",
                uid, "orderId=" + id)).order;
        app().orderState = new MeterData();
        AppHost.grant(android.Manifest.permission.ACCESS_FINE_LOCATION);

        Activity meter = host.start(MainServiceOrderContent2Activity.class);
        Intent service = shadowOf(app()).getNextStartedService();
        // The meter screen starts MeterService; Robolectric doesn't create it, so the test builds
        // it from the same intent.
        assertEquals(MeterService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MeterService.class, service).create();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(30.27, 120.15, 0));
        // Two fixes 0.0135 degrees of latitude apart and 3 seconds apart give about 1496 m, shown
        // as "1.5" km.
        shadowOf(locations).simulateLocation(fix(30.2835, 120.15, 3));
        host.run(1500);
        assertEquals(1496, app().orderState.meters, 5);   // 0.0135 degrees of latitude
        assertTrue(app().orderState.seconds > 0);
        assertEquals("1.5", ((TextView) meter.findViewById(R.id.textViewDistanceInfo)).getText().toString());

        meter.findViewById(R.id.buttonOk).performClick();
        // Finishing the meter prices the trip; 1.5 km and about 3 s stay inside the start fee of
        // 10.
        assertEquals(10, app().pendingOrder.startFee);                 // 2 km and under a minute: the start fee
        Activity bill = host.runUntil(MainServiceOrderContent3Activity.class, 3000);
        bill.findViewById(R.id.layoutAddedPrice).performClick();
        Activity fees = host.runUntil(OrderAddedPriceActivity.class, 3000);
        // Fields are found by hint text rather than id, as the labels name them.
        field(fees.getWindow().getDecorView(), "高速费").setText("15");     // the fields as their labels name them
        field(fees.getWindow().getDecorView(), "其他费用").setText("9");
        fees.findViewById(R.id.buttonOk).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bill);
        // Pausing and resuming the bill screen makes it show the price again after the fees
        // screen; 34 is the start fee 10 plus fees 15 and 9.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bill);
        assertEquals("用车金额 34元", ((TextView) bill.findViewById(R.id.textViewPrice)).getText().toString());

        bill.findViewById(R.id.buttonOk).performClick();
        Activity last = host.runUntil(MainServiceOrderContent4Activity.class, 5000);
        assertTrue(String.valueOf(last), last instanceof MainServiceOrderContent4Activity);
        assertEquals("Finish " + uid, orderState(id));
        // The server's state dump must record the billed amount of 34.
        assertTrue(control("control/state").contains("\"amount\":34"));

        last.findViewById(R.id.buttonTitleRight).performClick();
        // The title's right button on the last screen blocks the passenger; the server detail must
        // then report blocked.
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        String passenger = old("kqUseInfoController.do?getUserDetailForDriver", uid,
                "passengerId=" + app().pendingOrder.passenger.id);
        assertTrue(passenger, passenger.contains("\"blocked\":true"));
    }

    @Test
    public void passengerCardBlocksAndUnblocks() throws Exception {
        String uid = signIn();
        String id = newOrder();
        app().passenger = ResponseParser.parseOrderDetail(old("kqOrderInfoController.do?getBookingOrderDetailForDriver",
                uid, "orderId=" + id)).order.passenger;
        Activity card = host.start(PassengerContentActivity.class);
        TextView block = card.findViewById(R.id.buttonBlock);
        // The card is ready once the preference line, filled from the server, ends with the
        // no-data text.
        waitFor(() -> ((TextView) card.findViewById(R.id.textViewPrefer)).getText().toString().endsWith("暂无数据"), 5000);
        block.performClick();
        // Each click toggles the block, and the button text shows which action comes next.
        waitFor(() -> block.getText().toString().equals("取消拉黑"), 5000);
        assertTrue(old("kqUseInfoController.do?getUserDetailForDriver", uid, "passengerId=" + app().passenger.id)
                .contains("\"blocked\":true"));
        block.performClick();
        waitFor(() -> block.getText().toString().equals("拉黑乘客"), 5000);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void parserReadsTheOlderAnswers() throws Exception {
        // One answer covers the older field names: from.name also fills fromPlace.address and
        // longitude, headerUrl also fills headUrl, and serviceType 1 gives the reservation type
        // name.
        OrderDetailResponse detail = ResponseParser.parseOrderDetail("{\"success\":true,\"message\":\"\",\"data\":{"
                + "\"id\":\"o1\",\"serviceType\":1,\"price\":30,\"from\":{\"name\":\"A\",\"lat\":30.1,\"lng\":120.2},"
                + "\"passenger\":{\"id\":\"139\",\"name\":\"王\",\"headerUrl\":\"http://h/p.png\"}}}");
        assertTrue(detail.success);
        assertEquals("A", detail.order.from.name);
        assertEquals("A", detail.order.fromPlace.address);
        assertEquals(120.2, detail.order.fromPlace.longitude, 0);
        assertEquals("http://h/p.png", detail.order.passenger.headUrl);
        assertEquals("http://h/p.png", detail.order.passenger.headerUrl);
        assertEquals("预约单", detail.order.getTypeName());

        assertEquals("用户已取消用车", ResponseParser.parseOrderStatusResult(
                "{\"success\":false,\"message\":\"用户已取消用车\",\"data\":null}").message);
        // A JSON null prefer comes back as the four-character string "null".
        assertEquals("null", ResponseParser.parsePassengerDetail(
                "{\"success\":true,\"data\":{\"name\":\"王\",\"prefer\":null}}").info.prefer);
        assertEquals("杭州市", ResponseParser.parseRegister("{\"success\":true,\"data\":{\"driverNo\":\"d1\","
                + "\"citys\":[{\"id\":\"330100\",\"name\":\"杭州市\",\"code\":\"0571\"}]}}").data.citys.get(0).name);
        assertEquals("张", ResponseParser.parseDriverInfo("{\"success\":true,\"data\":{\"id\":\"u\",\"driverName\":\"张\"}}")
                .userInfo.driverName);
        try {
            ResponseParser.parseSimpleResult("<html>");
            // Reached only if parsing non-JSON text did not throw.
            throw new AssertionError("not an answer");
        } catch (org.json.JSONException expected) {
            // the screens show it as 数据错误
        }
    }

    @Test
    public void fareRulesPriceTheMeteredTrip() throws Exception {
        // {seconds, meters, serviceType} -> {startFee, overTimeFee, overDistanceFee, meterFee}
        int[][] cases = {
                {45 * 60, 2400, 0, 10, 18, 0, 28},     // 45 min at 0.4 = 18; 2 km within the 3 included
                {600, 5000, 2, 0, 0, 0, 0},            // no rule for this kind of order: fees stay as they were
                {89, 10499, 1, 10, 0, 14, 24},         // 89 s is 1 min, 0.4 rounds down; 10 km is 7 over at 2
        };
        // Each case gets fresh config, order and meter data, and its own AppHost, so no fees carry
        // over from the case before.
        for (int[] c : cases) {
            app().appConfig = AppConfig.getDefault();
            app().pendingOrder = new Order();
            app().pendingOrder.serviceType = c[2];
            // The order is marked metering so that pressing OK on the meter screen prices the
            // trip.
            app().pendingOrder.metering = true;
            app().orderState = new MeterData();
            app().orderState.seconds = c[0];
            app().orderState.meters = c[1];
            Activity meter = new AppHost().start(MainServiceOrderContent2Activity.class);
            meter.findViewById(R.id.buttonOk).performClick();
            Order o = app().pendingOrder;
            assertEquals(c[3] + "/" + c[4] + "/" + c[5] + "/" + c[6],
                    o.startFee + "/" + o.overTimeFee + "/" + o.overDistanceFee + "/" + o.meterFee);
        }
        // The pending order is the last case's, with a meter fee of 24; one fee item of 7 makes
        // the bill 31.
        app().pendingOrder.feeItems.add(new FeeItem());
        app().pendingOrder.feeItems.get(0).amount = 7;
        Activity bill = new AppHost().start(MainServiceOrderContent3Activity.class);
        assertEquals("用车金额 31元", ((TextView) bill.findViewById(R.id.textViewPrice)).getText().toString());
    }

    @Test
    public void inputChecksOfTheOrderScreens() throws Exception {
        app().pendingOrder = new Order();
        Activity fees = host.start(OrderAddedPriceActivity.class);
        // Each row breaks one field: 12.5 is not a whole number, x is not a number, 3000000000 is
        // above Integer.MAX_VALUE; each expects its own toast.
        String[][] checks = {{"12.5", "", "", "高速费用格式非法"}, {"", "x", "", "停车费用格式非法"}, {"3", "4", "3000000000", "其它费用格式非法"}};
        for (String[] c : checks) {
            ((EditText) fees.findViewById(R.id.editText0)).setText(c[0]);
            ((EditText) fees.findViewById(R.id.editText1)).setText(c[1]);
            ((EditText) fees.findViewById(R.id.editText2)).setText(c[2]);
            fees.findViewById(R.id.buttonOk).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No row may close the screen or add a fee item.
        assertFalse(fees.isFinishing());
        assertTrue(app().pendingOrder.feeItems.isEmpty());

        signIn();
        app().currentOrder = new Order();
        app().currentOrder.id = newOrder();
        // An order already at status 1 must be refused on accept with a toast.
        app().currentOrder.status = 1;
        Activity offer = host.start(MainNewOrderContentActivity.class);
        offer.findViewById(R.id.buttonAccept).performClick();
        assertEquals("本订单已接受", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledOrderEndsAtTheNextStep() throws Exception {
        String uid = signIn();
        String id = newOrder();
        old("kqOrderInfoController.do?acceptOrderForDriver", uid, "orderId=" + id);
        app().pendingOrder = new Order();
        app().pendingOrder.id = id;
        Activity pickup = host.start(MainServiceOrderContent1Activity.class);
        host.run(500);
        // The order is cancelled on the server after the pickup screen has loaded it, so only the
        // next step finds out.
        control("control/order/cancel?id=" + id);
        pickup.findViewById(R.id.buttonOk).performClick();
        waitFor(pickup::isFinishing, 5000);
        assertEquals(-1, app().pendingOrder.status);
        assertEquals("用户已取消用车", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private static KQDriverApplication app() {
        // Robolectric's application for this run is KQDriverApplication, which holds the state the
        // screens share.
        return (KQDriverApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Polls by wall-clock time and lets the host run 100 between checks; fails with "timed out"
     * once the deadline passes before the condition holds.
     */
    private void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    /** The text field under a view whose hint names it. */
    private static EditText field(View v, String hint) {
        // A null hint becomes "null" via String.valueOf, so no hint equals a label.
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        // Depth-first: children are searched in order, and the first match at any depth wins;
        // returns null when nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    private static Location fix(double lat, double lng, int secondsLater) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        // Wall time and elapsed realtime are both moved by secondsLater, so fixes made with 0 and
        // 3 are 3 s apart by either clock.
        l.setTime(System.currentTimeMillis() + secondsLater * 1000L);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + secondsLater * 1_000_000_000L);
        return l;
    }

    /** A new driver of the stand-in, signed in to the older screens (never signed in to the newer API). */
    private static String signIn() throws IOException {
        // Only the in-memory userInfo is set; nothing is written to preferences here.
        app().userInfo = new RegisterForm();
        app().userInfo.id = newDriver();
        return app().userInfo.id;
    }

    private static String newDriver() throws IOException {
        // An 11-digit number starting with 137; nextInt 42 gives 13700000042, and its last four
        // digits make the plate ZA0042.
        String phone = String.format("137%08d", new Random().nextInt(100_000_000));
        return control("control/driver/add?phone=" + phone + "&plate=ZA" + phone.substring(7));
    }

    /**
     * Ids of orders created during the current test, cancelled and emptied after it.
     */
    private static final java.util.List<String> ORDERS = new java.util.ArrayList<>();

    private static String newOrder() throws IOException {
        // The order starts at 30.27/120.15 and ends at 30.29/120.2; the tests check these
        // coordinates.
        String id = control("control/order/create?type=06&from=%E9%AB%98%E6%96%B0%E5%9B%AD%20A%20%E5%BA%A7&to=B"
                + "&fromLat=30.27&fromLng=120.15&toLat=30.29&toLng=120.2");
        ORDERS.add(id);
        return id;
    }

    @org.junit.After
    public void cancelOpenOrders() {
        for (String id : ORDERS) {
            try {
                // An IOException here is ignored so the remaining orders are still cancelled.
                control("control/order/cancel?id=" + id);   // left open, it would be pushed to other tests' drivers
            } catch (IOException taken) {
                // finished or cancelled already
            }
        }
        // Cleared so the next test cancels only its own orders.
        ORDERS.clear();
    }

    /** "state driver" of an order in the stand-in. */
    private static String orderState(String id) {
        try {
            // Finds the order's entry in the state dump; the driver may be quoted or bare, so a
            // missing driver reads as null and gives "Create null".
            Matcher m = Pattern.compile("\"id\":\"" + id + "\",\"type\":\"\\d+\",\"state\":\"(\\w+)\",\"driver\":\"?([\\w-]+)")
                    .matcher(control("control/state"));
            // Returns "" when the order is not in the dump.
            return m.find() ? m.group(1) + " " + m.group(2) : "";
        } catch (IOException e) {
            // Errors come back as text so polling conditions fail instead of throwing.
            return e.toString();
        }
    }

    private static String control(String pathAndQuery) throws IOException {
        // Control calls are plain GETs with no form.
        return http("http://127.0.0.1/" + pathAndQuery, null);
    }

    /** An older-screen call made for the given driver, as the app's HttpRequest makes it. */
    private static String old(String call, String uid, String form) throws IOException {
        // The token is empty and the user id is sent as a form field, as the app sends it.
        return http("http://app.cabservice.example/jeecg/" + call, "userId=" + uid + "&token=&" + form);
    }

    private static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Only a non-null form turns the request into a urlencoded POST body.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above read the error stream, so a failure body comes back as text
        // instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
