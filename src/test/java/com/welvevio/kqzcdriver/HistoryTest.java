/*
 * End-to-end Robolectric tests of the driver's order history screen. Each test builds its orders
 * through booked, which calls the order API directly, and sets order and payment states on the
 * backend through Drivers.control. It then clicks through the screens while AppHost runs the main
 * looper, and reads the list rows through Lists. The first test collects an unpaid fare through
 * the QR dialog, using scan to decode the QR image with ZXing, then checks the reloaded row, the
 * details screen and the resuming of an order still in progress. The second test checks paging and
 * where each row state leads. After each test, end hands the host to Drivers.end.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvevio.kqzcdriver.activity.AppointmentOrderActivity;
import com.welvevio.kqzcdriver.activity.HistoryOrderActivity;
import com.welvevio.kqzcdriver.activity.HistoryOrderDetailsActivity;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.activity.TravelBillActivity;
import com.welvevio.kqzcdriver.network.OrderAPI;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.views.QrDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History orders: arrears collected by QR, details, resuming an unfinished order. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host, and
     * end releases it afterwards.
     */
    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void arrearsArePaidByQrThenDetailsShowAndAnUnfinishedOrderResumes() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers.loggedIn(host);
        Activity main = host.run(1500);
        // The result is kept as the order id so the later steps can mark this order and find its
        // row.
        String done = booked("东站", "Go", "Ok", "Start", "Finish");  // an earlier trip, billed, left unpaid
        // The expected fare comes from the API's own calculation for this order with the arguments
        // "6.5" and "0", so the assertions below hold for whatever amount the backend bills.
        float fare = Network.orderApi().calcOrderMoney(done, "6.5", "0").toBlocking().first().data.amount;
        // The backend now counts this order as billed but unpaid, which is the state the history
        // row must show as waiting for payment.
        Drivers.control("order/unpaid?id=" + done);
        // This order only gets the "Go" step, so it stays in progress and is the one tapped at the
        // end to resume the trip screen.
        String running = booked("黄龙", "Go");
        // Tapping an in-progress row without first pressing this button only gives the 请先出车 toast,
        // as the second test shows, so the final resume depends on this click.
        main.findViewById(R.id.btn_state).performClick();
        host.run(2500);

        main.findViewById(R.id.person_order_rl).performClick();
        Activity history = host.runUntil(HistoryOrderActivity.class, 3000);
        // The extra run gives the list's load time to finish before any row is read.
        host.run(1000);
        ListView list = history.findViewById(R.id.listview);
        // The money cell holds the status, a CRLF, the fullwidth ￥ and the fare as Java prints a
        // float, so a fare of 23.5 reads "等待付款\r\n￥23.5"; the paid check later looks for the
        // halfwidth ¥ instead.
        assertEquals("等待付款\r\n￥" + fare, text(Lists.row(list, "东站"), R.id.moneyNumOrStyle));
        Lists.tap(list, "东站");
        Activity bill = host.runUntil(TravelBillActivity.class, 3000);
        // The bill screen shows the same arrears, again as String.valueOf of the float, so the two
        // screens must agree digit for digit.
        assertEquals(String.valueOf(fare), text(bill, R.id.tv_qianfei));
        bill.findViewById(R.id.gopay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();   // 微信支付
        host.run(1500);
        QrDialog qr = (QrDialog) ShadowDialog.getLatestDialog();
        ImageView image = qr.findViewById(R.id.qr);
        // The QR image is set some time after the dialog appears, so this polls up to 30 rounds of
        // 100 ms, which is 3 s, before scanning.
        for (int i = 0; i < 30 && image.getDrawable() == null; i++) host.run(100);
        String link = scan(image.getDrawable());
        assertTrue(link, link.startsWith("https://h5.ridehail.example/pay/"));
        // The payment id is whatever follows the last slash of the decoded link, so a link ending
        // in /pay/abc123 sets payment abc123 to Success.
        Drivers.control("pay?id=" + link.substring(link.lastIndexOf('/') + 1) + "&state=Success"); // the passenger pays
        qr.onBackPressed();
        bill.findViewById(R.id.ok).performClick();
        // receiveResult gives the history screen the RESULT_OK that the bill screen's finish would
        // carry, and that result is what makes the list reload.
        shadowOf(history).receiveResult(new Intent(history, TravelBillActivity.class), Activity.RESULT_OK, null);
        host.run(1500);                                   // the list reloads: paid

        // Once the order is paid, the same cell starts with the halfwidth ¥ and no longer shows
        // the waiting status.
        assertTrue(text(Lists.row(list, "东站"), R.id.moneyNumOrStyle).startsWith("¥"));
        Lists.tap(list, "东站");
        Activity details = host.runUntil(HistoryOrderDetailsActivity.class, 3000);
        host.run(1000);
        // Every order from booked ends at 西溪, so this only confirms that the details of the tapped
        // order loaded.
        assertEquals("西溪", text(details, R.id.tv_End));
        assertTrue(((ListView) details.findViewById(R.id.moneyListView)).getAdapter().getCount() >= 3);
        details.finish();

        Lists.tap(list, "黄龙");                            // going: resumed in the trip screen
        assertTrue(host.runUntil(OrderServiceActivity.class, 5000) instanceof OrderServiceActivity);
        // orderDetails is a static field, so this checks that the trip screen took the running
        // order's id and not the paid one.
        assertEquals(running, OrderServiceActivity.orderDetails.order.id);
    }

    @Test
    public void rowsGoWhereTheirStateLeadsAndAShortPageEndsPaging() throws Exception {
        // Only an API session is opened here, with no home screen, and the history screen is
        // started directly.
        ApiSession.logIn();
        // The two-digit numbering keeps the texts apart: Lists.find matches text anywhere in a
        // row, so a plain "行程1" would also match 行程10 through 行程19.
        for (int i = 0; i < 20; i++) booked(String.format("行程%02d", i));
        String cancelled = booked("取消单");
        Drivers.control("order/cancel?id=" + cancelled);
        // Twenty plain orders, one cancelled and one in progress make 22 orders in all.
        booked("进行中", "Go");
        Activity history = host.start(HistoryOrderActivity.class);
        host.run(1500);
        ListView list = history.findViewById(R.id.listview);
        // The first page holds 20 rows, and scrolling to the end loads a second page of 2 (20 + 2
        // = 22). A page shorter than 20 ends paging, so a further scroll starts no load.
        assertEquals(20, Lists.rows(list));
        assertTrue(Lists.scrollToEnd(list));
        host.run(1500);
        assertEquals(22, Lists.rows(list));
        assertFalse(Lists.scrollToEnd(list));

        Lists.tap(list, "取消单");
        // Each tap is checked against the latest toast, so the order of these taps decides which
        // toast each assertion reads.
        assertEquals("此订单没有详情", ShadowToast.getTextOfLatestToast());
        Lists.tap(list, "进行中");
        assertEquals("请先出车", ShadowToast.getTextOfLatestToast());
        Lists.tap(list, "行程19");                         // a booked appointment: the appointment list
        assertTrue(host.run(500) instanceof AppointmentOrderActivity);
        // Opening the appointment list also finishes the history screen.
        assertTrue(history.isFinishing());
    }

    /** An appointment from the given place to 西溪, taken by this driver, then taken through the given steps. */
    private static String booked(String from, String... steps) throws Exception {
        String id = Drivers.order("06", from, "西溪");
        OrderAPI api = Network.orderApi();
        // 100 is the result code the test treats as success, and any other code stops the test at
        // the accept step.
        assertEquals(100, api.acceptAppointmentOrder(id, 120.1551, 30.2741).toBlocking().first().code);
        // The steps run in the order given, so "Go", "Ok", "Start", "Finish" takes an order
        // through each state, and any refused step fails the assertion at once.
        for (String step : steps) assertEquals(100, api.handleOrder(id, step, 30.2741, 120.1551, 0f, 0).toBlocking().first().code);
        return id;
    }

    /** What the QR code shows, read as a passenger's phone reads it. */
    static String scan(Drawable d) throws Exception {
        // When the image is a TransitionDrawable, its last layer is the image shown once the
        // transition ends, and that layer is the one decoded.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        // Drawing at the intrinsic size gives a bitmap with the QR's own pixel grid, which is the
        // one the reader expects.
        d.draw(new Canvas(b));
        int[] px = new int[w * h];
        // getPixels fills the array row by row with stride w as ARGB ints, which is the layout
        // RGBLuminanceSource takes.
        b.getPixels(px, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white, and decode throws when it
        // finds no QR code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /**
     * Reads a TextView inside a list row, for rows that Lists.row builds.
     */
    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
