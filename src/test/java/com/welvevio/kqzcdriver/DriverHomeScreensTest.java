/*
 * Robolectric tests of the driver-home screens: the menus, invitations, passenger lists, service
 * settings and timed rides, followed by their input checks. Each test sets up its data on the
 * local backend over plain HTTP, either through control paths or through the older form-posted
 * calls made as a given driver. It then drives the screens through an AppHost and polls with
 * waitFor until asynchronous replies land. Results are checked through the latest toast, through
 * the screens' adapters, and through the driver's record read back from control/home. signIn comes
 * first in the tests that need a driver, because it sets app().userInfo.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvevio.kqzcdriver.activity.CommonConfirmActivity;
import com.welvevio.kqzcdriver.activity.WebContentActivity;
import com.welvevio.kqzcdriver.activity.driverhome.CommonListActivity;
import com.welvevio.kqzcdriver.activity.driverhome.DriverHomeActivity;
import com.welvevio.kqzcdriver.activity.driverhome.HomeActivity;
import com.welvevio.kqzcdriver.activity.driverhome.InviteFriendsActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyPassengerBlockedListActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyPassengerCollectMeListActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyPassengerHomeActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyPublishedTimerCarHistoryListActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyServiceFeatureListActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyServiceHomeActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyServiceInCarThingsActivity;
import com.welvevio.kqzcdriver.activity.driverhome.MyServiceSetCarTypeActivity;
import com.welvevio.kqzcdriver.activity.driverhome.PassengerContentActivity;
import com.welvevio.kqzcdriver.activity.driverhome.PublishNewTimerCarActivity;
import com.welvevio.kqzcdriver.activity.driverhome.TimerCarContentActivity;
import com.welvevio.kqzcdriver.model.Passenger;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.model.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older driver-home screens (activity/driverhome) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeScreensTest {

    /**
     * A fresh host for each test, since JUnit makes a new instance for every test method.
     */
    private final AppHost host = new AppHost();

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeMenusOpenTheScreensAndPages() throws Exception {
        ListView menu = host.start(HomeActivity.class).findViewById(R.id.listViewHome);
        // The first home-menu entry opens DriverHomeActivity, and that screen's first menu item
        // opens a web page with its title.
        click(menu, 0);
        Activity driverHome = host.runUntil(DriverHomeActivity.class, 3000);
        driverHome.findViewById(R.id.layoutMenuItem1).performClick();
        Activity web = host.runUntil(WebContentActivity.class, 3000);
        assertEquals("最新公告", ((TextView) web.findViewById(R.id.textViewTitle)).getText().toString());
        WebView page = web.findViewById(R.id.webViewContent);
        // The URL is passed as the assertion message, so a failure shows which page was loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/driverhome/notice/index.html"));

        // With the extra type set to 1, the common list shows the FAQ, numbering each question
        // from 1 as "1." plus the question text.
        Activity faq = host.start(new Intent(app(), CommonListActivity.class).putExtra("type", 1));
        ListView questions = faq.findViewById(R.id.listView);
        assertEquals("1." + DriverConstants.faqQuestions[0], questions.getAdapter().getItem(0));
        click(questions, 0);
        web = host.runUntil(WebContentActivity.class, 3000);
        // The answer is not fetched from a URL but loaded as data, and the shown page ends with a
        // line break followed by the answer.
        String shown = shadowOf((WebView) web.findViewById(R.id.webViewContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.endsWith("<br>" + DriverConstants.faqAnswers[0]));
    }

    @Test
    public void invitationReachesTheBackend() throws Exception {
        // A brand-new driver, so its backend record starts with no invites, blocks, service
        // settings or rides.
        String uid = signIn();
        String phone = newPhone();
        Activity invite = host.start(InviteFriendsActivity.class);
        ((EditText) invite.findViewById(R.id.editTextPhone)).setText(phone);
        invite.findViewById(R.id.buttonOk).performClick();
        // The screen closes itself only once the backend's reply arrives, so the toast is read
        // after that.
        waitFor(invite::isFinishing, 5000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Because the driver is new, the invite list must hold exactly this one phone.
        assertTrue(control("control/home?driver=" + uid).contains("\"invites\":[\"" + phone + "\"]"));
    }

    @Test
    public void passengerCountsAndCollectorsOpenThePassenger() throws Exception {
        String uid = signIn();
        String phone = passengerOf(uid);
        // The passenger collects the driver through a control path; the next line blocks the
        // passenger through the older call, made as this driver.
        control("control/collect?phone=" + phone + "&driver=" + uid);
        old("kqDefriendInfoController.do?defriendUserInfo", uid, "passengerId=" + phone);
        Activity home = host.start(MyPassengerHomeActivity.class);
        ListView rows = home.findViewById(R.id.listViewMyPassenger);
        // Both counts arrive from the backend; the test waits until row 1 shows one, then expects
        // row 0 to show one as well.
        waitFor(() -> "1个".equals(rows.getAdapter().getItem(1)), 5000);
        assertEquals("1个", rows.getAdapter().getItem(0));

        click(rows, 0);
        Activity collectors = host.runUntil(MyPassengerCollectMeListActivity.class, 3000);
        ListView list = collectors.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2, 5000);   // the list's header row and one passenger
        assertEquals("王先生", ((Passenger) list.getAdapter().getItem(1)).name);
        click(list, 1);
        assertTrue(host.runUntil(PassengerContentActivity.class, 3000) instanceof PassengerContentActivity);
        // Opening a passenger stores it on the application, and it carries the block made above.
        assertEquals(phone, app().passenger.id);
        assertTrue(app().passenger.blocked);
    }

    @Test
    public void unblockedPassengerLeavesTheBlockedList() throws Exception {
        String uid = signIn();
        String phone = passengerOf(uid);
        old("kqDefriendInfoController.do?defriendUserInfo", uid, "passengerId=" + phone);
        Activity blocked = host.start(MyPassengerBlockedListActivity.class);
        ListView list = blocked.findViewById(android.R.id.list);
        // Two adapter items: the list's header row and the one blocked passenger.
        waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        click(list, 1);
        Activity card = host.runUntil(PassengerContentActivity.class, 3000);
        TextView button = card.findViewById(R.id.buttonBlock);
        // The button's label reflects the loaded block state, so the test waits for it before
        // tapping.
        waitFor(() -> button.getText().toString().equals("取消拉黑"), 5000);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("拉黑乘客"), 5000);
        // Closing the card and pausing then resuming the blocked list makes it reload; only the
        // header row must remain.
        card.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(blocked);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(blocked);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(control("control/home?driver=" + uid).contains("\"blocked\":[]"));
    }

    @Test
    public void serviceCarTypeFeaturesAndThingsAreSaved() throws Exception {
        String uid = signIn();
        // Ties the session to this driver, so the saves below are recorded under its uid.
        session(uid);
        // Fresh settings, so the first row shows the label of the default car type.
        app().settings = new Settings();
        Activity home = host.start(MyServiceHomeActivity.class);
        ListView rows = home.findViewById(R.id.listViewMyService);
        assertEquals("经济型", rows.getAdapter().getItem(0));

        click(rows, 0);
        Activity carType = host.runUntil(MyServiceSetCarTypeActivity.class, 3000);
        // Position 2 is stored as carTypeIndex 2, and after the reload the home screen shows its
        // label in row 0.
        click(carType.findViewById(R.id.listViewCarType), 2);
        save(carType);
        assertEquals(2, app().settings.carTypeIndex);

        Activity features = host.start(MyServiceFeatureListActivity.class);
        click(features.findViewById(R.id.listViewFeature), 0);
        // Taps features 0 and 2; the backend then lists exactly those two, in list order.
        click(features.findViewById(R.id.listViewFeature), 2);
        save(features);
        Activity things = host.start(MyServiceInCarThingsActivity.class);
        click(things.findViewById(R.id.listViewInCarThings), 1);
        save(things);

        // The backend's service record must hold all three saves together: car type index,
        // features and things.
        assertTrue(control("control/home?driver=" + uid).contains(
                "\"service\":{\"carType\":2,\"features\":[\"准时守约\",\"安静驾驶\"],\"things\":[\"纸巾\"]}"));
        // Pausing and resuming the home screen makes it re-read the settings, so the rows are
        // fetched again from the view.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        rows = home.findViewById(R.id.listViewMyService);
        assertEquals("商务型", rows.getAdapter().getItem(0));
        assertEquals("准时守约,安静驾驶", rows.getAdapter().getItem(1));
        assertEquals("纸巾", rows.getAdapter().getItem(2));
    }

    @Test
    public void timedRideIsPublishedListedShownAndDeleted() throws Exception {
        String uid = signIn();
        app().settings = new Settings();
        Activity form = host.start(PublishNewTimerCarActivity.class);
        form.findViewById(R.id.textViewDate).performClick();
        // Tapping the date opens the date wheel; confirming it opens the hour wheel, and both keep
        // their first choice.
        popupButton(R.id.wheelViewDate, R.id.buttonOk).performClick();
        popupButton(R.id.wheelViewHour, R.id.buttonOk).performClick();
        fill(form, "西湖", "萧山机场", "机场高速", "30");
        form.findViewById(R.id.buttonOk).performClick();
        // A successful publish closes the form and opens the history list.
        Activity history = host.runUntil(MyPublishedTimerCarHistoryListActivity.class, 5000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        ListView list = history.findViewById(android.R.id.list);
        // The header row plus the one published ride.
        waitFor(() -> list.getAdapter().getCount() == 2, 5000);

        click(list, 1);
        Activity content = host.runUntil(TimerCarContentActivity.class, 3000);
        ListView details = content.findViewById(R.id.listViewContent);
        // Items 1, 3 and 5 hold the time, the destination and the price, the price with 元
        // appended; 00:00 comes from the untouched hour wheel.
        assertEquals("00:00", details.getAdapter().getItem(1));
        assertEquals("萧山机场", details.getAdapter().getItem(3));
        assertEquals("30元", details.getAdapter().getItem(5));

        // The listener is called directly with no row view, and position and id are both 1, the
        // ride's row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Intent confirm = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(CommonConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Feeding RESULT_OK back, as the confirm screen would, makes the list delete the ride.
        shadowOf(history).receiveResult(confirm, Activity.RESULT_OK, null);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(control("control/home?driver=" + uid).contains("\"rides\":[]"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void inputChecksOfTheDriverHomeScreens() throws Exception {
        signIn();
        Activity invite = host.start(InviteFriendsActivity.class);
        // A blank of one space is refused like an empty field, and a wrongly formed number is
        // rejected, both before any request.
        for (String[] c : new String[][]{{" ", "请输入电话"}, {"12800000000", "手机号码非法"}}) {
            ((EditText) invite.findViewById(R.id.editTextPhone)).setText(c[0]);
            invite.findViewById(R.id.buttonOk).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused input closes the screen.
        assertFalse(invite.isFinishing());

        app().settings = new Settings();
        // Five features are already chosen, so tapping a sixth, at position 5, must be refused.
        app().settings.serviceFeatures = "准时守约,免费等候,安静驾驶,帮拿行李,车内整洁";
        Activity features = host.start(MyServiceFeatureListActivity.class);
        click(features.findViewById(R.id.listViewFeature), 5);
        assertEquals("最多可以选择5个", ShadowToast.getTextOfLatestToast());

        Activity form = host.start(PublishNewTimerCarActivity.class);
        form.findViewById(R.id.buttonOk).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        // The time picker refuses to open until a date is set.
        form.findViewById(R.id.textViewTime).performClick();
        assertEquals("请先选择日期", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.textViewDate).performClick();
        popupButton(R.id.wheelViewDate, R.id.buttonOk).performClick();
        // The date is confirmed but the hour is cancelled, so the time stays unset for the first
        // check.
        popupButton(R.id.wheelViewHour, R.id.buttonCancel).performClick();
        // Each case fills one more field than the one before it, so the form's checks are seen in
        // their order: time, start, end, route, price, then a price that is not a whole number.
        String[][] checks = {{"", "", "", "", "请选择时间"}, {"", "", "", "", "请输入上车地点"}, {"A", "", "", "", "请输入下车地点"},
                {"A", "B", "", "", "请输入途径线路"}, {"A", "B", "C", "", "请输入价格"}, {"A", "B", "C", "12.5", "价格非法"}};
        for (String[] c : checks) {
            fill(form, c[0], c[1], c[2], c[3]);
            form.findViewById(R.id.buttonOk).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // The time must be set after its check, or every later case would stop at the same
            // toast.
            if (c[4].equals("请选择时间")) {
                form.findViewById(R.id.textViewTime).performClick();
                popupButton(R.id.wheelViewHour, R.id.buttonOk).performClick();
            }
        }
        // No case passed every check, so the form must still be open.
        assertFalse(form.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static KQDriverApplication app() {
        // The application that Robolectric runs for this test, cast to the app's own class, which
        // holds the user, settings and passenger.
        return (KQDriverApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Polls the condition, running the host 100 ms between tries; a condition already true returns
     * at once, and once the wall-clock deadline passes the assertion fails with a timeout message.
     */
    private void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    private static void click(ListView list, int position) {
        // Builds the row's view from the adapter with no view to reuse and passes the position as
        // the id as well, so rows need not be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the title bar's 确定 and waits for the saved answer to close the screen. */
    private void save(Activity screen) throws Exception {
        // The screen closes itself once the backend answers, so its toast is read only after it is
        // finishing.
        screen.findViewById(R.id.buttonTitleRight).performClick();
        waitFor(screen::isFinishing, 5000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets all four fields at once; an empty string clears a field left over from the previous
     * case.
     */
    private static void fill(Activity form, String from, String end, String route, String price) {
        ((EditText) form.findViewById(R.id.editTextFrom)).setText(from);
        ((EditText) form.findViewById(R.id.editTextEnd)).setText(end);
        ((EditText) form.findViewById(R.id.editTextPassLine)).setText(route);
        ((EditText) form.findViewById(R.id.editTextPrice)).setText(price);
    }

    /** A button of the popup window on show, which must hold the given view. */
    private static View popupButton(int popupViewId, int buttonId) {
        // Checks that the popup is showing and holds the expected view, so a button from an
        // earlier, closed popup is never tapped.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && popup.getContentView().findViewById(popupViewId) != null);
        return popup.getContentView().findViewById(buttonId);
    }

    /** A new driver of the stand-in, signed in to the older screens. */
    private static String signIn() throws IOException {
        // A new RegisterForm replaces any earlier user; its id is the response body of driver/add,
        // with a random phone and plate.
        app().userInfo = new RegisterForm();
        app().userInfo.id = control("control/driver/add?phone=" + newPhone() + "&plate=" + String.format("ZA%04d", new Random().nextInt(10000)));
        return app().userInfo.id;
    }

    /** The app's first call at start (LogoActivity) names the driver, so its session's calls are the driver's. */
    private static void session(String uid) throws IOException {
        // Sends the older driver-info call with an empty form, so the posted body carries only the
        // user id and an empty token.
        old("kqDriverInfoController.do?getDriverInfo", uid, "");
    }

    /** The phone of a passenger who rode with some driver (an order of the stand-in). */
    private static String passengerOf(String uid) throws IOException {
        // A random phone for the passenger, sent as the order's mobile number.
        String phone = newPhone();
        control("control/order/create?type=06&from=A&to=B&fromLat=30.27&fromLng=120.15&toLat=30.29&toLng=120.2&mobile="
                + phone + "&name=%E7%8E%8B%E5%85%88%E7%94%9F");
        // The driver's session is set after the order exists, so the passenger calls made later in
        // the test belong to that driver.
        session(uid);
        return phone;
    }

    private static String newPhone() {
        // The number 136 followed by eight zero-padded random digits, 11 digits in all; for
        // example, 42 gives 13600000042.
        return String.format("136%08d", new Random().nextInt(100_000_000));
    }

    private static String control(String pathAndQuery) throws IOException {
        // A GET request whose response body is returned whatever the status, unlike
        // Drivers.control, which throws on an error.
        return http("http://127.0.0.1/" + pathAndQuery, null);
    }

    /** An older-screen call made for the given driver, as the app's HttpRequest makes it. */
    private static String old(String call, String uid, String form) throws IOException {
        // Posts userId, an empty token, and then the given form; with an empty form, the body ends
        // in an ampersand.
        return http("http://app.cabservice.example/jeecg/" + call, "userId=" + uid + "&token=&" + form);
    }

    private static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null form sends a bare GET request; setDoOutput makes HttpURLConnection send a POST
        // carrying the URL-encoded form.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses below 400 are read from the input stream, and the rest from the error stream;
        // either way the bytes are decoded as UTF-8.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
