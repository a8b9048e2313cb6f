package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.welvevio.kqzcdriver.activity.DriverJoinActivity;
import com.welvevio.kqzcdriver.activity.RegisteredActivity;
import com.welvevio.kqzcdriver.bean.OpenCity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older registration screen: SMS code, then the join wizard of the new driver. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredTest {

    @Test
    public void registeringBySmsCodeOpensTheJoinWizardForTheNewDriver() throws Exception {
        String phone = String.format("136%08d", new Random().nextInt(100_000_000));
        Activity screen = new AppHost().start(RegisteredActivity.class);
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        Button send = screen.findViewById(R.id.btnCode);
        send.performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 8000;
        String code = "";
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (code.isEmpty() && !send.isEnabled()) {
                assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新发送("));
                code = get("control/sms?phone=" + phone);
                ((EditText) screen.findViewById(R.id.etCode)).setText(code);
                screen.findViewById(R.id.btnAddKQ).performClick();
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(DriverJoinActivity.class.getName(), next.getComponent().getClassName());
        String driverId = next.getStringExtra("driver_id");
        ArrayList<OpenCity> cities = next.getParcelableArrayListExtra("citys");
        assertFalse(cities.isEmpty());
        assertTrue(screen.isFinishing());
        String state = get("control/state");
        assertTrue(state, state.contains("\"uid\":\"" + driverId + "\",\"phone\":\"" + phone + "\""));
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeSending() throws Exception {
        Activity screen = new AppHost().start(RegisteredActivity.class);
        EditText phone = screen.findViewById(R.id.etPhone);
        String[][] checks = {{"", "请输入电话号码"}, {"1380000", "手机号码非法"}, {"13800000000", "请输入验证码"}};
        for (String[] c : checks) {
            phone.setText(c[0]);
            screen.findViewById(R.id.btnAddKQ).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        phone.setText("1380000");
        screen.findViewById(R.id.btnCode).performClick();
        assertEquals("手机号码非法", ShadowToast.getTextOfLatestToast());
        assertTrue(((Button) screen.findViewById(R.id.btnCode)).isEnabled());
    }

    private static String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
