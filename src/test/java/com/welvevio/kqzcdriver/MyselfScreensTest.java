package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lyuzhuo.prefs.AppInitializer;
import com.welvevio.kqzcdriver.activity.CommonConfirmActivity;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.LogoActivity;
import com.welvevio.kqzcdriver.activity.MainNewOrderContentActivity;
import com.welvevio.kqzcdriver.activity.myself.AboutActivity;
import com.welvevio.kqzcdriver.activity.myself.BankCardActivity;
import com.welvevio.kqzcdriver.activity.myself.ChooseNumActivity;
import com.welvevio.kqzcdriver.activity.myself.CityLineListActivity;
import com.welvevio.kqzcdriver.activity.myself.CreditPointHistoryListActivity;
import com.welvevio.kqzcdriver.activity.myself.FeedbackActivity;
import com.welvevio.kqzcdriver.activity.myself.GPSInfoActivity;
import com.welvevio.kqzcdriver.activity.myself.GivingActivity;
import com.welvevio.kqzcdriver.activity.myself.HelpPointsHistoryListActivity;
import com.welvevio.kqzcdriver.activity.myself.LevelActivity;
import com.welvevio.kqzcdriver.activity.myself.LineListActivity;
import com.welvevio.kqzcdriver.activity.myself.MemberContentActivity;
import com.welvevio.kqzcdriver.activity.myself.MoreListActivity;
import com.welvevio.kqzcdriver.activity.myself.MyAccountActivity;
import com.welvevio.kqzcdriver.activity.myself.MyGroupActivity;
import com.welvevio.kqzcdriver.activity.myself.MyInfoActivity;
import com.welvevio.kqzcdriver.activity.myself.NaviTypeActivity;
import com.welvevio.kqzcdriver.activity.myself.ReceiveOrderRecordListActivity;
import com.welvevio.kqzcdriver.activity.myself.ReceiveOrderSettingActivity;
import com.welvevio.kqzcdriver.activity.myself.ReceiveOrderTypeSettingActivity;
import com.welvevio.kqzcdriver.activity.myself.ScoreHistoryListActivity;
import com.welvevio.kqzcdriver.activity.myself.WealthPointHistoryListActivity;
import com.welvevio.kqzcdriver.activity.myself.WithdrawActivity;
import com.welvevio.kqzcdriver.activity.myself.WithdrawRecordListActivity;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The driver's own pages (activity/myself) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyselfScreensTest {

    private final AppHost host = new AppHost();

    // ------------------------------------------------------------------ jobs

    @Test
    public void accountShowsThePointsAndOpensItsPages() throws Exception {
        String uid = signIn();
        finishOrder(uid, 100);                                           // 90 points: the driver's share
        // Withdrawing 30 of the 90 points leaves 60 in the wallet, with 30 in withdrawal and 30
        // withdrawn in all, which are the three figures checked below.
        old("kqWealthPointInfoController.do?getWPointToMnInfo", uid, "amount=30");
        Activity account = host.start(MyAccountActivity.class);
        TextView wealth = account.findViewById(R.id.textViewWealthPointsNum);
        // The account figures arrive from the server after the screen starts, so the test waits
        // for them instead of reading them at once.
        waitFor(() -> wealth.getText().toString().equals("60"));
        assertEquals("30", text(account, R.id.textViewInOutingNum));
        assertEquals("30", text(account, R.id.textViewTotalOutingNum));
        // The screen also writes the loaded figure back into the app's userInfo.
        assertEquals(60, app().userInfo.wealthPoints);

        // rows and pages are parallel arrays: clicking rows[i] must start pages[i].
        int[] rows = {R.id.layoutTop, R.id.layoutAllOuting, R.id.layoutHelpPoints, R.id.buttonOk, R.id.btnGiving, R.id.btnPay};
        Class<?>[] pages = {WealthPointHistoryListActivity.class, WithdrawRecordListActivity.class,
                HelpPointsHistoryListActivity.class, WithdrawActivity.class, GivingActivity.class, WXPayEntryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check only sees the
            // screen started by its own click.
            assertEquals(pages[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withdrawShowsTheFiguresAndTakesTheAmount() throws Exception {
        String uid = signIn();
        finishOrder(uid, 100);
        Activity withdraw = host.start(WithdrawActivity.class);
        // The 90 points from the finished order count both as the points held and as this week's
        // points.
        waitFor(() -> text(withdraw, R.id.tvBusteNum).equals("现有创富:90"));
        assertEquals("本周创富:90", text(withdraw, R.id.tvConsumptionNum));
        ((EditText) withdraw.findViewById(R.id.editTextNum)).setText("40");
        // Withdrawing the 40 typed into the amount field leaves 90 − 40 = 50 points with 40 in
        // withdrawal, which is what the account call below must report.
        withdraw.findViewById(R.id.buttonOk).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // An empty form still ends the body with "token=&", which the backend accepts, as every
        // plain info call here does.
        String account = old("kqHelpPointInfoController.do?getPointInfo", uid, "");
        assertTrue(account, account.contains("\"wealthPoints\":50,\"inOuting\":40"));
    }

    @Test
    public void givingSendsPointsToAnotherDriverWithTheSmsFlag() throws Exception {
        String uid = signIn();
        finishOrder(uid, 100);
        String phone = newPhone();
        String friend = newDriver(phone);
        Activity giving = host.start(GivingActivity.class);
        giving.findViewById(R.id.imgvPhoneBook).performClick();
        // The phone-book button only starts a contact pick, which no one answers; the phone is
        // typed in below instead.
        assertEquals(Intent.ACTION_PICK, shadowOf(app()).getNextStartedActivity().getAction());
        ((EditText) giving.findViewById(R.id.editTextMoney)).setText("20");
        ((EditText) giving.findViewById(R.id.editTextPhone)).setText(phone);
        // With the SMS box ticked, the history note carries 已短信通知, which the check on the history
        // relies on.
        giving.findViewById(R.id.checkBoxSMS).performClick();
        giving.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        String history = old("kqWealthPointInfoController.do?getHistoryInfo", uid, "page=0&size=10");
        // The giver's history shows −20 next to the friend's phone, and the friend's account must
        // then hold the 20.
        assertTrue(history, history.contains("\"赠送给" + phone + "(已短信通知)\",\"points\":-20"));
        assertTrue(old("kqHelpPointInfoController.do?getPointInfo", friend, "").contains("\"wealthPoints\":20"));
    }

    @Test
    public void pointAndWithdrawHistoriesPageThroughTheBackend() throws Exception {
        String uid = signIn();
        finishOrder(uid, 100);
        // Eleven withdrawals of 1 point each, after the order's 90 points, give twelve history
        // rows, one more than a page of ten.
        for (int i = 0; i < 11; i++) old("kqWealthPointInfoController.do?getWPointToMnInfo", uid, "amount=1");

        Activity points = host.start(WealthPointHistoryListActivity.class);
        ListView list = ((PullToRefreshListView) points.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The first page holds ten rows; pulling up loads the other two.
        waitFor(() -> rows(list) == 10);
        pullUp(points);
        waitFor(() -> rows(list) == 12);                                 // 11 withdrawals, then the order
        // Position 0 is the list header, so position 12 is the last row, which is the order income
        // of +90 listed after the eleven withdrawals.
        assertTrue(rowText(list, 12), rowText(list, 12).startsWith("订单收入") && rowText(list, 12).endsWith("|+90"));

        Activity withdrawals = host.start(WithdrawRecordListActivity.class);
        ListView records = ((PullToRefreshListView) withdrawals.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Eleven withdrawal records arrive as ten and then one after the pull. Position 1 is the
        // first record, a withdrawal of 1 still under review.
        waitFor(() -> rows(records) == 10);
        pullUp(withdrawals);
        waitFor(() -> rows(records) == 11);
        assertTrue(rowText(records, 1), rowText(records, 1).startsWith("提现1创富币") && rowText(records, 1).endsWith("|审核中"));
    }

    @Test
    public void choosingAWorkNumberWithAReferrerJoinsTheReferrersTeam() throws Exception {
        String leader = newDriver(newPhone());
        // The leader gets a work number with no referrer, and that number is what the new driver
        // enters as referrer.
        String leaderNo = linkWorkNumber(leader, "");
        signIn();
        Activity choose = host.start(ChooseNumActivity.class);
        ListView numbers = choose.findViewById(R.id.listViewMyId);
        // Five numbers are offered; this list has no header, so position 2 is the third number and
        // is the one picked.
        waitFor(() -> numbers.getCount() == 5);
        String picked = (String) numbers.getAdapter().getItem(2);
        numbers.performItemClick(null, 2, 2);
        ((EditText) choose.findViewById(R.id.editTextRecommendId)).setText(leaderNo);
        choose.findViewById(R.id.buttonTitleRight).performClick();
        waitFor(choose::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Saving stores the picked number on the app's userInfo.
        assertEquals(picked, app().userInfo.workNo);
        Intent pay = shadowOf(app()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // After saving, the app starts the pay screen with type 1.
        assertEquals(1, pay.getIntExtra("type", -1));
        // The team lookup goes to the other service host, not the one old posts to, and must list
        // the new driver's number under the leader.
        String team = http("http://app.driver-service.example/jeecg/kqHelpPointInfoController.do?getGroupInfo", "membersId=" + leaderNo);
        assertTrue(team, team.contains("\"membersId\":\"" + picked + "\""));
    }

    @Test
    public void teamMemberCardAndHelpPoints() throws Exception {
        String leader = signIn();
        String leaderNo = linkWorkNumber(leader, "");
        String member = newDriver(newPhone());
        // This forms a chain: the leader, then the member, then a third driver under the member,
        // so the member has one team member of its own.
        String memberNo = linkWorkNumber(member, leaderNo);
        linkWorkNumber(newDriver(newPhone()), memberNo);
        finishOrder(member, 50);                                          // one help point for the leader

        // The group screen is opened for the leader's number with sizeNum 0, and should list just
        // the member.
        Activity group = host.start(new Intent(app(), MyGroupActivity.class).putExtra("membersId", leaderNo).putExtra("sizeNum", 0));
        ListView members = group.findViewById(R.id.listViewMyGroup);
        waitFor(() -> members.getCount() == 1);
        assertEquals(app().userInfo.driverName, text(group, R.id.textViewLeaderName));
        members.performItemClick(null, 0, 0);
        Activity card = host.runUntil(MemberContentActivity.class, 3000);
        waitFor(() -> text(card, R.id.tvNum).equals(memberNo));
        // tvTravel and tvMembersNum both read 1, which matches the member's single finished order
        // and single team member.
        assertEquals("1", text(card, R.id.tvTravel));
        assertEquals("1", text(card, R.id.tvMembersNum));
        card.findViewById(R.id.layoutMembers).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(memberNo, next.getStringExtra("membersId"));
        // The next level opens with the member's number and a sizeNum one above the 0 the group
        // screen was opened with.
        assertEquals(1, next.getIntExtra("sizeNum", -1));

        Activity help = host.start(HelpPointsHistoryListActivity.class);
        ListView list = ((PullToRefreshListView) help.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The leader's help-point list has a single row, coming from the member's order.
        waitFor(() -> rows(list) == 1);
        assertTrue(rowText(list, 1).startsWith("团队成员"));
    }

    @Test
    public void myInfoKeepsTheProfileFromTheServer() throws Exception {
        String uid = newDriver(newPhone());
        // These settings go straight to the server before the app starts, so the screen can only
        // show them by loading the profile.
        old("kqCarInfoController.do?settingCarType", uid, "carType=1");          // saved on the driver home screens
        old("kqCarInfoController.do?settingFeature", uid, "features=" + URLEncoder.encode("准时守约,车内整洁", StandardCharsets.UTF_8));
        old("kqCarInfoController.do?settingCarThings", uid, "things=" + URLEncoder.encode("纸巾", StandardCharsets.UTF_8));
        start(uid);
        Activity info = host.start(MyInfoActivity.class);
        waitFor(() -> app().userInfo.driverName.startsWith("司机"));
        // The saved preference keeps the same driver id after the profile load.
        assertEquals(uid, new RegisterForm(AppInitializer.readPref(app(), "userInfo")).id);
        assertEquals("成为会员", text(info, R.id.buttonTitleRight));          // not a member yet
        ListView rows = info.findViewById(R.id.listViewInfo);
        // The three info rows join as label|value, with carType 1 shown as 舒适型 and the saved
        // features and things shown as they were sent.
        assertEquals("当前车型:|舒适型 服务特色:|准时守约,车内整洁 车内物品:|纸巾",
                rowText(rows, 0) + " " + rowText(rows, 1) + " " + rowText(rows, 2));
    }

    @Test
    public void orderTakingSettingsAndTheDefaultNavigation() throws Exception {
        signIn();
        Activity settings = host.start(ReceiveOrderSettingActivity.class);
        // Each click flips a box from its starting state; the assertions after saving show
        // distance on, in-service blocking off and immediate auto-accept on.
        settings.findViewById(R.id.checkBoxReceiveOrderDistance).performClick();
        settings.findViewById(R.id.checkBoxImmediaOrderTypeAutoReceive).performClick();
        settings.findViewById(R.id.linearLayoutTab1).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.layoutTab0).getVisibility());
        settings.findViewById(R.id.checkBoxAutoNavi).performClick();
        settings.findViewById(R.id.layoutRemeberDefaultNaviContent).performClick();
        Activity navi = host.runUntil(NaviTypeActivity.class, 3000);
        ((ListView) navi.findViewById(R.id.listViewNaviType)).performItemClick(null, 1, 1);
        assertEquals(1, app().naviType);
        assertEquals("1", AppInitializer.readPref(app(), "naviTypeName"));

        settings.findViewById(R.id.buttonTitleRight).performClick();
        waitFor(settings::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app().userInfo.receiveOrderSettings.receiveOrderDistance);
        assertFalse(app().userInfo.receiveOrderSettings.inServiceNoReceiveOrder);
        assertTrue(app().userInfo.receiveOrderSettings.immediateOrderAutoReceive);
        assertEquals("true", AppInitializer.readPref(app(), "autoNavi"));

        // Starting again reloads the profile from the server, so the boxes below can only come out
        // right if the save reached the server and not just memory.
        start(app().userInfo.id);                                                 // the app started again
        Activity again = host.start(ReceiveOrderSettingActivity.class);
        for (int[] box : new int[][]{{R.id.checkBoxReceiveOrderDistance, 1}, {R.id.checkBoxInServiceNoReceiveOrder, 0},
                {R.id.checkBoxImmediaOrderTypeAutoReceive, 1}}) {
            assertEquals(box[1] == 1, ((CheckBox) again.findViewById(box[0])).isChecked());
        }
    }

    @Test
    public void orderTypeTakesALinePickedFromThePagedLists() throws Exception {
        signIn();
        Activity type = host.start(ReceiveOrderTypeSettingActivity.class);
        type.findViewById(R.id.textViewType1).performClick();
        Activity lines = host.runUntil(LineListActivity.class, 3000);
        ListView list = ((PullToRefreshListView) lines.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> rows(list) == 10);
        pullUp(lines);
        waitFor(() -> rows(list) == 12);
        // Position 12 is the last of twelve rows after the header, so the line picked comes from
        // the second page; picking it closes the list.
        list.performItemClick(null, 12, 12);
        assertTrue(lines.isFinishing());
        // The chosen line reaches the type screen only through this manual result, since the test
        // hands it over itself.
        shadowOf(type).receiveResult(new Intent(type, LineListActivity.class), Activity.RESULT_OK, null);
        assertEquals("杭州东站—临平", text(type, R.id.textViewType1));

        type.findViewById(R.id.textViewType2).performClick();
        Activity cityLines = host.runUntil(CityLineListActivity.class, 3000);
        ListView cities = ((PullToRefreshListView) cityLines.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> rows(cities) == 10);
        // Position 1 is the first city line, and picking it sets the app's profile id C01.
        cities.performItemClick(null, 1, 1);
        shadowOf(type).receiveResult(new Intent(type, CityLineListActivity.class), Activity.RESULT_OK, null);
        assertEquals("杭州—上海", text(type, R.id.textViewType2));
        assertEquals("C01", app().profile.id);
        type.findViewById(R.id.buttonOk).performClick();
        waitFor(type::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderRecordsListTakenAndFinishedOrders() throws Exception {
        String uid = signIn();
        String done = finishOrder(uid, 50);
        // A second order is accepted but not finished, so the all-orders tab shows two rows and
        // the finished tab shows one.
        old("kqOrderInfoController.do?acceptOrderForDriver", uid, "orderId=" + newOrder());
        Activity records = host.start(ReceiveOrderRecordListActivity.class);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> rows(list) == 2);
        records.findViewById(R.id.linearLayoutTab1).performClick();
        waitFor(() -> rows(list) == 1);
        // The finished row shows the billed 50 yuan, not the order's estimate.
        assertTrue(rowText(list, 1), rowText(list, 1).endsWith("|50元"));     // billed, not the estimate
        list.performItemClick(null, 1, 1);
        // Tapping a record makes it the app's current order and opens the order content screen.
        assertEquals(done, app().currentOrder.id);
        assertEquals(MainNewOrderContentActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreListOpensItsPagesResetsAndLogsOut() throws Exception {
        signIn();
        // The user info is written to preferences first, so the reset can be seen to clear it.
        AppInitializer.writePref(app(), "userInfo", app().userInfo.toSaveString());
        Activity more = host.start(MoreListActivity.class);
        // The driver never went online, so the status reads offline.
        assertEquals("离线", text(more, R.id.textViewOnlineStatus));
        int[] rows = {R.id.layoutGPSInfo, R.id.layoutFeedback, R.id.layoutAbout};
        Class<?>[] pages = {GPSInfoActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
        more.findViewById(R.id.layoutSoftVer).performClick();
        // started skips intents for other screens, so the version check is found even if other
        // screens were started before the confirm screen.
        assertEquals("是否下载最新版本?", started(CommonConfirmActivity.class).getStringExtra("info"));

        more.findViewById(R.id.layoutReset).performClick();
        assertEquals("确定要重置信息吗？", started(CommonConfirmActivity.class).getStringExtra("info"));
        // RESULT_OK from the confirm screen carries out the reset: the user info is cleared in
        // memory and in preferences, and the login screen is started.
        shadowOf(more).receiveResult(new Intent(more, CommonConfirmActivity.class), Activity.RESULT_OK, null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app().userInfo);
        assertEquals("", AppInitializer.readPref(app(), "userInfo"));
        started(LoginActivity.class);
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        Activity feedback = host.start(FeedbackActivity.class);
        feedback.findViewById(R.id.buttonTitleRight).performClick();
        // With the content empty, the first tap only gives a toast and does not finish the screen.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.editTextContent)).setText("接单提示音太小");
        feedback.findViewById(R.id.buttonTitleRight).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("多谢您的宝贵意见!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsInfoAboutAndTheStaticPages() throws Exception {
        // The fix itself is not shown here: this host's LocationManager refuses GpsStatus listeners
        // on SDK 35 whatever the app targets, and the screen asks for updates after adding one.
        Activity gps = host.start(GPSInfoActivity.class);
        assertEquals("请开启定位权限", ShadowToast.getTextOfLatestToast());
        assertEquals("GPS信息", text(gps, R.id.textViewTitle));
        assertEquals(4, ((ListView) gps.findViewById(R.id.listViewContent)).getCount());

        String version = KQDriverApplication.deviceId;
        // The About screen shows the value of deviceId with a V in front, so 2.5.1 reads V2.5.1.
        // The old value is put back afterwards for later tests in the same process.
        KQDriverApplication.deviceId = "2.5.1";
        assertEquals("V2.5.1", text(host.start(AboutActivity.class), R.id.tvSoftVer));
        KQDriverApplication.deviceId = version;
        Class<?>[] pages = {BankCardActivity.class, ScoreHistoryListActivity.class, CreditPointHistoryListActivity.class, LevelActivity.class};
        String[] titles = {"绑定银行卡", "积分历史", "信誉度历史", "等级制度"};
        for (int i = 0; i < pages.length; i++) {
            // pages is a Class<?>[], so each entry is cast to an Activity class before it is
            // started.
            @SuppressWarnings("unchecked")
            Activity page = host.start((Class<? extends Activity>) pages[i]);
            assertEquals(titles[i], text(page, R.id.textViewTitle));
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void inputChecksOfTheDriversPages() throws Exception {
        signIn();
        Activity withdraw = host.start(WithdrawActivity.class);
        EditText amount = withdraw.findViewById(R.id.editTextNum);
        // The empty amount, the decimal 12.5 and 3000000000, which is above the int range of
        // 2147483647, are each refused before any request is made.
        String[][] amounts = {{"", "请输入提现创富币数量"}, {"12.5", "创富币数量输入非法"}, {"3000000000", "创富币数量输入非法"}};
        for (String[] c : amounts) {
            amount.setText(c[0]);
            withdraw.findViewById(R.id.buttonOk).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        amount.setText("5");                                              // a new driver has no points
        withdraw.findViewById(R.id.buttonOk).performClick();
        // The shortage is only known once the server answers, so the test waits for that toast;
        // the screen must stay open afterwards.
        waitFor(() -> "创富币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());

        Activity giving = host.start(GivingActivity.class);
        // The fields are checked in order, so each case fills only what makes the next field the
        // first one missing or wrong.
        String[][] gifts = {{"", "", "请输入赠送金额"}, {"5", "", "请输入手机号"}, {"5", "1380000", "手机号码非法"}};
        for (String[] c : gifts) {
            ((EditText) giving.findViewById(R.id.editTextMoney)).setText(c[0]);
            ((EditText) giving.findViewById(R.id.editTextPhone)).setText(c[1]);
            giving.findViewById(R.id.btnConfirm).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        Activity type = host.start(ReceiveOrderTypeSettingActivity.class);
        int[] radios = {R.id.radioButtonType1, R.id.radioButtonType2};
        String[] prompts = {"请选择专线线路", "请选择城际专线线路"};
        for (int i = 0; i < radios.length; i++) {
            // Choosing each line type with no line picked makes the save ask for that type's line.
            type.findViewById(radios[i]).performClick();
            type.findViewById(R.id.buttonOk).performClick();
            assertEquals(prompts[i], ShadowToast.getTextOfLatestToast());
        }

        Activity choose = host.start(ChooseNumActivity.class);           // no work number ticked
        waitFor(() -> ((ListView) choose.findViewById(R.id.listViewMyId)).getCount() == 5);
        choose.findViewById(R.id.buttonTitleRight).performClick();
        waitFor(() -> "请选择工号".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    private static KQDriverApplication app() {
        return (KQDriverApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the main thread run (without opening the screens the app starts) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The deadline is 8 s of real time. Each round moves the paused main looper forward 100 ms
        // and runs what falls due, and the 20 ms sleep leaves time for work off the main thread,
        // such as HTTP replies.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Rows of a pull-to-refresh list, without its header row. */
    private static int rows(ListView list) {
        // The pull-to-refresh list adds one header, so data rows sit at positions 1 to n, which is
        // why the tests read rows from position 1.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The texts of a list row, joined with "|". */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // A row that is a single TextView gives its text as is. Otherwise every child must be a
        // TextView, and the children's texts are joined in order, for example 提现1创富币|审核中.
        if (row instanceof TextView) return ((TextView) row).getText().toString();
        ViewGroup group = (ViewGroup) row;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(((TextView) group.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /** Lets the main thread run until the app starts a screen of the given class; its intent. */
    private static Intent started(Class<? extends Activity> cls) throws Exception {
        // The one-element array lets the lambda store the intent it finds.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            // Each poll removes the intent it reads, so intents for other screens are dropped
            // until the wanted one shows up.
            if (next != null && next.getComponent().getClassName().equals(cls.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The user's drag up at the end of the list, which asks for the next page. */
    private static void pullUp(Activity screen) {
        PullToRefreshListView pull = screen.findViewById(R.id.pullToRefreshListView);
        // Selecting the last row and letting the layout settle puts the list at its end, where a
        // drag up asks for more.
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A down at y 500 and an up at y 100, 300 ms later, make a 400-pixel drag upward.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The app started with the driver saved: LogoActivity loads the driver's profile from the server. */
    private void start(String uid) throws Exception {
        RegisterForm saved = new RegisterForm();
        saved.id = uid;
        // Only the id is saved, and userInfo is cleared, so the wait below can only end once
        // LogoActivity's load from the server sets it.
        AppInitializer.writePref(app(), "userInfo", saved.toSaveString());
        app().userInfo = null;
        host.start(LogoActivity.class);
        waitFor(() -> app().userInfo != null);
    }

    /** A new driver of the stand-in, signed in to the older screens with its profile from the server. */
    private static String signIn() throws IOException, org.json.JSONException {
        String uid = newDriver(newPhone());
        // The profile is parsed from the same info call the older screens make, so the tests start
        // with the server's own view of the driver.
        app().userInfo = ResponseParser.parseDriverInfo(old("kqDriverInfoController.do?getDriverInfo", uid, "")).userInfo;
        return uid;
    }

    private static String newPhone() {
        // 135 followed by eight zero-padded random digits, so nextInt 42 gives 13500000042. New
        // drivers rarely repeat a phone across runs.
        return String.format("135%08d", new Random().nextInt(100_000_000));
    }

    private static String newDriver(String phone) throws IOException {
        // The plate is ZB plus the phone from index 7 on, which for these 11-digit phones is the
        // last four digits. The control call returns the new driver's id.
        return control("control/driver/add?phone=" + phone + "&plate=ZB" + phone.substring(7));
    }

    /** Links the next free work number to the driver, with the referrer given; the number. */
    private static String linkWorkNumber(String uid, String referrer) throws Exception {
        // The driver's userNo comes from its info, and the work number is the first one the list
        // offers.
        String no = ResponseParser.parseDriverInfo(old("kqDriverInfoController.do?getDriverInfo", uid, "")).userInfo.userNo;
        String workNo = ResponseParser.parseWorkNoList(old("kqUseInfoController.do?getUserNoList", uid, "")).workNos[0];
        // An empty referrer links the number with no team, and the call must report success.
        assertTrue(http("http://app.driver-service.example/jeecg/kqUseInfoController.do?relationNo",
                "userNo=" + no + "&recommendNo=" + referrer + "&workNo=" + workNo).contains("\"success\":true"));
        return workNo;
    }

    private static String newOrder() throws IOException {
        // Every order here has type 06 and the same two points; creating it leaves it open for any
        // driver to accept.
        return control("control/order/create?type=06&from=A&to=B&fromLat=30.27&fromLng=120.15&toLat=30.29&toLng=120.2");
    }

    /** An order the driver took, served and billed at the given total (the driver's share is 90%). */
    private static String finishOrder(String uid, int total) throws IOException {
        String id = newOrder();
        old("kqOrderInfoController.do?acceptOrderForDriver", uid, "orderId=" + id);
        // The statuses 2, 3 and 4 are set in that order before the bill is submitted with the
        // total.
        for (int status = 2; status <= 4; status++) {
            old("kqOrderInfoController.do?updateOrderForDriver", uid, "orderId=" + id + "&status=" + status);
        }
        assertTrue(old("kqOrderInfoController.do?submitOrderForDriver", uid, "orderId=" + id + "&totalFee=" + total)
                .contains("\"success\":true"));
        return id;
    }

    private static String control(String pathAndQuery) throws IOException {
        // With no form the request is a plain GET to the local control address.
        return http("http://127.0.0.1/" + pathAndQuery, null);
    }

    /** An older-screen call made for the given driver, as the app's HttpRequest makes it. */
    private static String old(String call, String uid, String form) throws IOException {
        // The token is left empty and the form follows a trailing &, so "amount=30" gives a body
        // of userId=…&token=&amount=30.
        return http("http://app.driver-platform.example/jeecg/" + call, "userId=" + uid + "&token=&" + form);
    }

    private static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting output on makes HttpURLConnection send a POST; without a form the request stays
        // a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For codes of 400 and up the body is read from the error stream, so the caller gets the
        // server's reply text and can assert on it.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
