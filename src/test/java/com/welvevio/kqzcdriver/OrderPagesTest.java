/*
 * Exercises the order popup and the trip page against the backend's order endpoints by calling
 * Network APIs and ApiSession control calls directly. Each test logs in through ApiSession and
 * puts the driver online at the FROM coordinates. It then creates an order with a control call and
 * records the order's id in ORDERS. The after hook cancels every recorded id, logs out and resets
 * MyApplication's static order id and state. Location fixes go straight to MainActivity's
 * observers, and each tap is followed by polling until a label or a backend state changes.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.welvevio.kqzcdriver.activity.AppoRushSucessActivity;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.TravelBillActivity;
import com.welvevio.kqzcdriver.activity.WithDrawActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.fragments.OrderServiceFragment;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.musicplay.PlaybackService;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.service.SocketService;
import com.welvevio.kqzcdriver.views.ShowOrderInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;

/**
 * The order popup (ShowOrderInfoDialog, shown over the screen on show) and the older trip page
 * (OrderServiceFragment, on the main screen), on the stand-in backend's order endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPagesTest {

    /**
     * Orders are created from FROM to TO, the driver is placed at FROM, and fix() moves him
     * between the two points for the trip page's distance checks.
     */
    static final double FROM_LAT = 30.2741, FROM_LNG = 120.1551, TO_LAT = 30.2913, TO_LNG = 120.2127;

    /**
     * Set only by mainWithAcceptedOrder, and the after hook tears it down only when it is set.
     */
    private ActivityController<MainActivity> mainScreen;
    /**
     * Static so the static helpers can record ids; the after hook drains it after each test.
     */
    private static final java.util.List<String> ORDERS = new java.util.ArrayList<>();

    @Before
    public void mediaPlays() {
        // Every media source reports a 200 ms duration with no preparation delay, so sounds the
        // screens play can complete under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void logOut() {
        // Runs queued main-thread work first, so nothing posted by the test lands after the resets
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        if (mainScreen != null) mainScreen.pause().stop().destroy();   // its receivers go with it
        // The order id and state on MyApplication are static and outlive a test, so they are put
        // back to no order here.
        MyApplication.orderId = "";
        MyApplication.orderState = -1;
        UserManager.getInstance().logout();
        for (String id : ORDERS) {
            try {
                // A failure on one id is swallowed, so an order that is already closed does not
                // stop the remaining ids from being cancelled.
                ApiSession.control("order/cancel?id=" + id);   // left open, it would be pushed to other tests' drivers
            } catch (Exception taken) {
                // finished or cancelled already
            }
        }
        ORDERS.clear();
    }

    @Test
    public void aShownOrderIsAcceptedAndHandedOn() throws Exception {
        String id = onlineDriverWithOrder("02");
        // Subscribed before the popup is shown, so the order handed on over RxBus on accept is
        // captured in received.
        Observable<OrderDetails> handedOn = RxBus.getInstance().register("START_APPOINTMENT_ORDER", OrderDetails.class);
        List<OrderDetails> received = new ArrayList<>();
        handedOn.subscribe(received::add);
        BaseActivity screen = (BaseActivity) new AppHost().start(WithDrawActivity.class);
        OrderDetails shown = details(id);
        // dist is set by hand: 2300 must show as "2.3", that is, metres shown as kilometres to one
        // decimal.
        shown.order.dist = 2300;
        screen.showOrderInfo(shown);
        ShowOrderInfoDialog dialog = ShowOrderInfoDialog.currentInstance;
        assertEquals("A地", ((TextView) dialog.findViewById(R.id.startAddress)).getText().toString());
        assertEquals("2.3", ((TextView) dialog.findViewById(R.id.distance)).getText().toString());

        dialog.findViewById(R.id.accept).performClick();
        // The accept call goes to the backend, so the test polls up to 5 s for the dialog to
        // close.
        assertTrue(ApiSession.until(() -> !dialog.isShowing(), 5000));
        // Unregistered before the asserts, so a failing assert does not leave this subscription on
        // the bus.
        RxBus.getInstance().unregister("START_APPOINTMENT_ORDER", handedOn);
        assertEquals(id, received.get(0).order.id);
        // Read from the backend again, so the accept must have reached the server and not only the
        // handed-on copy.
        assertEquals("Accept", details(id).order.state);
    }

    @Test
    public void aBookedOrderIsRushedAndItsSuccessShown() throws Exception {
        String id = onlineDriverWithOrder("06");
        AppHost host = new AppHost();
        BaseActivity screen = (BaseActivity) host.start(WithDrawActivity.class);
        OrderDetails shown = details(id);
        // For a type 06 order the appoOrderInfo block is visible, and 700 m there reads "0.7公里".
        shown.order.dist = 700;
        screen.showOrderInfo(shown);
        ShowOrderInfoDialog dialog = ShowOrderInfoDialog.currentInstance;
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.appoOrderInfo).getVisibility());
        assertEquals("0.7公里", ((TextView) dialog.findViewById(R.id.appoDist)).getText().toString());

        dialog.findViewById(R.id.rushOrder).performClick();
        // Rushing is asynchronous; success shows as the screen starting its next activity, which
        // the host then starts from that intent.
        assertTrue(ApiSession.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000));
        Activity success = host.start(shadowOf(screen).getNextStartedActivity());
        assertTrue(success instanceof AppoRushSucessActivity);
        assertEquals("B地", ((TextView) success.findViewById(R.id.endAddress)).getText().toString());
        assertEquals("\uffe5" + details(id).order.estimated_amount, ((TextView) success.findViewById(R.id.orderAmount)).getText().toString());
        assertEquals("Accept", details(id).order.state);
        // Tapping iKnow must finish the success screen.
        success.findViewById(R.id.iKnow).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void theTripPageServesAnOrderFromGoToTheBill() throws Exception {
        MainActivity main = mainWithAcceptedOrder();
        OrderServiceFragment page = showTripPage(main);
        MapView map = page.getView().findViewById(R.id.mapView);
        // A polyline on the map shows that the route to the pickup was drawn before any tap.
        assertTrue(ApiSession.until(() -> !map.getMap().getPolylines().isEmpty(), 5000));   // the route to the pickup

        // At the pickup the arrival tap passes the distance check, which the next test shows
        // failing from 5.5 km away.
        fix(FROM_LAT, FROM_LNG);
        tapAndWait(page, "已到达上车地点");                       // Go
        tapAndWait(page, "接到乘客");                              // Ok, at the pickup point
        // orderState goes 2 after reaching the pickup, 3 once the trip starts, and 4 once the bill
        // is shown.
        assertEquals(2, MyApplication.orderState);
        tapAndWait(page, "服务完成");                              // Start
        assertEquals(3, MyApplication.orderState);
        // A separate SocketService is created only to build a report while the trip is under way.
        // The report must start with TYPE_LOCATION, and the service is destroyed right after.
        ServiceController<SocketService> socket = Robolectric.buildService(SocketService.class).create();
        assertTrue(socket.get().buildLocationReport().startsWith(SocketService.TYPE_LOCATION));   // the trip's report
        socket.destroy();
        fix(TO_LAT, TO_LNG);
        // Kept so that this order can still be read from the backend after the bill opens.
        String id = MyApplication.orderId;
        page.getView().findViewById(R.id.alreadyGo).performClick();   // Finish, at the destination, then the bill
        // The bill is started for a result, so the test polls the activity started for a result
        // for up to 8 s.
        assertTrue(ApiSession.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 8000));
        Intent bill = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TravelBillActivity.class.getName(), bill.getComponent().getClassName());
        Activity shown = new AppHost().start(bill);
        assertEquals(4, MyApplication.orderState);
        assertEquals("Finish", details(id).order.state);
        // The bill's total is the backend's total_amount followed by 元.
        assertEquals(details(id).order.total_amount + "元", ((TextView) shown.findViewById(R.id.tv_total)).getText().toString());
    }

    @Test
    public void theTripPageWantsTheDriverAtThePickupAndWaitingBeforeCancelling() throws Exception {
        MainActivity main = mainWithAcceptedOrder();
        OrderServiceFragment page = showTripPage(main);
        // 0.05 degrees of latitude at about 111 km per degree is roughly 5.5 km, so the arrival
        // tap is refused with a toast and the backend stays at Go.
        fix(FROM_LAT - 0.05, FROM_LNG);                           // some 5.5 km south of the pickup
        tapAndWait(page, "已到达上车地点");
        page.getView().findViewById(R.id.alreadyGo).performClick();
        // The refusal toast is posted to the main looper, which is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请到达上车点后再点击已到达上车地点", ShadowToast.getTextOfLatestToast());
        assertEquals("Go", details(MyApplication.orderId).order.state);

        fix(FROM_LAT, FROM_LNG);
        tapAndWait(page, "接到乘客");
        // Cancelling right after reaching the pickup is refused with the 10-minute message, and
        // the backend state stays OK.
        page.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("到达用户上车点后10分钟才能无责取消", ShadowToast.getTextOfLatestToast());
        assertEquals("OK", details(MyApplication.orderId).order.state);
    }

    /** A logged-in driver, online at the pickup point, and a passenger's new order of the type; its id. */
    private static String onlineDriverWithOrder(String type) throws Exception {
        ApiSession.logIn();
        ApiSession.loadGlobalData();
        return onlineWithOrder(type);
    }

    /** The logged-in driver goes online at the pickup point, and a passenger orders; the order's id. */
    private static String onlineWithOrder(String type) throws Exception {
        // Code 100 is the success code that every Network call in these tests is checked against.
        assertEquals(100, Network.userApi().changeCarState("On").toBlocking().first().code);
        CarPositionInfo here = new CarPositionInfo();
        here.lat = FROM_LAT;
        here.lng = FROM_LNG;
        // The cached car position is set to FROM, the same point the order below is created at.
        CarPositionManager.getInstance().updatePosition(here);
        // The percent-encoded from and to names are the ones the tests read back as A地 and B地.
        String id = ApiSession.control("order/create?type=" + type + "&from=A%E5%9C%B0&to=B%E5%9C%B0&fromLat=" + FROM_LAT
                + "&fromLng=" + FROM_LNG + "&toLat=" + TO_LAT + "&toLng=" + TO_LNG);
        // Recorded before returning, so the after hook cancels the order even if the test fails.
        ORDERS.add(id);
        return id;
    }

    private static OrderDetails details(String id) {
        // Asks for "All" with a null third argument and returns only the data part. Every backend
        // state check in this file goes through this call.
        return Network.orderApi().getOrderDetail(id, "All", null).toBlocking().first().data;
    }

    /** The main screen of a driver who has just accepted an order, as the order flow leaves it. */
    private MainActivity mainWithAcceptedOrder() throws Exception {
        ApiSession.logIn();
        ApiSession.loadGlobalData();
        // The host's part: the permissions the driver granted, the music service the screen binds.
        AppHost.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // PlaybackService's binder is registered for its intent, so the main screen's bind call
        // connects to a created service.
        Intent music = new Intent(RuntimeEnvironment.getApplication(), PlaybackService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(music,
                music.getComponent(), Robolectric.buildService(PlaybackService.class, music).create().get().onBind(music));
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // ApiSession.until with a condition that is never true serves as a fixed 1.5 s pause.
        ApiSession.until(() -> false, 1500);                      // its first state query: the driver is off
        String id = onlineWithOrder("02");
        // The order is accepted directly through the API at FROM, and then the static id and state
        // 0 are set as the order flow would leave them.
        assertEquals(100, Network.orderApi().handleOrder(id, "Accept", FROM_LAT, FROM_LNG, 0f, 0).toBlocking().first().code);
        MyApplication.orderId = id;
        MyApplication.orderState = 0;
        return main;
    }

    /** The trip page on the main screen, for the accepted order, as the code that shows it does. */
    private static OrderServiceFragment showTripPage(MainActivity main) {
        OrderServiceFragment page = new OrderServiceFragment();
        page.setMainActivity(main);
        // commitNow creates the page's view at once, so setOrderState below finds its widgets.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).commitNow();
        // State 0 with the fetched details starts the page at the step of driving to the pickup.
        page.setOrderState(0, details(MyApplication.orderId));
        return page;
    }

    /** A location fix as SocketService hands it on to the main screen's observers. */
    private static void fix(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        AMapLocation location = new AMapLocation(l);
        // Error code 0 marks the fix as valid before it goes to MainActivity's static observers.
        location.setErrorCode(0);
        MainActivity.notifyObservers(location);
    }

    private static void tapAndWait(OrderServiceFragment page, String next) {
        TextView button = page.getView().findViewById(R.id.alreadyGo);
        button.performClick();
        // Polls up to 5 s for the button's label to become next; the current label becomes the
        // failure message.
        assertTrue(button.getText().toString(), ApiSession.until(() -> next.equals(button.getText().toString()), 5000));
    }
}
