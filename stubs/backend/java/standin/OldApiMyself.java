/*
 * STAND-IN, not the real service: the older screens' calls of the driver's own pages (activity/myself):
 * the point account and its histories, withdrawals, gifts, work numbers and referrers, teams, the order
 * types and lines the driver takes, the order records, feedback and the app's download. OldApi hands
 * these calls here. Answers are computed from Rides' drivers and orders and from what is kept here:
 * - wealth points (创富币): the driver's share of each finished order (in_amount, rounded), plus gifts
 *   received, less gifts given and withdrawals;
 * - help points (出现币): one for each finished order of a driver the driver referred;
 * - a withdrawal is 审核中 on the day it is asked for and 已到账 from the next day on;
 * - a work number is five digits, free until a driver links it; its referrer is another driver's work
 *   number; a driver's team is the drivers who named the driver as referrer (membersId = work number).
 */
package standin;

import standin.Backend.Reply;
import standin.Backend.Req;
import standin.Rides.Driver;
import standin.Rides.Order;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Rides.map;

final class OldApiMyself {
    static final Set<String> CALLS = Set.of(
            "kqHelpPointInfoController.do?getPointInfo", "kqHelpPointInfoController.do?getHistoryInfo",
            "kqHelpPointInfoController.do?getGroupInfo", "kqHelpPointInfoController.do?getHelpDetails",
            "kqWealthPointInfoController.do?getUserMoneyInfo", "kqWealthPointInfoController.do?getWPointToMnInfo",
            "kqWealthPointInfoController.do?getHistoryInfo", "kqMoneyInfoController.do?getHistoryInfo",
            "kqMoneyInfoController.do?presentMoney", "kqUseInfoController.do?getUserNoList", "kqUseInfoController.do?relationNo",
            "kqDriverInfoController.do?settingAcceptOrderParams", "kqDriverInfoController.do?settingAcceptOrderType",
            "kqSpecialCarInfoController.do?getSpecialCarLineList", "kqIntercitCarInfoController.do?getIntercitCarInfo",
            "kqOrderInfoController.do?getAccpetOrderRecoder", "kqAppInfoController.do?getAppInfo",
            "kqFeedbackInfoController.do?lanchFeedback");
    static final List<String[]> SPECIAL_LINES = lines("L", new String[]{"萧山机场", "杭州东站"},
            new String[]{"西湖", "钱江新城", "滨江", "下沙", "余杭", "临平"});
    static final List<String[]> INTERCITY_LINES = lines("C", new String[]{"杭州"},
            new String[]{"上海", "宁波", "绍兴", "嘉兴", "湖州", "金华", "温州", "苏州", "南京", "黄山", "舟山", "台州"});

    private static OldApiMyself instance;

    private final Rides rides;
    private final Map<String, Account> accounts = new HashMap<>();   // driver uid -> what is kept here
    private final List<Map<String, Object>> feedback = new ArrayList<>();

    static final class Account {
        final List<Entry> wealth = new ArrayList<>();       // gifts and withdrawals (orders are read from Rides)
        final List<Entry> withdrawals = new ArrayList<>();
        String workNo = "", referrer;                       // referrer: a driver uid
        int offeredUpTo;                                    // the last work number offered
        final Map<String, Object> settings = new LinkedHashMap<>();
    }

    record Entry(long time, String content, int points) {
    }

    private OldApiMyself(Rides rides) {
        this.rides = rides;
    }

    static synchronized OldApiMyself of(Rides rides) {
        if (instance == null || instance.rides != rides) instance = new OldApiMyself(rides);
        return instance;
    }

    static boolean serves(String call) {
        return CALLS.contains(call);
    }

    /** One of CALLS; the caller holds the lock on rides. */
    Reply serve(String call, Req r) {
        switch (call) {
            case "kqSpecialCarInfoController.do?getSpecialCarLineList": return page(SPECIAL_LINES, r.p("lineQueryId"), r);
            case "kqIntercitCarInfoController.do?getIntercitCarInfo": return page(INTERCITY_LINES, r.p("cityLineParam"), r);
            case "kqFeedbackInfoController.do?lanchFeedback": return feedback(r);
            case "kqAppInfoController.do?getAppInfo":
                return OldApi.ok(map("downloadUrl", Rides.H5 + "/download/kqzcdriver-" + Rides.APP_VERSION + ".apk"));
            case "kqUseInfoController.do?relationNo": return relation(r);
            case "kqHelpPointInfoController.do?getGroupInfo": return group(r);
            case "kqHelpPointInfoController.do?getHelpDetails": return member(r);
            default: break;
        }
        Driver d = rides.drivers().get(String.valueOf(r.p("userId")));
        if (d == null || !d.token.equals(r.p("token"))) return OldApi.fail("登录已过期，请重新登录");
        Account a = account(d);
        switch (call) {
            case "kqHelpPointInfoController.do?getPointInfo": {
                int inOuting = 0, totalOuting = 0;
                for (Entry w : a.withdrawals) {
                    totalOuting += w.points;
                    if (!paidOut(w)) inOuting += w.points;
                }
                return OldApi.ok(map("wealthPoints", sum(wealth(d)), "inOuting", inOuting, "totalOuting", totalOuting,
                        "helpPoints", sum(help(d))));
            }
            case "kqWealthPointInfoController.do?getUserMoneyInfo": {
                long monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                        .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                int week = 0;
                for (Entry e : wealth(d)) if (e.points > 0 && e.time >= monday) week += e.points;
                return OldApi.ok(map("currentWealth", sum(wealth(d)), "weekWealth", week, "recommendedMembers", team(d).size()));
            }
            case "kqWealthPointInfoController.do?getWPointToMnInfo": return withdraw(d, a, r);
            case "kqWealthPointInfoController.do?getHistoryInfo": return page(rows(wealth(d)), r);
            case "kqHelpPointInfoController.do?getHistoryInfo": return page(rows(help(d)), r);
            case "kqMoneyInfoController.do?getHistoryInfo": {
                List<Object> rows = new ArrayList<>();
                for (Entry w : newestFirst(a.withdrawals)) {
                    rows.add(map("time", time(w.time), "amount", w.points, "status", paidOut(w) ? "已到账" : "审核中"));
                }
                return page(rows, r);
            }
            case "kqMoneyInfoController.do?presentMoney": return give(d, a, r);
            case "kqUseInfoController.do?getUserNoList": return workNumbers(a);
            case "kqDriverInfoController.do?settingAcceptOrderParams":
                for (String k : List.of("receiveOrderDistance", "inServiceNoReceiveOrder", "immediateOrderAutoReceive")) {
                    a.settings.put(k, "true".equals(r.p(k)));
                }
                System.out.println("[old] " + d.phone + " order-taking " + a.settings);
                return OldApi.ok(null);
            case "kqDriverInfoController.do?settingAcceptOrderType": return orderType(d, a, r);
            case "kqOrderInfoController.do?getAccpetOrderRecoder": return records(d, r);
            default: return OldApi.fail("stand-in has no " + call);
        }
    }

    // ------------------------------------------------------------------ points

    Account account(Driver d) {
        return accounts.computeIfAbsent(d.uid, k -> new Account());
    }

    private List<Order> finished(String uid) {
        List<Order> list = new ArrayList<>();
        for (Order o : rides.orders().values()) if (uid.equals(o.driver) && o.state.equals("Finish")) list.add(o);
        return list;
    }

    /** Each finished order's share, then what is kept here, newest first. */
    private List<Entry> wealth(Driver d) {
        List<Entry> all = new ArrayList<>();
        for (Order o : finished(d.uid)) all.add(new Entry(o.endTime, "订单收入 " + o.no, Math.round(o.inAmount)));
        all.addAll(account(d).wealth);
        return newestFirst(all);
    }

    private List<Entry> help(Driver d) {
        List<Entry> all = new ArrayList<>();
        for (Driver m : team(d)) {
            for (Order o : finished(m.uid)) all.add(new Entry(o.endTime, "团队成员" + m.name + "完成订单", 1));
        }
        return newestFirst(all);
    }

    private static int sum(List<Entry> entries) {
        int s = 0;
        for (Entry e : entries) s += e.points;
        return s;
    }

    private static List<Entry> newestFirst(List<Entry> entries) {
        List<Entry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingLong(Entry::time).reversed());
        return sorted;
    }

    private static boolean paidOut(Entry withdrawal) {
        LocalDate asked = Instant.ofEpochMilli(withdrawal.time).atZone(ZoneId.systemDefault()).toLocalDate();
        return LocalDate.now().isAfter(asked);
    }

    private static List<Object> rows(List<Entry> entries) {
        List<Object> rows = new ArrayList<>();
        for (Entry e : entries) rows.add(map("time", time(e.time), "content", e.content, "points", e.points));
        return rows;
    }

    private Reply withdraw(Driver d, Account a, Req r) {
        int amount = Rides.intOr(r.p("amount"), 0);
        if (amount <= 0) return OldApi.fail("创富币数量输入非法");
        if (amount > sum(wealth(d))) return OldApi.fail("创富币不足");
        long now = System.currentTimeMillis();
        a.withdrawals.add(new Entry(now, "提现", amount));
        a.wealth.add(new Entry(now, "提现", -amount));
        System.out.println("[old] " + d.phone + " withdraws " + amount);
        return OldApi.ok(null);
    }

    /** Wealth points to another driver, by phone; with sendSms the other driver is told by message. */
    private Reply give(Driver d, Account a, Req r) {
        int money = Rides.intOr(r.p("money"), 0);
        String phone = r.p("phone");
        boolean sms = "true".equals(r.p("sendSms"));
        if (money <= 0) return OldApi.fail("赠送金额非法");
        if (!Rides.isPhone(phone)) return OldApi.fail("手机号码非法");
        Driver to = null;
        for (Driver x : rides.drivers().values()) if (x.phone.equals(phone)) to = x;
        if (to == null) return OldApi.fail("对方未注册");
        if (to == d) return OldApi.fail("不能赠送给自己");
        if (money > sum(wealth(d))) return OldApi.fail("创富币不足");
        long now = System.currentTimeMillis();
        a.wealth.add(new Entry(now, "赠送给" + phone + (sms ? "(已短信通知)" : ""), -money));
        account(to).wealth.add(new Entry(now, "收到" + d.phone + "的赠送", money));
        if (sms) {
            Rides.Msg m = new Rides.Msg();
            m.time = now;
            m.type = "system";
            m.title = "收到赠送";
            m.text = d.name + "赠送给您" + money + "创富币";
            to.msgs.add(m);
            System.out.println("[sms] to " + phone + ": " + m.text);
        }
        System.out.println("[old] " + d.phone + " gives " + money + " to " + phone);
        return OldApi.ok(null);
    }

    // ------------------------------------------------------------------ work numbers, referrers, teams

    private Account byWorkNo(String workNo) {
        if (workNo == null || workNo.isEmpty()) return null;
        for (Account x : accounts.values()) if (x.workNo.equals(workNo)) return x;
        return null;
    }

    private Driver driverOf(Account a) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) if (e.getValue() == a) return rides.drivers().get(e.getKey());
        return null;
    }

    /** The next five free work numbers after the last ones offered to this driver. */
    private Reply workNumbers(Account a) {
        List<Object> free = new ArrayList<>();
        int n = a.offeredUpTo;
        while (free.size() < 5) {
            n = n >= 89999 ? 1 : n + 1;
            String no = String.valueOf(10000 + n);
            if (byWorkNo(no) == null) free.add(no);
        }
        a.offeredUpTo = n;
        return OldApi.ok(free);
    }

    /** Links a free work number to the driver named by userNo (its number), with an optional referrer. */
    private Reply relation(Req r) {
        Driver d = null;
        for (Driver x : rides.drivers().values()) if (x.no.equals(r.p("userNo"))) d = x;
        if (d == null) return OldApi.fail("用户不存在");
        String workNo = r.p("workNo") == null ? "" : r.p("workNo");
        String recommendNo = r.p("recommendNo") == null ? "" : r.p("recommendNo");
        Account a = account(d);
        if (!workNo.matches("\\d{5}")) return OldApi.fail("请选择工号");
        Account holder = byWorkNo(workNo);
        if (holder != null && holder != a) return OldApi.fail("该工号已被占用");
        Account referrer = byWorkNo(recommendNo);
        if (!recommendNo.isEmpty() && referrer == null) return OldApi.fail("推荐人不存在");
        if (referrer == a || recommendNo.equals(workNo)) return OldApi.fail("推荐人不能是自己");
        a.workNo = workNo;
        a.referrer = referrer == null ? null : driverOf(referrer).uid;
        System.out.println("[old] " + d.phone + " took work number " + workNo + (referrer == null ? "" : ", referrer " + recommendNo));
        return OldApi.ok(null);
    }

    private List<Driver> team(Driver leader) {
        List<Driver> members = new ArrayList<>();
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            Driver m = rides.drivers().get(e.getKey());
            if (m != null && leader.uid.equals(e.getValue().referrer)) members.add(m);
        }
        members.sort(Comparator.comparing(m -> account(m).workNo));
        return members;
    }

    private Reply group(Req r) {
        Account a = byWorkNo(r.p("membersId"));
        Driver leader = a == null ? null : driverOf(a);
        if (leader == null) return OldApi.fail("团队不存在");
        List<Object> members = new ArrayList<>();
        for (Driver m : team(leader)) {
            members.add(map("membersId", account(m).workNo, "name", m.name, "number", account(m).workNo));
        }
        return OldApi.ok(map("leader", map("headerUrl", Rides.H5 + "/img/avatar/" + leader.uid + ".png", "name", leader.name,
                "memberCount", String.valueOf(members.size())), "members", members));
    }

    private Reply member(Req r) {
        Account a = byWorkNo(r.p("membersId"));
        Driver m = a == null ? null : driverOf(a);
        if (m == null) return OldApi.fail("会员不存在");
        return OldApi.ok(map("portraitUrl", Rides.H5 + "/img/avatar/" + m.uid + ".png", "name", m.name, "number", a.workNo,
                "busterCount", sum(help(m)), "travelCount", finished(m.uid).size(), "membersCount", team(m).size()));
    }

    // ------------------------------------------------------------------ order taking

    private static List<String[]> lines(String prefix, String[] from, String[] to) {
        List<String[]> list = new ArrayList<>();
        for (String f : from) for (String t : to) list.add(new String[]{String.format("%s%02d", prefix, list.size() + 1), f + "—" + t});
        return list;
    }

    /** The lines whose name holds the query (all for an empty one), a page of them. */
    private static Reply page(List<String[]> lines, String query, Req r) {
        List<Object> rows = new ArrayList<>();
        for (String[] l : lines) if (query == null || l[1].contains(query)) rows.add(map("id", l[0], "name", l[1]));
        return page(rows, r);
    }

    /** page (from 0) and size (10 when not given) of the rows. */
    private static Reply page(List<Object> rows, Req r) {
        int size = Math.max(1, Rides.intOr(r.p("size"), 10)), from = Math.max(0, Rides.intOr(r.p("page"), 0)) * size;
        return OldApi.ok(from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static boolean hasLine(List<String[]> lines, String id) {
        for (String[] l : lines) if (l[0].equals(id)) return true;
        return false;
    }

    /** type 0 normal orders, 1 one special line, 2 one intercity line (lineId). */
    private Reply orderType(Driver d, Account a, Req r) {
        int type = Rides.intOr(r.p("type"), -1);
        String lineId = r.p("lineId") == null ? "" : r.p("lineId");
        if (type < 0 || type > 2) return OldApi.fail("接单类型非法");
        if (type == 1 && !hasLine(SPECIAL_LINES, lineId)) return OldApi.fail("专线不存在");
        if (type == 2 && !hasLine(INTERCITY_LINES, lineId)) return OldApi.fail("城际专线不存在");
        a.settings.put("orderType", type);
        a.settings.put("lineId", type == 0 ? "" : lineId);
        System.out.println("[old] " + d.phone + " takes order type " + type + " " + lineId);
        return OldApi.ok(null);
    }

    /** type 0: the orders the driver has taken; 1: those finished. Newest first. */
    private Reply records(Driver d, Req r) {
        boolean finishedOnly = "1".equals(r.p("type"));
        List<Order> mine = new ArrayList<>();
        for (Order o : rides.orders().values()) {
            if (d.uid.equals(o.driver) && (!finishedOnly || o.state.equals("Finish"))) mine.add(o);
        }
        mine.sort(Comparator.comparingLong((Order o) -> o.createTime).reversed());
        List<Object> rows = new ArrayList<>();
        for (Order o : mine) rows.add(OldApi.of(rides).order(o));
        return page(rows, r);
    }

    // ------------------------------------------------------------------ feedback

    private Reply feedback(Req r) {
        String content = r.p("content") == null ? "" : r.p("content").trim();
        if (content.isEmpty()) return OldApi.fail("请输入反馈内容");
        feedback.add(map("time", time(System.currentTimeMillis()), "content", content, "contact", r.p("contact")));
        System.out.println("[old] feedback #" + feedback.size() + ": " + content);
        return OldApi.ok(map("count", feedback.size()));
    }

    private static String time(long ms) {
        return String.format("%tF %<tR", ms);
    }
}
