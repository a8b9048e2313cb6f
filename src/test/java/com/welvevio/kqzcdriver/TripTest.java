/*
 * Runs a driver's trip through the trip screen and the bill screen, with the backend driven and
 * queried through Drivers and the device location set by Drivers.fix. accepted() logs a fresh
 * driver in, goes online, posts an order and grabs it from the home list, leaving main and id set
 * for the helpers. step() slides the trip screen's bar and polls the backend until the order
 * reaches the expected state. Other tests feed answers into the screen's private observers, sum
 * stored trace points through TracePointDao, or open a bill from a hand-made OrderMoney.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvevio.kqzcdriver.activity.BaojingActivity;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.activity.StartActivity;
import com.welvevio.kqzcdriver.activity.TravelBillActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.OrderMoney;
import com.welvevio.kqzcdriver.db.dao.TracePointDao;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.views.MyConfimDialog;
import com.welvevio.kqzcdriver.views.slideview.SlideView;
import com.welvevio.kqzcdriver.views.slideview.Slider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The trip from an accepted order to its bill (OrderServiceActivity, TravelBillActivity), on the stand-in
 * backend: orders go from the pick-up (30.275, 120.156) to the destination (30.29, 120.2), some 4.5 km.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private final AppHost host = new AppHost();
    /**
     * Set by accepted(): main is the home screen whose order list item() searches, and id is the
     * order that order() reads back.
     */
    private Activity main;
    private String id;

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void theSliderStepsGoArrivedStartFinishAndFinishingFarAwayAsksFirst() throws Exception {
        Activity trip = accepted();
        trip.findViewById(R.id.callPassenger).performClick();
        // The call button starts a dial intent for the order's passenger number; it is read before
        // the host follows it.
        assertEquals("tel:" + OrderServiceActivity.orderDetails.order.mobile, lastIntent().getDataString());
        step(trip, "Go");
        // After each step the bar's hint names the next one, so it changes three times over Go, OK
        // and Start.
        assertEquals("已到达上车地点", hint(trip));
        step(trip, "OK");
        assertEquals("接到乘客", hint(trip));
        step(trip, "Start");
        assertEquals("服务完成", hint(trip));
        // the routes computed: to the pick-up when accepted, to the destination when the passenger got in
        assertEquals("[{\"state\":\"Accept\",\"cause\":0},{\"state\":\"Start\",\"cause\":0}]", order().get("navs").toString());

        trip.findViewById(R.id.baojing).performClick();
        Activity alarm = host.run(300);
        assertTrue(alarm instanceof BaojingActivity);
        // The alarm screen shows the address of the current location.
        assertEquals("杭州市西湖区", text(alarm, R.id.currAddress));
        alarm.findViewById(R.id.baojing).performClick();
        // Its alarm button dials 110.
        assertEquals("tel:110", lastIntent().getDataString());
        alarm.findViewById(R.id.title_back).performClick();
        host.run(300);

        slide(trip);                                      // still at the pick-up, 4.5 km from the destination
        host.run(300);
        // Finishing while far from the destination asks first, and the order stays Start until the
        // positive button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认该订单已经完成？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Start", order().get("state").getAsString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(TravelBillActivity.class, 5000) instanceof TravelBillActivity);
        assertEquals("Finish", order().get("state").getAsString());
    }

    @Test
    public void cancellingAsksTheBackendThenCancels() throws Exception {
        Activity trip = accepted();
        step(trip, "Go");
        step(trip, "OK");
        trip.findViewById(R.id.orderCancel).performClick();
        host.run(1000);                                   // arrived: the backend asks the driver to confirm
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("乘客正在上车点等候，确定取消订单吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the one that confirms the cancel here.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 确定取消
        host.run(1000);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // After the cancel the trip screen finishes and the backend holds DCancel.
        assertTrue(trip.isFinishing());
        assertEquals("DCancel", order().get("state").getAsString());
    }

    @Test
    public void theTripIsBilledFromItsTraceAndTheQueuedOrderStartsAfterTheBill() throws Exception {
        Activity trip = accepted();
        step(trip, "Go");
        for (int i = 5; i >= 0; i--) {                    // the drive to the pick-up, 1.1 km from the south
            // i from 5 down to 0 gives latitudes 30.2641 up to 30.2741, the pick-up fix; each
            // 0.002° step is about 220 m, 1.1 s apart.
            Drivers.fix(30.2741 - 0.002 * i, 120.1551);
            host.run(1100);
        }
        step(trip, "OK");
        step(trip, "Start");
        String first = id;
        String next = Drivers.order("02", "武林广场", "西溪");  // accepted on the way: queued
        host.run(2000);
        // The queued order is grabbed from the home list while the trip screen stays on show, and
        // the backend marks it Accept.
        item("武林广场").findViewById(R.id.rushOrder).performClick();
        host.run(1000);
        assertEquals("Accept", Drivers.order(next).get("state").getAsString());
        assertTrue(host.shown() == trip);

        for (int i = 1; i <= 10; i++) {                   // the drive, a fix every two seconds
            // Ten equal steps from the pick-up fix to the destination, 2.2 s apart; step 10 lands
            // exactly on 30.29, 120.2, which the car position must then hold.
            Drivers.fix(30.2741 + (30.29 - 30.2741) * i / 10, 120.1551 + (120.2 - 120.1551) * i / 10);
            host.run(2200);
        }
        // in the background: the car's position, and socket reports with the trip's km and minutes
        assertEquals(120.2, CarPositionManager.getInstance().getPosition().lng, 1e-6);
        // reported is colon-separated: its first part must be over 2 km and its third at least one
        // minute.
        String[] reported = order().get("reported").getAsString().split(":");
        assertTrue(reported[0], Double.parseDouble(reported[0]) > 2);
        assertTrue(reported[2], Integer.parseInt(reported[2]) >= 1);

        slide(trip);                                      // at the destination: finished at once
        Activity bill = host.runUntil(TravelBillActivity.class, 8000);
        assertTrue(bill instanceof TravelBillActivity);
        host.run(1000);                                   // the trace file goes up meanwhile
        JsonObject o = order();
        // calc.mil is the distance the backend billed, sent by the app as text.
        double km = Double.parseDouble(o.getAsJsonObject("calc").get("mil").getAsString());
        assertTrue("mil " + km, km > 3.6 && km < 4.7);    // the line driven from the pick-up, 4.66 km, from the stored points
        assertEquals("Finish", o.get("state").getAsString());
        Matcher shown = Pattern.compile("时长(\\d+)分钟 行程([0-9.]+)公里").matcher(text(bill, R.id.tv_time_dis));
        assertTrue(text(bill, R.id.tv_time_dis), shown.matches());
        // The bill shows the same km as calc.mil, to within 0.001.
        assertEquals(km, Double.parseDouble(shown.group(2)), 0.001);
        ListView lines = bill.findViewById(R.id.moneyList);
        assertEquals("起步价", ((TextView) lines.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
        assertEquals("10.0元", ((TextView) lines.getChildAt(0).findViewById(R.id.moneyNum)).getText().toString());
        // The second line is 2 per km beyond 3 km, rounded to cents and shown as a float; 4.5 km
        // gives Math.round(1.5*2*100)/100.0 = 3.0, so 3.0元.
        assertEquals(String.valueOf((float) (Math.round((km - 3) * 2 * 100) / 100.0)) + "元",
                ((TextView) lines.getChildAt(1).findViewById(R.id.moneyNum)).getText().toString());
        // The total is the backend's amount printed as a float with 元.
        assertEquals(o.get("amount").getAsFloat() + "元", text(bill, R.id.tv_total));
        // This bill has no arrears row and no pay button.
        assertEquals(View.GONE, bill.findViewById(R.id.ll_qianfei).getVisibility());
        assertEquals(View.GONE, bill.findViewById(R.id.gopay).getVisibility());
        // the trace file: written from the stored points, uploaded, then gone from the device
        assertTrue(order().get("trace").getAsInt() >= 10);
        // Once uploaded, both the first order's trace file and its stored points are gone.
        assertFalse(new File(FolderManager.getTraceFolder(), first + ".json").exists());
        assertNull(new TracePointDao().getPoints(first));

        bill.findViewById(R.id.ok).performClick();
        // OK on the bill opens a new trip screen, for the queued order.
        Activity queued = host.runUntil(OrderServiceActivity.class, 5000);
        assertTrue(queued instanceof OrderServiceActivity && queued != trip);
        assertEquals(next, OrderServiceActivity.orderDetails.order.id);
    }

    @Test
    public void handleAndCancelAnswersGetTheirHints() throws Exception {
        Activity trip = accepted();
        // Each handle error code with its toast; every answer carries 订单已变更 as msg, which only
        // 9100 shows.
        String[][] handle = {{"9000", "稍后请重试"}, {"9001", "稍后请重试"}, {"9004", "稍后重试，如果再次出现请联系客服"}, {"9100", "订单已变更"}};
        for (String[] c : handle) {
            answer(trip, "statusObserver", 104, Integer.parseInt(c[0]), "订单已变更");
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of these answers moves the order state.
        assertEquals(0, MyApplication.orderState);        // no step on an error
        answer(trip, "statusObserver", 104, 9014, "");    // the app starts again in 6 s
        // The restart is an alarm whose PendingIntent starts StartActivity.
        Intent restart = shadowOf(shadowOf((AlarmManager) trip.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());

        String[][] cancel = {{"9000", "操作失败，请联系客服"}, {"9001", "操作失败，请重试"}, {"9003", "请关机重新启动APP"},
                {"9004", "无法取消当前订单"}, {"9005", "当前订单无法取消，请联系客服"}};
        for (String[] c : cancel) {
            answer(trip, "cancelObserver", 104, Integer.parseInt(c[0]), "");
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // A cancel answer with err 9100 shows no toast, so the count must stay the same.
        int toasts = ShadowToast.shownToastCount();
        answer(trip, "cancelObserver", 104, 9100, "x");    // any other: nothing said
        assertEquals(toasts, ShadowToast.shownToastCount());
        answer(trip, "cancelObserver", 100, 0, "");        // no message: cancelled at once
        host.run(1000);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // The success answer leads to the same toast and DCancel as a cancel made through the
        // dialog.
        assertEquals("DCancel", order().get("state").getAsString());
    }

    @Test
    public void distancesSumTheStoredPointsOnThePathAndThoseAtNight() {
        AppCacheManager.getInstance().setNightTime("23:00", "05:00");
        // The start is taken in the local zone, the same clock the night window is read on.
        long start = java.time.LocalDateTime.of(2026, 3, 1, 22, 58).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Offsets are 0, 60, 90, 150 and 180 s from 22:58, so only the fourth and fifth points
        // fall after 23:00; the fourth column sets matchNaviPath.
        double[][] points = {{30.27, 120.15, 0, 1}, {30.28, 120.15, 60, 1}, {30.35, 120.25, 90, 0}, {30.28, 120.16, 150, 1},
                {30.29, 120.16, 180, 1}};                // a minute apart from 22:58; the third is off the path
        TracePointDao dao = new TracePointDao();
        for (double[] p : points) {
            LatLngAndTime t = new LatLngAndTime();
            t.lat = p[0];
            t.lng = p[1];
            t.time = start + (long) p[2] * 1000;
            t.matchNaviPath = (int) p[3];
            dao.insertPoint("T2", t);
        }
        // sums[0] is the distance along the path, sums[1] its part at night, and sums[2] must be
        // 4, the number of points flagged on the path.
        float[] sums = dao.calculateDistances("T2", start);
        // b joins d directly because c, off the path, is skipped; d to e is the only segment with
        // both ends after 23:00.
        float ab = metres(points[0], points[1]), bd = metres(points[1], points[3]), de = metres(points[3], points[4]);
        assertEquals(ab + bd + de, sums[0], 0.5f);        // along the path, the point off it left out
        assertEquals(de, sums[1], 0.5f);                  // from 23:00 on
        assertEquals(4, sums[2], 0f);
    }

    @Test
    public void theBillShowsArrearsAndAsksToCollectThem() throws Exception {
        OrderMoney money = new Gson().fromJson("{\"id\":\"T3\",\"amount\":21.4,\"arrearage_amount\":-3.5,\"time\":\"12\","
                + "\"dis\":5.2,\"bills\":[{\"name\":\"起步价\",\"amount\":10},{\"name\":\"里程费\",\"amount\":4.4}]}", OrderMoney.class);
        // TravelBillActivity.start takes the BaseActivity to start from, here a BaojingActivity,
        // plus the bill and a pay type.
        TravelBillActivity.start((BaseActivity) host.start(BaojingActivity.class), money, TravelBillActivity.TYPE_ALIPAY_PAY);
        Activity bill = host.run(300);
        assertEquals("21.4元", text(bill, R.id.tv_total));
        assertEquals("时长12分钟 行程5.2公里", text(bill, R.id.tv_time_dis));
        assertEquals("4.4元", ((TextView) ((ListView) bill.findViewById(R.id.moneyList)).getChildAt(1).findViewById(R.id.moneyNum)).getText().toString());
        // Arrears of -3.5 show as 3.5 with no unit, and the pay button then opens a
        // MyConfimDialog.
        assertEquals("3.5", text(bill, R.id.tv_qianfei));
        bill.findViewById(R.id.gopay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyConfimDialog);

        assertEquals("21.4元", text(host.recreate(), R.id.tv_total));      // turned: the same bill
        // The bill's data is in the static field money; with it null the screen finishes as soon
        // as it starts.
        ReflectionHelpers.setStaticField(TravelBillActivity.class, "money", null);
        assertTrue(host.start(TravelBillActivity.class).isFinishing());  // back in a new process: closes
    }

    /** Hands the screen an answer of the backend, as its observer of that call gets it. */
    private static void answer(Activity trip, String observer, int code, int err, String msg) throws Exception {
        // Only code, err and msg are set on the answer.
        BaseBean<Object, Object> bean = new BaseBean<>();
        bean.code = code;
        bean.err = err;
        bean.msg = msg;
        // The observer is a private field of the screen, read by name so the answer goes through
        // the same handler as a backend reply; the main looper is drained afterwards so the
        // toasts, dialogs and alarms it posts are in place for the caller.
        Field f = OrderServiceActivity.class.getDeclaredField(observer);
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        rx.Observer<Object> o = (rx.Observer<Object>) f.get(trip);
        o.onNext(bean);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float metres(double[] a, double[] b) {
        // Straight-line metres between two points by the map SDK, against which the DAO's sums are
        // compared.
        return AMapUtils.calculateLineDistance(new LatLng(a[0], a[1]), new LatLng(b[0], b[1]));
    }

    /** A fresh driver online near the pick-up, who accepts a passenger's order; the trip screen. */
    private Activity accepted() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers.loggedIn(host);
        // main is the home screen, kept for item().
        main = host.run(1000);
        main.findViewById(R.id.btn_state).performClick();
        host.run(2500);
        // The backend posts an order starting at 西湖; after 2 s it is on the home list.
        id = Drivers.order("02", "西湖", "火车东站");
        host.run(2000);
        item("西湖").findViewById(R.id.rushOrder).performClick();
        Activity trip = host.runUntil(OrderServiceActivity.class, 5000);
        host.run(1000);                                   // the route to the pick-up, computed and uploaded
        return trip;
    }

    private JsonObject order() throws Exception {
        return Drivers.order(id);
    }

    /** Slides the bar and waits until the backend has the order in the given state. */
    private void step(Activity trip, String state) throws Exception {
        slide(trip);
        // Polls up to 30 times 100 ms, 3 s in all, stopping once the state matches, then runs 300
        // ms more before the assert.
        for (int i = 0; i < 30 && !state.equals(order().get("state").getAsString()); i++) host.run(100);
        host.run(300);
        assertEquals(state, order().get("state").getAsString());
    }

    /** Drags the slider's thumb from the left to the right end, as a driver does. */
    private static void slide(Activity trip) {
        SlideView bar = trip.findViewById(R.id.switchStateBt);
        // Child 0 of the bar is the hint text, child 1 the slider.
        Slider slider = (Slider) bar.getChildAt(1);
        Rect thumb = slider.getThumb().getBounds();
        // The drag ends on the slider's last pixel, at the thumb's vertical centre.
        int y = thumb.centerY(), end = slider.getWidth() - 1;
        long t = SystemClock.uptimeMillis();
        // Down on the thumb's centre, moves to half and full width, and up at the end, 50 ms
        // apart, all in one gesture from the same down time.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.centerX(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, end, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, end, y, 0));
    }

    private static String hint(Activity trip) {
        return ((TextView) ((SlideView) trip.findViewById(R.id.switchStateBt)).getChildAt(0)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last screen the app asked for (the dialer), before the host follows it. */
    private static Intent lastIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The order listed on the main screen that starts at the given place, or null. */
    private View item(String from) {
        RecyclerView list = main.findViewById(R.id.orderList);
        // Only the list's laid-out children are searched, so an order not on screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (from.equals(((TextView) v.findViewById(R.id.tv_qidian)).getText().toString())) return v;
        }
        return null;
    }
}
