/*
 * Drives a logged-in driver through the order-taking settings, the settings screen and the My QR
 * code screen, against a backend that Drivers both controls and queries. The settings test toggles
 * switches and compares the JSON the backend stored, tries a change while online, then changes the
 * settings on the backend and restarts the process to see them loaded. The settings-screen test
 * covers logout refused while online, the info pages, the version check and update, the
 * self-check, the debug screen's signing test and a logout once offline. Each test ends with the
 * backend's reported app version put back to 71.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.activity.AcceptOrderActivity;
import com.welvevio.kqzcdriver.activity.CheckAcceptOrderActivity;
import com.welvevio.kqzcdriver.activity.DebugActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.MyQrCodeActivity;
import com.welvevio.kqzcdriver.activity.SettingActivity;
import com.welvevio.kqzcdriver.activity.SignTestActivity;
import com.welvevio.kqzcdriver.activity.StartActivity;
import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.manage.AppCacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order-taking settings, the settings screen and my QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Replaced after the process restart in the first test, so end() acts on the newest host.
     */
    private AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
        // Puts back the version the backend reports, which the version-check test raises to 72 to
        // get the update dialog.
        Drivers.control("appversion?ver=71");
    }

    @Test
    public void orderTakingSettingsAreStoredSentAndLoaded() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        Activity main = host.run(1500);
        main.findViewById(R.id.acceptSet).performClick();
        Activity screen = host.runUntil(AcceptOrderActivity.class, 3000);
        screen.findViewById(R.id.onOff).performClick();           // auto-accept on: the distance is asked
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        host.run(100);                                    // (a tap a frame, as ButterKnife takes them)
        screen.findViewById(R.id.voiceSwitch).performClick();
        host.run(100);
        screen.findViewById(R.id.systemAssignSwitch).performClick();
        host.run(1000);
        assertEquals("4公里", ((TextView) screen.findViewById(R.id.acceptDist)).getText().toString());
        // autoAccept carries on or off and the distance as on:km, so 1:4; openVoice reads 0 and
        // systemAssign 1 after one tap on each switch.
        assertEquals("{\"autoAccept\":\"1:4\",\"openVoice\":\"0\",\"systemAssign\":\"1\"}", settings(d));
        screen.findViewById(R.id.onOff).performClick();           // off: the distance is kept
        host.run(1000);
        // Turning auto-accept off hides the distance row, and the value sent becomes 0:4 with the
        // distance kept.
        assertEquals(View.GONE, screen.findViewById(R.id.acceptDistLL).getVisibility());
        screen.finish();

        // Goes online; from then on the system-assign switch may not be changed.
        main.findViewById(R.id.btn_state).performClick();
        host.run(2500);
        main.findViewById(R.id.acceptSet).performClick();
        screen = host.runUntil(AcceptOrderActivity.class, 3000);
        screen.findViewById(R.id.systemAssignSwitch).performClick();
        // The tap is refused with this toast, the switch keeps its selected state and the backend
        // still holds the settings from before.
        assertEquals("请在收车状态下操作", ShadowToast.getTextOfLatestToast());
        host.run(500);
        assertTrue(screen.findViewById(R.id.systemAssignSwitch).isSelected());
        assertEquals("{\"autoAccept\":\"0:4\",\"openVoice\":\"0\",\"systemAssign\":\"1\"}", settings(d));

        // changed on another device; the next start loads them
        Drivers.control("user/setting?phone=" + d.phone + "&autoAccept=1:2&openVoice=1&systemAssign=0");
        // After the backend's settings change, a new process loads them: 1:2 shows as 2公里,
        // openVoice=1 selects the voice switch and systemAssign=0 clears the other.
        Drivers.endProcess(host);
        host = new AppHost();
        host.start(StartActivity.class);
        host.runUntil(MainActivity.class, 8000).findViewById(R.id.acceptSet).performClick();
        screen = host.runUntil(AcceptOrderActivity.class, 3000);
        assertEquals("2公里", ((TextView) screen.findViewById(R.id.acceptDist)).getText().toString());
        assertTrue(screen.findViewById(R.id.voiceSwitch).isSelected());
        assertFalse(screen.findViewById(R.id.systemAssignSwitch).isSelected());
    }

    @Test
    public void settingsCheckTheVersionOpenPagesSelfCheckAndLogOutOnlyOffline() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        Activity main = host.run(1500);
        main.findViewById(R.id.btn_state).performClick();
        // When the driver went online; used below to wait until at least 5.5 s have passed since
        // then before going offline.
        long online = System.currentTimeMillis();
        host.run(2500);
        main.findViewById(R.id.setting_rl).performClick();
        Activity settings = host.runUntil(SettingActivity.class, 3000);
        settings.findViewById(R.id.buttonQuit).performClick();
        // While online, quitting is refused with this toast and the settings screen stays.
        assertEquals("您现正在出车状态，请先收车再退出", ShadowToast.getTextOfLatestToast());
        host.run(100);

        settings.findViewById(R.id.layoutUseRule).performClick();
        // url() requires the screen on show to be an HtmlActivity and returns its url extra, which
        // must be the use_page of the global data; finishing it brings the settings screen back.
        assertEquals(AppCacheManager.getInstance().getGlobalData(false).use_page, url(host.run(300)));
        host.shown().finish();
        settings.findViewById(R.id.layoutAbout).performClick();
        assertEquals(AppCacheManager.getInstance().getGlobalData(false).about_page, url(host.run(300)));
        host.shown().finish();

        // With the backend at version 71 there is nothing newer and a toast says so; once it
        // reports 72 the same tap opens an update dialog naming that version.
        settings.findViewById(R.id.layoutSoftVer).performClick();
        host.run(1000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        Drivers.control("appversion?ver=72");
        settings.findViewById(R.id.layoutSoftVer).performClick();
        host.run(1000);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("司机端 72", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // downloaded, then installed
        // The positive button downloads the package before the install intent starts, so this
        // polls up to 5 s for any started activity.
        assertTrue(ApiSession.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent is a VIEW of the downloaded file, named after version 72.
        assertTrue(install.getData().getPath().endsWith("/kqzcdriver-72.apk"));

        // Sets the device location again before the self-check runs its location step.
        Drivers.fix(30.2741, 120.1551);
        settings.findViewById(R.id.checkAcceptOrderRl).performClick();
        Activity check = host.runUntil(CheckAcceptOrderActivity.class, 3000);
        TextView progress = check.findViewById(R.id.progressHint);
        // Waits up to 10 s for the progress hint to read 检测完成; then each of the three step icons
        // must have been created from the success mipmap.
        assertTrue(ApiSession.until(() -> "检测完成".equals(progress.getText().toString()), 10000)); // three steps of 3 s
        for (int id : new int[]{R.id.netCheckImg, R.id.locationCheckImg, R.id.acceptOrderCheckImg}) {
            assertEquals(R.mipmap.success, shadowOf(((ImageView) check.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        check.finish();

        settings.findViewById(R.id.debugSetting).performClick();   // hidden: only the code reaches it
        Activity debug = host.runUntil(DebugActivity.class, 3000);
        debug.findViewById(R.id.title_complete).performClick();
        Activity sign = host.runUntil(SignTestActivity.class, 3000);
        sign.findViewById(R.id.startTest).performClick();
        // The signing test's output must be 32 lowercase hex digits, the length and alphabet of an
        // MD5 hex digest.
        assertTrue(((TextView) sign.findViewById(R.id.value)).getText().toString().matches("[0-9a-f]{32}"));
        sign.finish();
        debug.finish();
        settings.findViewById(R.id.title_back).performClick();
        assertTrue(settings.isFinishing());
        // Runs what is left of 5.5 s since going online, at least 100 ms; for example, with 4 s
        // gone it runs 1.5 s more before the offline tap.
        host.run(Math.max(100, 5500 - (System.currentTimeMillis() - online)));
        main.findViewById(R.id.btn_state).performClick();      // offline, then log out
        host.run(1500);
        main.findViewById(R.id.setting_rl).performClick();
        settings = host.runUntil(SettingActivity.class, 3000);
        settings.findViewById(R.id.buttonQuit).performClick();
        // Offline, the quit button leads to the login screen and the backend's token for the
        // driver becomes empty.
        assertTrue(host.runUntil(LoginActivity.class, 5000) instanceof LoginActivity);
        assertEquals("", d.onBackend().get("token").getAsString());   // signed out
    }

    @Test
    public void myQrCodeShowsTheDriverAndItsCode() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        host.run(2500).findViewById(R.id.qr).performClick();
        Activity qr = host.runUntil(MyQrCodeActivity.class, 3000);
        host.run(1500);
        // The nick name is 司机 followed by the phone from its eighth character on, the last four
        // digits of an eleven-digit number.
        assertEquals("司机" + d.phone.substring(7), ((TextView) qr.findViewById(R.id.nickName)).getText().toString());
        assertEquals(View.INVISIBLE, qr.findViewById(R.id.alert).getVisibility());   // the code's image loaded
        String no = ((UserInfo) qr.getIntent().getParcelableExtra("userInfo")).no;
        // The QR image is decoded with HistoryTest.scan and must hold the driver page ending in
        // the no from the UserInfo extra the screen was started with.
        assertEquals("https://h5.ridehail.example/driver/" + no, HistoryTest.scan(((ImageView) qr.findViewById(R.id.qr_img)).getDrawable()));
    }

    private static String settings(Drivers d) throws Exception {
        // The backend's stored settings as compact JSON text; the callers compare whole strings,
        // so key order and quoting matter.
        return d.onBackend().get("settings").toString();
    }

    private static String url(Activity a) {
        // Fails with the screen's description when it is not an HtmlActivity.
        assertTrue(String.valueOf(a), a instanceof HtmlActivity);
        return a.getIntent().getStringExtra("url");
    }
}
