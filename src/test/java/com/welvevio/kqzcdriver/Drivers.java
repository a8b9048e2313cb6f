package com.welvevio.kqzcdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvevio.kqzcdriver.activity.FirstRunActivity;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.activity.StartActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.service.SocketService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * Drivers for tests: a fresh one added on the stand-in backend's control paths (README), logged in
 * through the app's screens as a user does it (phone, plate tail, and the SMS code the backend asks
 * for and issues); a GPS fix for the device; the end of the app's process between runs.
 */
public final class Drivers {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
    private static final List<String> ORDERS = new ArrayList<>();

    public final String phone, plate, uid;

    private Drivers(String phone, String plate, String uid) {
        this.phone = phone;
        this.plate = plate;
        this.uid = uid;
    }

    /** A new active driver on the backend, with a phone and plate no other test uses. */
    public static Drivers add() throws IOException {
        return add("Active");
    }

    /** A new driver whose account is Active, Incomplete, Rejected or Disabled. */
    public static Drivers add(String status) throws IOException {
        int n = SEQ.incrementAndGet();
        String phone = String.format("137%08d", (ProcessHandle.current().pid() % 1000) * 100000 + n % 100000);
        String plate = "浙A" + String.format("%4s", Integer.toString(n % 1679616, 36)).replace(' ', 'X').toUpperCase();
        return new Drivers(phone, plate, control("driver/add?phone=" + phone + "&plate=" + enc(plate) + "&status=" + status));
    }

    /** A fresh driver, logged in from the program's start (first run: intro, then login) to MainActivity. */
    public static Drivers loggedIn(AppHost host) throws Exception {
        Drivers d = add();
        host.start(StartActivity.class);
        Activity intro = host.runUntil(FirstRunActivity.class, 5000);
        ((ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(2);
        host.run(200);
        intro.findViewById(R.id.buttonEnter).performClick();
        host.runUntil(LoginActivity.class, 5000);
        d.logIn(host);
        return d;
    }

    /** The last four characters of the plate, as the login screen asks for them. */
    public String tail() {
        return plate.substring(plate.length() - 4);
    }

    /** The code the backend last sent to this driver's phone. */
    public String smsCode() throws IOException {
        return control("sms?phone=" + phone);
    }

    /** Logs in on the login screen on show; returns the screen the app then shows (MainActivity). */
    public Activity logIn(AppHost host) throws Exception {
        Activity login = host.shown();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_carNo, tail());
        login.findViewById(R.id.btn_login).performClick();
        host.run(300);                       // the permission prompt, granted as a user would
        login.findViewById(R.id.btn_login).performClick();
        host.run(1500);                      // a new device: the backend asks for a code and sends one
        type(login, R.id.et_CheckCode, smsCode());
        login.findViewById(R.id.btn_login).performClick();
        return host.runUntil(MainActivity.class, 10000);
    }

    /** A GPS fix at the given place (city code 0571), as the device's location service has it. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putString("cityCode", "0571");
        extras.putString("city", "杭州市");
        extras.putString("address", "杭州市西湖区");
        l.setExtras(extras);
        shadowOf(lm).simulateLocation(l);
    }

    /**
     * Ends the app as the end of its process does: its order socket closes (through the app's own
     * release), its screens and services end, and the process-wide state is what a new process
     * starts with (the singletons reload from the app's storage on next use). Data on "disk" stays.
     */
    public static void endProcess(AppHost host) throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.kqzcdriver.release_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        host.close();
        MyApplication.driverOnline = false;
        MyApplication.orderState = -1;
        MyApplication.orderId = "";
        MyApplication.tripStartTime = 0L;
        MyApplication.navigating = false;
        MyApplication.orderDialogShowing = false;
        MyApplication.routeRemainDistance = 0;
        MyApplication.routeRemainTime = 0;
        MyApplication.retryCount = 0;
        MyApplication.isCancelDialogShowing = false;
        SocketService.isConnected = false;
        AppCacheManager.lastLocationTime = 0;
        AppCacheManager.lastSyncTime = 0;
        AppCacheManager.nightCount = 0;
        AppCacheManager.serverTimeSynced = false;
        AppCacheManager.isNightLock = false;
        AppCacheManager.naviLocationQueue = null;
        LoginActivity.isLaunching = false;
        OrderServiceActivity.orderDetails = null;
        for (Class<?> c : new Class<?>[]{UserManager.class, UserSetDataManager.class, AppCacheManager.class,
                CarPositionManager.class, SocketActionAndOrderManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(CarPositionManager.class, "lastPosition", null);
        setStatic(SocketService.class, "isConnecting", false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** This driver as the backend holds it (control/state): online, connected, lat, lng, token, acks... */
    public JsonObject onBackend() throws IOException {
        return find("drivers", "uid", uid);
    }

    /** An order as the backend holds it (control/state): state, driver, pushed, declined... */
    public static JsonObject order(String id) throws IOException {
        return find("orders", "id", id);
    }

    private static JsonObject find(String list, String key, String value) throws IOException {
        for (JsonElement e : new JsonParser().parse(control("state")).getAsJsonObject().getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A passenger's order from (30.275, 120.156) to (30.29, 120.2), id returned; type 02, 06 or 07. */
    public static String order(String type, String from, String to) throws IOException {
        String id = control("order/create?type=" + type + "&from=" + enc(from) + "&to=" + enc(to)
                + "&fromLat=30.275&fromLng=120.156&toLat=30.29&toLng=120.2");
        ORDERS.add(id);
        return id;
    }

    /** The end of a test: the app's process ends, and the passengers cancel the orders still open. */
    public static void end(AppHost host) throws Exception {
        endProcess(host);
        for (String id : ORDERS) {
            try {
                control("order/cancel?id=" + id);
            } catch (IOException taken) {
                // finished or cancelled already
            }
        }
        ORDERS.clear();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** GET http://127.0.0.1/control/PATH; the body on 2xx, else an IOException with it. */
    public static String control(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/control/" + pathAndQuery).openConnection();
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 300) throw new IOException(status + " " + body);
            return body;
        } finally {
            c.disconnect();
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
