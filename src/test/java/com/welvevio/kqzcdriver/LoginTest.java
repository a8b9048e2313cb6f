/*
 * Robolectric tests of the login screen. One checks that Drivers.loggedIn ends on MainActivity
 * with the same token the backend holds for the driver. The other walks a table of phone and
 * car-number inputs to the toast each one gives, then goes through the SMS code steps. The tap
 * helper clears toasts, clicks, runs the host and returns the latest toast, so each case reads
 * only the text its own click produced.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.manage.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void driverLogsInWithSmsCodeAndReachesMain() throws Exception {
        Drivers d = Drivers.loggedIn(host);
        assertTrue(String.valueOf(host.shown()), host.shown() instanceof MainActivity);
        assertEquals(d.onBackend().get("token").getAsString(), UserManager.getInstance().getToken());
    }

    @Test
    public void inputChecksAndServerErrorsShowTheirTexts() throws Exception {
        Drivers d = Drivers.add();
        Activity login = host.start(LoginActivity.class);
        tap(login, R.id.btn_login, 300);                     // the permission prompt, granted
        String[][] cases = {
                {"1380000", "A123", "请正确输入手机号"},
                {d.phone, "A1", "请正确输入车牌号后四位"},
                {"13999999999", "A123", "该手机号暂未注册"},
                {Drivers.add("Incomplete").phone, "A123", "用户尚未注册完成"},
                {Drivers.add("Rejected").phone, "A123", "司机加盟未通过，请重新上传资料"},
                {Drivers.add("Disabled").phone, "A123", "登录出错，请联系客服"},
                {d.phone, d.tail().equals("ZZ99") ? "ZZ98" : "ZZ99", "车牌号错误，请重新输入"},
        };
        // Both fields are typed again for each case, so no case depends on what the previous one
        // left in them.
        for (String[] c : cases) {
            Drivers.type(login, R.id.et_phone, c[0]);
            Drivers.type(login, R.id.et_carNo, c[1]);
            assertEquals(c[2], tap(login, R.id.btn_login, 1000));
        }
        Drivers.type(login, R.id.et_carNo, "ab-1c");
        // The car-number field changes what is typed: for "ab-1c" the letters are upper-cased and
        // the hyphen is dropped, giving AB1C.
        assertEquals("AB1C", ((EditText) login.findViewById(R.id.et_carNo)).getText().toString());

        Drivers.type(login, R.id.et_phone, "12");
        assertEquals("手机号码不合法", tap(login, R.id.getCheckCode, 300));
        // The code input row must be visible even though the phone number was refused.
        assertEquals(View.VISIBLE, login.findViewById(R.id.checkCodeView).getVisibility());
        Drivers.type(login, R.id.et_phone, d.phone);
        Drivers.type(login, R.id.et_carNo, d.tail());
        assertEquals("请正确输入验证码", tap(login, R.id.btn_login, 300));
        Drivers.type(login, R.id.et_CheckCode, "000000");
        // Logging in from a device not seen before sends a code and asks for it instead of logging
        // in.
        assertEquals("请输入验证码后登录", tap(login, R.id.btn_login, 1500));  // new device: a code is sent
        // The wrong code is picked to differ from the one sent: 111111 if the sent code is 000000,
        // else 000000.
        String wrong = d.smsCode().equals("000000") ? "111111" : "000000";
        Drivers.type(login, R.id.et_CheckCode, wrong);
        assertEquals("验证码错误", tap(login, R.id.btn_login, 1000));
        // After every refusal the same login screen instance is still in front.
        assertTrue(login == host.shown());
    }

    private String tap(Activity a, int id, long ms) throws Exception {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        host.run(ms);
        // String.valueOf gives "null" when no toast was shown, so a missing toast shows up as a
        // plain mismatch in the assertion.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
