package com.welvevio.kqzcdriver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.LoginInfo;
import com.welvevio.kqzcdriver.bean.VerifyCode;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * For the tests of screens that need a logged-in driver but are not about logging in: a fresh driver
 * on the stand-in backend, logged in through the app's own login request and session store.
 */
final class ApiSession {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 10000));

    final String phone;

    private ApiSession(String phone) {
        this.phone = phone;
    }

    /** A new driver, logged in as LoginActivity logs in (captcha, SMS code, user/signin, saved session). */
    static ApiSession logIn() throws IOException {
        int n = SEQ.incrementAndGet();
        String phone = String.format("136%08d", (ProcessHandle.current().pid() % 1000) * 100000 + n % 100000);
        String plate = "浙B" + String.format("%04d", n % 10000);
        control("driver/add?phone=" + phone + "&plate=" + URLEncoder.encode(plate, StandardCharsets.UTF_8));
        BaseBean<VerifyCode, Void> code = Network.verifyCodeApi().requestCaptcha(phone, "Reset").toBlocking().first();
        BaseBean<LoginInfo, Void> login = Network.userApi().login(phone, "Driver",
                SystemUtils.getDeviceId(RuntimeEnvironment.getApplication()), plate.substring(plate.length() - 4),
                code.data.code_id, control("sms?phone=" + phone)).toBlocking().first();
        if (login.code != 100) throw new IOException("login: " + login.code + " " + login.msg);
        login.data.phone = phone;
        UserManager.getInstance().saveLoginInfo(login.data);
        return new ApiSession(phone);
    }

    /** The app's global settings (page links, timeouts), fetched as the app fetches them. */
    static void loadGlobalData() {
        if (AppCacheManager.getInstance().getGlobalData(false) == null) {
            until(() -> AppCacheManager.getInstance().getGlobalData(false) != null, 10000);
        }
    }

    /** Runs the main thread until the condition holds or the time is up; the condition's last value. */
    static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** GET http://127.0.0.1/control/PATH on the stand-in backend; the body, or an IOException. */
    static String control(String pathAndQuery) throws IOException {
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
}
