/*
 * Robolectric test of the driver's home screen after login. It checks the name, the first message,
 * today's order count and the user info saved to the local database. It then checks that the
 * banner, wallet and history entries open their screens. Finally it denies location permission and
 * starts the home screen again to check the toast. The helper text reads a TextView's text, and
 * url checks that a screen is an HtmlActivity and returns its "url" extra.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.activity.HistoryOrderActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.adapter.MainMsgListAdapter;
import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.db.dao.UserInfoDao;
import com.welvevio.kqzcdriver.manage.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void homeShowsUserMessagesStatisticsBannerAndDrawerOpensScreens() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        host.run(2500);
        Drivers.fix(30.2741, 120.1551);                   // the next fix: the city's settings and banner
        Activity main = host.run(1000);
        // The name is 司机 followed by the phone from index 7 on, so for an 11-digit phone
        // 13812345678 it reads 司机5678.
        assertEquals("司机" + d.phone.substring(7), text(main, R.id.textViewName));
        MainMsgListAdapter msgs = (MainMsgListAdapter) ((ListView) main.findViewById(R.id.msgList)).getAdapter();
        assertEquals("欢迎加入", msgs.getMessage(0).data.title);
        assertEquals("0", text(main, R.id.today_order_num));
        UserInfo saved = new UserInfoDao().getUserInfo();
        // The invite code stored through UserInfoDao must match the one held by UserManager, which
        // shows the login saved the user locally.
        assertEquals(UserManager.getInstance().getUserInfo().invite_code, saved.invite_code);

        main.findViewById(R.id.banner_view).findViewWithTag(0).performClick();   // the city's banner (0571)
        assertTrue(url(host.run(500)).endsWith("/h5pages/ad/banner-0571"));
        // Backing out of each page brings the home screen back to the front for the next click.
        host.shown().onBackPressed();
        main.findViewById(R.id.person_purse_rl).performClick();
        assertTrue(url(host.run(500)).contains("/h5pages/my_wallet/index.html"));
        host.shown().onBackPressed();
        main.findViewById(R.id.person_order_rl).performClick();
        // On failure, the message names the screen that was shown instead.
        assertTrue(String.valueOf(host.shown()), host.run(500) instanceof HistoryOrderActivity);

        // The user takes the location permission away; Android brings the home screen back anew.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clearing old toasts means the toast read next can only come from this restart.
        ShadowToast.reset();
        host.start(MainActivity.class);
        assertEquals("请打开定位权限", ShadowToast.getTextOfLatestToast());
        assertTrue(host.run(500) instanceof MainActivity);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String url(Activity a) {
        // Failing here with the screen's name keeps url from reading an extra off a screen other
        // than the web page expected.
        assertTrue(String.valueOf(a), a instanceof HtmlActivity);
        return a.getIntent().getStringExtra("url");
    }
}
