/*
 * Checks the phone and code validation on the older registration screen by typing into its fields
 * and reading the toast each button shows.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.welvevio.kqzcdriver.activity.RegisteredActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older registration screen's checks; RegistrationTest follows it into the join wizard. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredTest {

    @Test
    public void phoneAndCodeAreCheckedBeforeSending() throws Exception {
        Activity screen = new AppHost().start(RegisteredActivity.class);
        EditText phone = screen.findViewById(R.id.etPhone);
        // Each row is a phone input and the toast expected on adding: empty, too short, then a
        // valid 11-digit number whose empty code is rejected, which shows the phone is checked
        // before the code.
        String[][] checks = {{"", "请输入电话号码"}, {"1380000", "手机号码非法"}, {"13800000000", "请输入验证码"}};
        for (String[] c : checks) {
            phone.setText(c[0]);
            screen.findViewById(R.id.btnAddKQ).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        phone.setText("1380000");
        screen.findViewById(R.id.btnCode).performClick();
        assertEquals("手机号码非法", ShadowToast.getTextOfLatestToast());
        // An invalid number must not start the countdown, so the send-code button stays enabled.
        assertTrue(((Button) screen.findViewById(R.id.btnCode)).isEnabled());
    }
}
