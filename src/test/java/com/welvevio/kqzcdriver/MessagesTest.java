/*
 * Robolectric tests of the message history screen and of pushed messages. The first test posts
 * twenty plain notices and one linked message through Drivers.control. It makes every HTTP call
 * fail by putting a throwing interceptor on the app's client, then checks the error text, the
 * reload, paging to 22 rows and what a tap on each kind of row does. The second test feeds JPush
 * custom messages to the app: one lands at the top of the home message list, and one wrapped in a
 * type 0 envelope becomes notification 1002, whose tap opens a NoticeDialog with its text.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.activity.HistoryMsgActivity;
import com.welvevio.kqzcdriver.activity.HtmlActivity;
import com.welvevio.kqzcdriver.adapter.MainMsgListAdapter;
import com.welvevio.kqzcdriver.network.clientAndApi.HttpClientAndFactory;
import com.welvevio.kqzcdriver.views.NoticeDialog;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Messages: the paged history with links, loaded again after a failed load, and the pushed messages
 * the JPush receiver handles.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        Drivers.end(host);
    }

    @Test
    public void historyIsPagedUntilAShortPageAndALinkOpens() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        Activity main = host.run(1000);
        // Twenty notices are posted with this title, and one of them is tapped later as 通知7.
        Drivers.control("message?phone=" + d.phone + "&title=" + Drivers.enc("通知") + "&count=20");
        Drivers.control("message?phone=" + d.phone + "&title=" + Drivers.enc("春季活动")
                + "&url=" + Drivers.enc("https://h5.ridehail.example/h5pages/activity/spring"));

        HttpClientAndFactory http = HttpClientAndFactory.getInstance();
        // setField replaces the private client field with a copy whose interceptor throws an
        // IOException on every call, so the screen's first load fails without touching the
        // backend.
        ReflectionHelpers.setField(http, "client", http.getClient().newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        main.findViewById(R.id.system_msg_rl).performClick();
        Activity screen = host.runUntil(HistoryMsgActivity.class, 3000);
        host.run(1000);
        assertEquals("加载失败，点击重新加载", ((TextView) screen.findViewById(R.id.alertText)).getText().toString());
        // Clearing the field is what the test relies on to get a working client for the reload
        // below.
        ReflectionHelpers.setField(http, "client", null);                 // online again
        screen.findViewById(R.id.reload_btn).performClick();
        host.run(1000);
        ListView list = screen.findViewById(R.id.msgList);
        // The first page has 20 rows. The second page adds the linked message and the welcome
        // message, and that short page ends paging, so the next scroll loads nothing.
        assertEquals(20, Lists.rows(list));
        assertTrue(Lists.scrollToEnd(list));
        host.run(1000);
        assertEquals(22, Lists.rows(list));               // and the welcome message
        assertFalse(Lists.scrollToEnd(list));

        Lists.tap(list, "通知7");                           // no link: stays
        assertTrue(host.run(300) instanceof HistoryMsgActivity);
        Lists.tap(list, "春季活动");
        Activity page = host.run(500);
        assertTrue(String.valueOf(page), page instanceof HtmlActivity);
        assertEquals("https://h5.ridehail.example/h5pages/activity/spring", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void pushedMessagesReachTheHomeScreenOrItsNotifications() throws Exception {
        Drivers.fix(30.2741, 120.1551);
        Drivers.loggedIn(host);
        Activity main = host.run(1500);
        Context app = RuntimeEnvironment.getApplication();

        // A type 7 message goes straight to the home screen's list and shows as its first item.
        JPushInterface.deliverCustomMessage(app, "{\"type\":7,\"data\":{\"title\":\"系统消息\",\"msg\":\"今晚系统维护\"}}", null);
        host.run(300);
        MainMsgListAdapter shown = (MainMsgListAdapter) ((ListView) main.findViewById(R.id.msgList)).getAdapter();
        assertEquals("今晚系统维护", shown.getMessage(0).data.msg);

        // The outer JSON has type 0 and carries the real message as an escaped string in
        // msg_content, and the inner type 2 is what turns it into a notification.
        JPushInterface.deliverCustomMessage(app, "{\"msg_content\":\"{\\\"type\\\":2,\\\"data\\\":{\\\"title\\\":\\\"公告\\\","
                + "\\\"msg\\\":\\\"新规则生效\\\"}}\",\"type\":0}", null);  // wrapped in a type 0 envelope
        host.run(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1002 is the notification id the test expects for this kind of message.
        Notification n = shadowOf(nm).getNotification(1002);
        assertEquals("公告", shadowOf(n).getContentTitle().toString());
        // The tap is played by handing the intent held by the notification's PendingIntent to
        // onNewIntent of the running home screen.
        new Instrumentation().callActivityOnNewIntent(main, shadowOf(n.contentIntent).getSavedIntent()); // tapped
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals("新规则生效", ((TextView) notice.findViewById(R.id.msgContent)).getText().toString());
    }
}
