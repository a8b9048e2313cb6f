/*
 * STAND-IN, not the real service: the state and the endpoints of the local backend (see Backend.java).
 * Drivers, SMS codes, orders, messages and the socket sessions live in memory for the life of the process;
 * every answer is computed from them. Shapes follow the app's bean/*.java and the callers in
 * activity/LoginActivity, MainActivity, OrderServiceActivity, TravelBillActivity, fragments/WaitOrderFragment,
 * manage/SocketActionAndOrderManager.
 */
package standin;

import standin.Backend.Reply;
import standin.Backend.Req;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Rides {
    static final int TCP_PORT = 9527;
    static final String H5 = "https://h5.ridehail.example";
    static final int OK = 100, FAIL = 104, EXPIRED = 102;
    static final int APP_VERSION = 71;          // the driver app version this server publishes (tag 2)
    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000, SMS_LIFE = 5 * 60 * 1000;
    static final String NIGHT_START = "23:00", NIGHT_END = "05:00";
    // the tariff the cities' bill rules start from (BillRules); average speed and road factor for estimates
    static final double BASE_FEE = 10, BASE_KM = 3, PER_KM = 2.0, PER_MIN = 0.4, NIGHT_PER_KM = 1.0,
            LONG_KM = 15, LONG_PER_KM = 1.0, MIN_FEE = 10, PLATFORM_RATE = 0.1, AVG_KMH = 30, ROUTE_FACTOR = 1.3;
    static final String CITY = "0571";          // the city code of orders created without one
    static final List<String> ACTIVE = List.of("Accept", "Go", "OK", "Start", "End");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();   // by uid
    final Map<String, Sms> smsById = new HashMap<>();
    private final Map<String, Sms> lastSms = new HashMap<>();            // by phone
    private final Map<String, Order> orders = new LinkedHashMap<>();     // by id, in creation order
    private final Map<String, Object> globalData = new LinkedHashMap<>();
    private final List<Map<String, Object>> appVersions = new ArrayList<>();
    private final List<Map<String, Object>> startAds = new ArrayList<>();
    private final List<Map<String, Object>> logs = new ArrayList<>();
    private final Map<String, BillRules> billRules = new LinkedHashMap<>(); // by city code
    private int orderSeq, driverSeq;
    private final Driver seed;
    final Registration registration = new Registration(this);
    final Accounts accounts = new Accounts(this);

    // ------------------------------------------------------------------ state

    static final class Driver {
        String uid, phone, plate, name, no, status = "Active"; // Active | Incomplete | Rejected | Disabled
        String token = "";
        long tokenExpire, created;
        final Set<String> devices = new HashSet<>();
        boolean online, debug;
        Double lat, lng;
        float speed, angle, accuracy;
        long posTime;
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<Msg> msgs = new ArrayList<>();
        Session session;
    }

    static final class Msg {
        long time;
        String type, title, text, url;
    }

    static final class Sms {
        String id, phone, code, type;
        long expires;
        boolean used;
    }

    static final class Order {
        String id, no, type, state = "Create", source, target, passenger, mobile, driver, target07, city = CITY;
        double sLat, sLng, tLat, tLng;
        long createTime, preTime, acceptTime, arriveTime, startTime, endTime;
        float estimated, award, mileage, amount, inAmount;
        int minutes;
        String reported;                                            // the trip part of the last socket report
        Map<String, Object> money;                                  // OrderMoney once billed
        final Map<String, String> calc = new LinkedHashMap<>();     // mil, night_mil as the app sent them
        final Map<String, String> pushed = new LinkedHashMap<>();   // uid -> line sent
        final Map<String, String> declined = new LinkedHashMap<>();  // uid -> Reject | Timeout
        final List<double[]> track = new ArrayList<>();             // lat, lng, time, speed, angle, accuracy
        final List<Map<String, Object>> navs = new ArrayList<>();   // the routes the app computed: time, cause, loc
        final List<double[]> trace = new ArrayList<>();             // the uploaded trace file's points: lat, lng, time
    }

    /** A city's bill rules: what driver/order/calc bills a trip of that city by. */
    static final class BillRules {
        double baseFee = BASE_FEE, baseKm = BASE_KM, perKm = PER_KM, perMin = PER_MIN, nightPerKm = NIGHT_PER_KM,
                longKm = LONG_KM, longPerKm = LONG_PER_KM, minFee = MIN_FEE, platformRate = PLATFORM_RATE;
    }

    /** One socket connection; bound to a driver after a valid 00 (or 01) with its token. */
    static final class Session {
        final Socket socket;
        final OutputStream out;
        Driver driver;
        boolean reported, located, closed;
        final List<String> acks = new ArrayList<>();

        Session(Socket socket) {
            this.socket = socket;
            OutputStream o;
            try {
                o = socket.getOutputStream();
            } catch (IOException e) {
                o = OutputStream.nullOutputStream();
            }
            this.out = o;
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    Rides() {
        String[] pages = {"in_page", "out_page", "pay_page", "invite_page", "reg_page", "about_page", "grant_page", "use_page",
                "faq_page", "red_detail_page", "bank_page", "sells_page", "join_member_page", "join_driver_page",
                "withdraw_rule_page", "zdf_page", "d_policy_page", "partner_mer_page", "my_invite_page", "team_page",
                "link_page", "my_wallet_page", "ticket_page", "my_kqcoin_page", "my_cxcoin_page", "driver_my_page"};
        for (String p : pages) globalData.put(p, H5 + "/h5pages/" + p.substring(0, p.length() - 5) + "/index.html");
        globalData.put("d_policy_page", H5 + "/h5pages/d_policy/");   // the app appends the city code
        globalData.put("join_driver_page", "");                      // empty: the app's own join screens
        globalData.put("wait_accept_delay", 5);
        globalData.put("wait_come_timeout", 300);
        globalData.put("wait_handle_timeout", 30);
        globalData.put("wait_service_timeout", 600L);
        globalData.put("order_max_dis", 20.0);
        globalData.put("driver_loc_accuracy", 500);
        globalData.put("loc_info_rate", 0.85);
        globalData.put("order_audio_paly_interval", 60);

        appVersions.add(map("tag", 2, "ver", APP_VERSION, "url", H5 + "/download/kqzcdriver-" + APP_VERSION + ".apk",
                "desc", "司机端 " + APP_VERSION, "name", "kqzcdriver-" + APP_VERSION + ".apk", "force", false));
        startAds.add(map("image", H5 + "/img/ad/start.png", "action", map("type", "web", "value", H5 + "/h5pages/ad/start")));

        seed = addDriver("13800000000", "浙AA123", "张师傅", "Active");
        billRules.put(CITY, new BillRules());
    }

    synchronized void printSeed() {
        System.out.println("seeded driver: phone " + seed.phone + ", plate " + seed.plate + " (log in with tail "
                + tail(seed.plate) + "), name " + seed.name + ", uid " + seed.uid
                + "; the first login from a new device asks for an SMS code (printed here, or GET /control/sms?phone=)");
    }

    Driver addDriver(String phone, String plate, String name, String status) {
        Driver d = new Driver();
        d.uid = UUID.randomUUID().toString();
        d.phone = phone;
        d.plate = plate;
        d.name = name;
        d.status = status;
        d.no = String.format("D%05d", ++driverSeq);
        d.created = System.currentTimeMillis();
        d.settings.put("autoAccept", "0:3");
        d.settings.put("openVoice", "1");
        d.settings.put("systemAssign", "0");
        drivers.put(d.uid, d);
        addMsg(d, "system", "欢迎加入", name + "，您的司机账号 " + d.no + " 已开通", H5 + "/h5pages/welcome/index.html");
        return d;
    }

    private static void addMsg(Driver d, String type, String title, String text, String url) {
        Msg m = new Msg();
        m.time = System.currentTimeMillis();
        m.type = type;
        m.title = title;
        m.text = text;
        m.url = url;
        d.msgs.add(m);
    }

    // ------------------------------------------------------------------ signed API (api / erpapi hosts)

    private static final Pattern DATA = Pattern.compile("data/(setting|appversion|startad|mainad_driver_(.+)|setting_(.+)|"
            + "user/setting/(.+)|user_debug/(.+)|user/(.+))\\.json");

    synchronized Reply api(Req r) {
        if (Registration.serves(r)) return registration.api(r);
        if (Accounts.serves(r)) return accounts.api(byToken(r.token), r);
        if (!r.host.equals("api.ridehail.example")) {
            return Reply.json(404, envelope(404, 0, "stand-in has no " + r.host + "/" + r.path, null, null));
        }
        Matcher m = DATA.matcher(r.path);
        if (m.matches()) return data(m);
        switch (r.path) {
            case "base/server/time":
                return ok(map("time", System.currentTimeMillis()), null);
            case "base/mobile/captcha":
                return captcha(r);
            case "user/signin":
                return signin(r);
            default:
                break;
        }
        Driver d = byToken(r.token);
        if (r.path.equals("driver/log/upload")) return logUpload(d, r);
        if (r.path.equals("driver/base/car")) {
            return d == null ? Reply.json(200, envelope(EXPIRED, 0, "用户登录已经过期", null, null)) : car(d, r);
        }
        if (d == null) return Reply.json(403, envelope(EXPIRED, 0, "用户登录已经过期", null, null));
        switch (r.path) {
            case "user/signout": return signout(d, r);
            case "user/messages": return messages(d, r);
            case "user/setting": return setting(d, r);
            case "driver/base/statistics": return statistics(d);
            case "driver/base/state": return state(d);
            case "order/detail": return detail(d, r);
            case "driver/order/handle": return handle(d, r);
            case "driver/order/bespeak/accept": return bespeakAccept(d, r);
            case "driver/order/navs": return navs(d, r);
            case "driver/order/calc": return calc(d, r);
            case "order/cancel/ask": return cancel(d, r, true);
            case "order/cancel": return cancel(d, r, false);
            case "order/history": return history(d, r);
            case "driver/order/upload": return Trips.upload(orders.get(r.p("id")), d, r);
            case "order/track": return Trips.track(orders.get(r.p("id")), d, r);
            default:
                return Wallet.api(d, r);
        }
    }

    /** The static JSON documents: bare objects or arrays, not the BaseBean envelope. */
    private Reply data(Matcher m) {
        String what = m.group(1);
        if (what.equals("setting")) return Reply.json(200, globalData);
        if (what.equals("appversion")) return Reply.json(200, appVersions);
        if (what.equals("startad")) return Reply.json(200, startAds);
        if (m.group(2) != null) {
            String city = m.group(2);
            return Reply.json(200, List.of(map("image", H5 + "/img/ad/banner-" + city + ".png",
                    "action", map("type", "web", "value", H5 + "/h5pages/ad/banner-" + city))));
        }
        if (m.group(3) != null) {
            // per-city values derived from the city's bill rules: navigation hint distance, accept distance and reward
            BillRules b = billRules.getOrDefault(m.group(3), billRules.get(CITY));
            return Reply.json(200, map("driver_navi_dist", (float) b.baseKm, "driver_accept_dist", (float) b.baseKm,
                    "driver_accept_amount", 0f));
        }
        String uid = m.group(4) != null ? m.group(4) : m.group(5) != null ? m.group(5) : m.group(6);
        Driver d = drivers.get(uid);
        if (d == null) return Reply.json(404, envelope(404, 0, "no user " + uid, null, null));
        if (m.group(4) != null) return Reply.json(200, d.settings);
        if (m.group(5) != null) return Reply.json(200, map("debug", d.debug));
        return Reply.json(200, userInfo(d));
    }

    private Map<String, Object> userInfo(Driver d) {
        return map("uid", d.uid, "name", d.name, "mobile", d.phone, "avatar", H5 + "/img/avatar/" + d.uid + ".png",
                "qr", H5 + "/img/qr/" + d.no + ".png", "level", "1", "gender", "1", "birthday", "",
                "no", d.no, "industry", "Driver", "invite_code", d.no, "car_no", d.plate);
    }

    Reply captcha(Req r) {
        String phone = r.p("mobile");
        if (!isPhone(phone)) return fail(9003, "手机号码不合法");
        Sms s = new Sms();
        s.id = UUID.randomUUID().toString();
        s.phone = phone;
        s.type = r.p("type") == null ? "" : r.p("type");
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.expires = System.currentTimeMillis() + SMS_LIFE;
        smsById.put(s.id, s);
        lastSms.put(phone, s);
        // The code is only printed to the console and kept for control/sms; no text message is
        // sent, unlike a live SMS verification service, which delivers the code to the phone.
        System.out.println("[sms] to " + phone + " (" + s.type + "): code " + s.code + ", code_id " + s.id);
        return ok(map("code_id", s.id, "time", (int) (SMS_LIFE / 1000)), null);
    }

    /** user/signin: mobile, industry, did, car_no, code_id, code. Error codes as LoginActivity maps them. */
    private Reply signin(Req r) {
        String phone = r.p("mobile"), plate = r.p("car_no"), did = r.p("did"), codeId = r.p("code_id"), code = r.p("code");
        if (phone == null || plate == null || did == null || r.p("industry") == null) return fail(9000, "登录参数不完整");
        if (!"Driver".equals(r.p("industry"))) return fail(9001, "该账号不是司机账号");
        if (!isPhone(phone)) return fail(9003, "手机号出错");
        Driver d = drivers.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (d == null) return fail(9011, "该手机号暂未注册");
        switch (d.status) {
            case "Incomplete": return fail(9008, "用户尚未注册完成");
            case "Rejected": return fail(9009, "司机加盟未通过");
            case "Disabled": return fail(9006, "账号已停用");
            default: break;
        }
        if (!tail(d.plate).equalsIgnoreCase(plate)) return fail(9012, "车牌号错误");
        boolean codeSent = codeId != null && !codeId.isEmpty();
        if (!codeSent && !d.devices.contains(did)) return fail(9010, "新设备登录，请输入验证码");
        if (codeSent) {
            Sms s = smsById.get(codeId);
            if (s == null || !s.phone.equals(phone) || !s.code.equals(code)) return fail(9004, "验证码错误");
            if (s.used || s.expires < System.currentTimeMillis()) return fail(9005, "验证码已失效");
            s.used = true;
        }
        d.devices.add(did);
        d.token = Backend.md5(d.uid + ":" + System.nanoTime() + ":" + random.nextLong());
        d.tokenExpire = System.currentTimeMillis() + TOKEN_LIFE;
        System.out.println("[login] " + d.phone + " uid " + d.uid + " token " + d.token);
        return ok(map("uid", d.uid, "phone", d.phone, "token", d.token, "expire", d.tokenExpire), null);
    }

    /** driver/log/upload: part id (uid or device id + "_debug_" + date + time) and the log database file. */
    private Reply logUpload(Driver d, Req r) {
        String id = r.p("id");
        if (id == null || id.isEmpty()) return fail(9000, "缺少日志文件名");
        logs.add(map("id", id, "uid", d == null ? null : d.uid, "time", System.currentTimeMillis()));
        System.out.println("[log] " + id + (d == null ? " (guest)" : " from " + d.phone));
        return ok(map("id", id), null);
    }

    private Reply signout(Driver d, Req r) {
        if (r.p("uid") != null && !r.p("uid").equals(d.uid)) return fail(9001, "用户不匹配");
        if (d.online) return fail(9002, "请先收车再退出");
        d.token = "";
        if (d.session != null) d.session.close();
        return ok(null, null);
    }

    private Reply messages(Driver d, Req r) {
        int size = intOr(r.p("size"), 20), page = Math.max(1, intOr(r.p("page"), 1));
        long before = longOr(r.p("time"), 0);
        List<Object> out = new ArrayList<>();
        List<Msg> all = new ArrayList<>(d.msgs);
        all.sort(Comparator.comparingLong((Msg x) -> x.time).reversed());
        all.removeIf(x -> before > 0 && x.time > before);
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Msg x = all.get(i);
            Map<String, Object> bean = map("msg", x.text, "title", x.title, "type", x.type, "time", x.time, "read", false);
            if (x.url != null) {
                bean.put("action", map("type", "web", "value", x.url,
                        "data", map("img", "", "url", x.url, "msg", x.text, "title", x.title, "money", 0f)));
            }
            out.add(bean);
        }
        return ok(null, out);
    }

    private Reply setting(Driver d, Req r) {
        String key = r.p("item_key"), value = r.p("item_value");
        if (key == null || !d.settings.containsKey(key) || value == null) return fail(9000, "设置项不存在");
        if (!value.matches(key.equals("autoAccept") ? "[01]:[1-5]" : "[01]")) return fail(9001, "设置值不合法");
        if (key.equals("systemAssign") && d.online) return fail(9002, "请在收车状态下操作");
        d.settings.put(key, value);
        return ok(null, null);
    }

    private Reply statistics(Driver d) {
        ZoneId z = ZoneId.systemDefault();
        long today = LocalDate.now(z).atStartOfDay(z).toInstant().toEpochMilli();
        long week = LocalDate.now(z).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(z).toInstant().toEpochMilli();
        double todayIn = 0, weekIn = 0;
        int finished = 0;
        List<Object> bespeak = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!d.uid.equals(o.driver)) continue;
            if (o.state.equals("Finish")) {
                if (o.endTime >= today) {
                    todayIn += o.inAmount;
                    finished++;
                }
                if (o.endTime >= week) weekIn += o.inAmount;
            } else if (o.type.equals("06") && o.state.equals("Accept")) {
                bespeak.add(map("id", o.id, "source", o.source, "target", o.target));
            }
        }
        return ok(map("today_in", money(todayIn), "week_in", money(weekIn), "finish_order", finished, "bespeak", bespeak), null);
    }

    /** Wait / Service / Stop from the driver's state; Service carries the running order. */
    private Reply state(Driver d) {
        Order running = running(d);
        String st = running != null ? "Service" : d.online ? "Wait" : "Stop";
        Map<String, Object> details = running == null ? null : details(running, d, null, 1);
        return ok(map("state", st, "order", details, "setting", map("NightStart", NIGHT_START, "NightEnd", NIGHT_END)), null);
    }

    private Reply car(Driver d, Req r) {
        String action = r.p("action");
        if ("On".equals(action)) {
            if (!d.status.equals("Active")) return fail(9001, "账号不可出车");
            d.online = true;
        } else if ("Off".equals(action)) {
            if (running(d) != null) return fail(9002, "订单服务中，无法收车");
            d.online = false;
        } else {
            return fail(9000, "action 只能是 On 或 Off");
        }
        System.out.println("[car] " + d.phone + (d.online ? " online" : " offline"));
        if (d.online) dispatchAll();
        return ok(null, null);
    }

    private Reply detail(Driver d, Req r) {
        Order o = orders.get(r.p("id"));
        if (o == null) return fail(9001, "订单不存在");
        if (!o.state.equals("Create") && !d.uid.equals(o.driver)) return fail(9003, "订单已被其他司机接单");
        Integer dis = null;
        try {
            if (r.p("dis") != null) dis = Integer.valueOf(r.p("dis"));
        } catch (NumberFormatException ignored) {
        }
        return ok(details(o, d, dis, 0), null);
    }

    /** driver/order/handle: Accept / Reject / Timeout on a pushed order; Go / Ok / Start / Finish on one's own. */
    private Reply handle(Driver d, Req r) {
        Order o = orders.get(r.p("id"));
        String action = r.p("action") == null ? "" : r.p("action");
        if (o == null) return fail(9001, "订单不存在");
        long now = System.currentTimeMillis();
        switch (action.toLowerCase()) {
            case "accept": {
                if (d.uid.equals(o.driver) && o.state.equals("Accept")) break; // repeated accept
                if (isCancelled(o)) return fail(9002, "订单已取消");
                if (!o.state.equals("Create") || (o.target07 != null && !o.target07.equals(d.uid)))
                    return fail(9003, "订单已被其他司机接单");
                if (!d.online) return fail(9002, "请先出车");
                o.driver = d.uid;
                o.state = "Accept";
                o.acceptTime = now;
                System.out.println("[order] " + o.id + " accepted by " + d.phone);
                break;
            }
            case "reject":
            case "timeout": {
                if (o.state.equals("Create")) {
                    o.declined.put(d.uid, action.substring(0, 1).toUpperCase() + action.substring(1).toLowerCase());
                    if (o.type.equals("07") && d.uid.equals(o.target07)) {
                        o.target07 = null;
                        dispatch(o);
                    }
                }
                break;
            }
            case "go":
            case "ok":
            case "start":
            case "finish": {
                if (!d.uid.equals(o.driver)) return fail(9003, "不是您的订单");
                if (isCancelled(o)) return fail(9002, "订单已取消");
                String from = Map.of("go", "Accept", "ok", "Go", "start", "OK", "finish", "Start").get(action.toLowerCase());
                String to = Map.of("go", "Go", "ok", "OK", "start", "Start", "finish", "End").get(action.toLowerCase());
                if (o.state.equals(to)) break; // repeated step
                if (!o.state.equals(from)) return fail(9004, "订单状态为 " + o.state + "，不能执行 " + action);
                o.state = to;
                if (to.equals("OK")) o.arriveTime = now;
                if (to.equals("Start")) o.startTime = now;
                if (to.equals("End")) o.endTime = now;
                System.out.println("[order] " + o.id + " " + o.state);
                break;
            }
            default:
                return fail(9000, "未知操作 " + action);
        }
        List<Object> points = new ArrayList<>();   // the trip's track, from Start to End
        for (double[] p : o.track) {
            if (o.startTime > 0 && p[2] >= o.startTime && (o.endTime == 0 || p[2] <= o.endTime)) points.add(point(p));
        }
        String name = action.substring(0, 1).toUpperCase() + action.substring(1).toLowerCase();
        return ok(map("action", name, "order", details(o, d, null, 0)), points);
    }

    private Reply bespeakAccept(Driver d, Req r) {
        Order o = orders.get(r.p("id"));
        if (o == null || !o.type.equals("06")) return fail(9001, "预约订单不存在");
        if (d.uid.equals(o.driver)) return fail(9002, "订单正在处理中");
        if (!o.state.equals("Create")) return fail(9003, "其他司机已接单");
        o.driver = d.uid;
        o.state = "Accept";
        o.acceptTime = System.currentTimeMillis();
        return ok(null, null);
    }

    /** driver/order/navs: id, loc (the route's points, JSON), cause (0 first route, 1 off the route, 2 traffic). */
    private Reply navs(Driver d, Req r) {
        Order o = orders.get(r.p("id"));
        if (o == null || !d.uid.equals(o.driver)) return fail(9001, "订单不存在");
        if (r.p("loc") == null || !r.p("loc").startsWith("[")) return fail(9000, "缺少路线");
        o.navs.add(map("time", System.currentTimeMillis(), "cause", intOr(r.p("cause"), 0), "state", o.state, "loc", r.p("loc")));
        return ok(null, null);
    }

    /** driver/order/calc: id, mil, night_mil (km, -1 = unknown: then taken from the socket track). */
    private Reply calc(Driver d, Req r) {
        Order o = orders.get(r.p("id"));
        if (o == null || !d.uid.equals(o.driver)) return fail(9001, "订单不存在");
        if (o.state.equals("Finish") && o.money != null) return ok(o.money, null);
        if (!o.state.equals("End")) return fail(9004, "订单未结束");
        double km = doubleOr(r.p("mil"), -1), nightKm = doubleOr(r.p("night_mil"), -1);
        o.calc.put("mil", r.p("mil"));
        o.calc.put("night_mil", r.p("night_mil"));
        if (km < 0) km = trackKm(o, false);
        if (nightKm < 0) nightKm = trackKm(o, true);
        int minutes = (int) Math.max(0, Math.ceil((o.endTime - o.startTime) / 60000.0));
        Map<String, Object> money = fare(o.city, km, nightKm, minutes);
        money.put("id", o.id);
        o.money = money;
        o.mileage = (float) round2(km);
        o.minutes = minutes;
        o.amount = (float) money.get("amount");
        o.inAmount = (float) money.get("in_amount");
        o.state = "Finish";
        System.out.println("[order] " + o.id + " billed " + o.amount);
        return ok(money, null);
    }

    /**
     * order/cancel/ask (ask=true) and order/cancel by the driver (type=Driver): possible until the passenger is
     * picked up (Accept, Go, OK); once the driver has arrived (OK), the ask answers a message to confirm.
     */
    private Reply cancel(Driver d, Req r, boolean ask) {
        Order o = orders.get(r.p("id"));
        if (o == null) return fail(9001, "订单不存在");
        if (!d.uid.equals(o.driver)) return fail(9003, "不是您的订单");
        if (isCancelled(o)) return fail(9004, "订单已取消");
        if (!List.of("Accept", "Go", "OK").contains(o.state)) return fail(9005, "行程已开始，无法取消");
        if (ask) return Reply.json(200, envelope(OK, 0, o.state.equals("OK") ? "乘客正在上车点等候，确定取消订单吗？" : "", null, null));
        o.state = "DCancel";
        o.endTime = System.currentTimeMillis();
        System.out.println("[order] " + o.id + " cancelled by the driver");
        return ok(null, null);
    }

    private Reply history(Driver d, Req r) {
        int size = intOr(r.p("size"), 20), page = Math.max(1, intOr(r.p("page"), 1));
        long snapshot = longOr(r.p("time"), 0);
        if (snapshot <= 0) snapshot = System.currentTimeMillis();
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (d.uid.equals(o.driver) && o.createTime <= snapshot) mine.add(o);
        mine.sort(Comparator.comparingLong((Order o) -> o.createTime).reversed());
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Order o = mine.get(i);
            out.add(map("order_id", o.id, "order_type", o.type.equals("06") ? "Bespeak" : "Now", "amount", o.amount,
                    "in_amount", o.inAmount, "arrearage_amount", accounts.arrears(o.id), "time", o.createTime, "source", o.source,
                    "target", o.target, "state", o.state));
        }
        return new Reply(200, "application/json; charset=utf-8",
                Backend.Json.write(envelope(OK, 0, "", null, out, snapshot)).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ orders

    private Order running(Driver d) {
        for (Order o : orders.values()) {
            if (!d.uid.equals(o.driver) || !ACTIVE.contains(o.state)) continue;
            if (o.type.equals("06") && o.state.equals("Accept")) continue; // booked, not started yet
            return o;
        }
        return null;
    }

    private static boolean isCancelled(Order o) {
        return o.state.endsWith("Cancel");
    }

    /** OrderDetails: {order: OrderBean, passenger: {avatar}, bill: [MoneyBean]}. */
    Map<String, Object> details(Order o, Driver viewer, Integer dis, int restore) {
        int dist = dis != null ? dis : viewer.lat == null ? 0 : metres(viewer.lat, viewer.lng, o.sLat, o.sLng);
        Map<String, Object> bean = map("estimated_amount", o.estimated, "type", o.type, "state", o.state, "no", o.no,
                "id", o.id, "source", o.source, "target", o.target, "name", o.passenger, "mobile", o.mobile,
                "create_time", o.createTime, "start_time", o.startTime, "end_time", o.endTime, "mileage", o.mileage,
                "total_amount", o.amount, "pay_amount", o.amount, "source_lat", coord(o.sLat), "source_lng", coord(o.sLng),
                "target_lat", coord(o.tLat), "target_lng", coord(o.tLng), "map_track", H5 + "/img/track/" + o.id + ".png",
                "accept_time", o.acceptTime, "arrive_time", o.arriveTime, "in_amount", o.inAmount, "pre_amount", o.estimated,
                "pre_time", o.preTime, "dist", dist, "restore", restore, "award_amount", o.award, "arrearage_amount", accounts.arrears(o.id));
        List<Object> bill = new ArrayList<>();
        if (o.money != null) {
            for (Object b : (List<?>) o.money.get("bills")) {
                Map<?, ?> x = (Map<?, ?>) b;
                bill.add(map("item", x.get("name"), "desc", x.get("desc"), "amount", x.get("amount")));
            }
        }
        return map("order", bean, "passenger", map("avatar", H5 + "/img/avatar/p" + o.mobile + ".png"), "bill", bill);
    }

    /** Sends the order to the online, connected drivers that have not had it (07: only to the nearest free one). */
    private void dispatch(Order o) {
        if (!o.state.equals("Create")) return;
        List<Driver> candidates = new ArrayList<>();
        for (Driver d : drivers.values()) {
            if (d.online && d.session != null && !o.declined.containsKey(d.uid)) candidates.add(d);
        }
        if (o.type.equals("07")) {
            if (o.target07 != null) {
                Driver t = drivers.get(o.target07);
                candidates.removeIf(d -> d != t);
            } else {
                candidates.removeIf(d -> running(d) != null || o.pushed.containsKey(d.uid));
                candidates.sort(Comparator.comparingDouble(d -> d.lat == null ? Double.MAX_VALUE : metres(d.lat, d.lng, o.sLat, o.sLng)));
                if (candidates.size() > 1) candidates.subList(1, candidates.size()).clear();
                if (!candidates.isEmpty()) o.target07 = candidates.get(0).uid;
            }
        }
        for (Driver d : candidates) {
            String line = o.type + o.id + (d.lat == null ? "" : ":" + metres(d.lat, d.lng, o.sLat, o.sLng));
            if (line.equals(o.pushed.get(d.uid))) continue;
            // once pushed with a distance, the driver has it; one without a distance is pushed again with one
            if (o.pushed.containsKey(d.uid) && o.pushed.get(d.uid).contains(":")) continue;
            o.pushed.put(d.uid, line);
            d.session.send(line);
            System.out.println("[push] " + line + " -> " + d.phone);
        }
    }

    private void dispatchAll() {
        for (Order o : new ArrayList<>(orders.values())) dispatch(o);
    }

    /** The bill of a trip by its city's rules. */
    private Map<String, Object> fare(String city, double km, double nightKm, int minutes) {
        BillRules b = billRules.get(city);
        double init = b.baseFee, mil = Math.max(0, km - b.baseKm) * b.perKm, time = minutes * b.perMin,
                night = nightKm * b.nightPerKm, far = Math.max(0, km - b.longKm) * b.longPerKm;
        double amount = Math.max(b.minFee, init + mil + time + night + far);
        double plt = amount * b.platformRate;
        List<Object> bills = new ArrayList<>();
        bills.add(map("name", "起步价", "desc", "含" + round2(b.baseKm) + "公里", "type", "init", "amount", money(init)));
        bills.add(map("name", "里程费", "desc", round2(km) + "公里", "type", "mil", "amount", money(mil)));
        bills.add(map("name", "时长费", "desc", minutes + "分钟", "type", "time", "amount", money(time)));
        if (night > 0) bills.add(map("name", "夜间费", "desc", round2(nightKm) + "公里", "type", "night", "amount", money(night)));
        if (far > 0) bills.add(map("name", "远途费", "desc", round2(km - b.longKm) + "公里", "type", "distance", "amount", money(far)));
        return map("amount", money(amount), "init_fee", money(init), "time_fee", money(time), "mil_fee", money(mil),
                "plt_fee", money(plt), "distance_fee", money(far), "night_fee", money(night), "min_fee", money(b.minFee),
                "in_amount", money(amount - plt), "arrearage_amount", 0f, "time", String.valueOf(minutes),
                "dis", (float) round2(km), "bills", bills);
    }

    private double trackKm(Order o, boolean nightOnly) {
        double km = 0;
        double[] prev = null;
        for (double[] p : o.track) {
            if (p[2] < o.startTime || (o.endTime > 0 && p[2] > o.endTime)) continue;
            if (prev != null && (!nightOnly || isNight((long) p[2]))) km += metres(prev[0], prev[1], p[0], p[1]) / 1000.0;
            prev = p;
        }
        if (km == 0 && !nightOnly) km = metres(o.sLat, o.sLng, o.tLat, o.tLng) / 1000.0 * ROUTE_FACTOR;
        return km;
    }

    private static boolean isNight(long ms) {
        LocalTime t = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalTime();
        LocalTime s = LocalTime.parse(NIGHT_START), e = LocalTime.parse(NIGHT_END);
        return s.isAfter(e) ? !t.isBefore(s) || t.isBefore(e) : !t.isBefore(s) && t.isBefore(e);
    }

    static Map<String, Object> point(double[] p) {
        return map("lat", p[0], "lng", p[1], "time", (long) p[2], "speed", (float) p[3], "angle", (float) p[4],
                "accuracy", (float) p[5], "matchNaviPath", 0, "matchStatus", 1, "gpsAccuracy", 1, "locType", 1);
    }

    // ------------------------------------------------------------------ TCP order socket

    /**
     * One line from the app: type(2) + token length + data length (both unpadded decimals) + token + data.
     * 00 login, 01 position report (answered with the epoch ms), 05 acknowledgement, 99 logout/close.
     */
    synchronized void tcpLine(Session s, String line) {
        if (line.length() < 2) return;
        String type = line.substring(0, 2);
        String[] td = splitTokenData(line.substring(2));
        if (td == null) {
            System.out.println("[tcp] unparsable line " + line);
            return;
        }
        if (s.driver == null && (type.equals("00") || type.equals("01"))) {
            Driver d = byToken(td[0]);
            if (d == null) {
                System.out.println("[tcp] " + type + " with an unknown token; closing");
                s.close();
                return;
            }
            if (d.session != null && d.session != s) d.session.close();
            d.session = s;
            s.driver = d;
            System.out.println("[tcp] " + d.phone + " connected");
        }
        Driver d = s.driver;
        switch (type) {
            case "00":
                break; // the first 01 follows at once and carries the position: orders are pushed then
            case "01": {
                if (d == null) return;
                String[] f = td[1].split(":", -1);
                Double lng = f.length > 1 ? parse(f[0]) : null, lat = f.length > 1 ? parse(f[1]) : null;
                if (lat != null && lng != null) {
                    d.lat = lat;
                    d.lng = lng;
                    d.posTime = System.currentTimeMillis();
                    d.speed = f.length > 3 && parse(f[3]) != null ? parse(f[3]).floatValue() : 0f;
                    d.angle = f.length > 4 && parse(f[4]) != null ? parse(f[4]).floatValue() : 0f;
                    Double acc = parse(f[f.length - 1]);
                    d.accuracy = acc == null ? 0f : acc.floatValue();
                    Order o = f.length > 2 ? orders.get(f[2]) : null;
                    if (o != null && d.uid.equals(o.driver) && ACTIVE.contains(o.state)) {
                        o.track.add(new double[]{lat, lng, d.posTime, d.speed, d.angle, d.accuracy});
                        // in the trip the report carries the km so far (total:night) and the minutes
                        if (o.state.equals("Start") && f.length > 7) o.reported = f[5] + ":" + f[6] + ":" + f[7];
                    }
                }
                boolean located = lat != null && lng != null;
                if (!s.reported || (located && !s.located)) dispatchAll();
                s.reported = true;
                s.located |= located;
                s.send(String.valueOf(System.currentTimeMillis()));
                break;
            }
            case "05":
                s.acks.add(td[1]);
                break;
            case "99":
                s.close();
                break;
            default:
                break;
        }
    }

    synchronized void tcpClosed(Session s) {
        s.closed = true;
        if (s.driver != null && s.driver.session == s) {
            s.driver.session = null;
            System.out.println("[tcp] " + s.driver.phone + " disconnected");
        }
    }

    /** {token, data}: the split whose lengths add up, preferring one whose token this server issued. */
    private String[] splitTokenData(String rest) {
        String[] first = null;
        for (int i = 1; i <= Math.min(3, rest.length()); i++) {
            if (!rest.substring(0, i).chars().allMatch(Character::isDigit)) break;
            int tl = Integer.parseInt(rest.substring(0, i));
            for (int j = 1; i + j <= rest.length() && j <= 3; j++) {
                if (!rest.substring(i, i + j).chars().allMatch(Character::isDigit)) break;
                int dl = Integer.parseInt(rest.substring(i, i + j));
                if (i + j + tl + dl != rest.length()) continue;
                String[] c = {rest.substring(i + j, i + j + tl), rest.substring(i + j + tl)};
                if (byToken(c[0]) != null) return c;
                if (first == null) first = c;
            }
        }
        return first;
    }

    // ------------------------------------------------------------------ passenger side and test controls (HTTP 127.0.0.1)

    synchronized Reply control(Req r) {
        if (Accounts.servesControl(r.path)) return accounts.control(r);
        switch (r.path) {
            case "control/order/create": return createOrder(r);
            case "control/order/cancel": return passengerCancel(r);
            case "control/kqcoin": return Wallet.control(r);
            case "control/sms": {
                Sms s = lastSms.get(r.p("phone"));
                return s == null ? Reply.text(404, "no code issued to " + r.p("phone")) : Reply.text(200, s.code);
            }
            case "control/driver/add": {
                String phone = r.p("phone"), plate = r.p("plate");
                if (!isPhone(phone) || plate == null || plate.length() < 4) return Reply.text(400, "need phone (11 digits) and plate");
                if (drivers.values().stream().anyMatch(x -> x.phone.equals(phone))) return Reply.text(409, "phone taken");
                String status = r.p("status") == null ? "Active" : r.p("status");
                if (!List.of("Active", "Incomplete", "Rejected", "Disabled").contains(status)) return Reply.text(400, "bad status");
                return Reply.text(200, addDriver(phone, plate, r.p("name") == null ? "司机" + phone.substring(7) : r.p("name"), status).uid);
            }
            case "control/driver/signout": {
                // the service ends the driver's session (as when the account signs in elsewhere)
                Driver d = drivers.values().stream().filter(x -> x.phone.equals(r.p("phone"))).findFirst().orElse(null);
                if (d == null) return Reply.text(404, "no driver " + r.p("phone"));
                d.token = "";
                if (d.session != null) d.session.close();
                return Reply.text(200, "signed out");
            }
            case "control/setting": {
                // global settings (data/setting.json), e.g. ?wait_handle_timeout=30
                for (Map.Entry<String, String> e : r.query.entrySet()) {
                    Object old = globalData.get(e.getKey());
                    if (old == null) return Reply.text(400, "no setting " + e.getKey());
                    Double n = parse(e.getValue());
                    globalData.put(e.getKey(), old instanceof String ? e.getValue() : n == null ? old
                            : old instanceof Integer ? (Object) n.intValue() : old instanceof Long ? (Object) n.longValue() : (Object) n);
                }
                return Reply.json(200, globalData);
            }
            case "control/state": return Reply.json(200, snapshot());
            case "control/join": return registration.control(r);
            case "control/collect", "control/home": return OldApiHome.of(OldApi.of(this), this).control(r);
            case "control/rules": return rules(r);
            default: return Reply.text(404, "control paths: order/create, order/cancel, sms, driver/add, driver/signout, setting, state, join, kqcoin, collect, home, rules");
        }
    }

    /** A city's bill rules (city=code), as they are or with the given ones set: base_fee, base_km, per_km, ... */
    private Reply rules(Req r) {
        String city = r.p("city") == null ? CITY : r.p("city");
        BillRules b = billRules.computeIfAbsent(city, c -> new BillRules());
        Map<String, Object> out = map("city", city);
        try {
            for (java.lang.reflect.Field f : BillRules.class.getDeclaredFields()) {
                String key = f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();   // baseFee: base_fee
                if (parse(r.p(key)) != null) f.setDouble(b, parse(r.p(key)));
                out.put(key, f.getDouble(b));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return Reply.json(200, out);
    }

    /** type=02|06|07, from, to, fromLat, fromLng, toLat, toLng [, name, mobile, preTime (ms, 06), award, city]. */
    private Reply createOrder(Req r) {
        String type = r.p("type") == null ? "02" : r.p("type");
        if (!List.of("02", "06", "07").contains(type)) return Reply.text(400, "type must be 02, 06 or 07");
        Double sLat = parse(r.p("fromLat")), sLng = parse(r.p("fromLng")), tLat = parse(r.p("toLat")), tLng = parse(r.p("toLng"));
        if (sLat == null || sLng == null || tLat == null || tLng == null) return Reply.text(400, "need fromLat, fromLng, toLat, toLng");
        Order o = new Order();
        o.id = UUID.randomUUID().toString();
        o.type = type;
        o.createTime = System.currentTimeMillis();
        o.no = String.format("%tY%<tm%<td%05d", o.createTime, ++orderSeq);
        o.sLat = sLat;
        o.sLng = sLng;
        o.tLat = tLat;
        o.tLng = tLng;
        o.source = r.p("from") == null ? coord(sLat) + "," + coord(sLng) : r.p("from");
        o.target = r.p("to") == null ? coord(tLat) + "," + coord(tLng) : r.p("to");
        o.mobile = r.p("mobile") == null ? String.format("139%08d", orderSeq) : r.p("mobile");
        o.passenger = r.p("name") == null ? "乘客" + o.mobile.substring(Math.max(0, o.mobile.length() - 4)) : r.p("name");
        o.preTime = type.equals("06") ? longOr(r.p("preTime"), o.createTime + 3600_000) : 0;
        o.award = (float) doubleOr(r.p("award"), 0);
        if (r.p("city") != null) o.city = r.p("city");
        if (!billRules.containsKey(o.city)) return Reply.text(400, "no bill rules for city " + o.city + " (control/rules)");
        double km = metres(sLat, sLng, tLat, tLng) / 1000.0 * ROUTE_FACTOR;
        o.estimated = (float) fare(o.city, km, 0, (int) Math.ceil(km / AVG_KMH * 60)).get("amount");
        orders.put(o.id, o);
        System.out.println("[order] created " + type + " " + o.id + " " + o.source + " -> " + o.target);
        dispatch(o);
        return Reply.text(200, o.id);
    }

    private Reply passengerCancel(Req r) {
        Order o = orders.get(r.p("id"));
        if (o == null) return Reply.text(404, "no order " + r.p("id"));
        if (!List.of("Create", "Accept", "Go", "OK").contains(o.state)) return Reply.text(409, "order is " + o.state);
        o.state = "PCancel";
        o.endTime = System.currentTimeMillis();
        Set<String> told = new HashSet<>(o.pushed.keySet());
        if (o.driver != null) told.add(o.driver);
        for (String uid : told) {
            Driver d = drivers.get(uid);
            if (d != null && d.session != null) d.session.send("04" + o.id);
        }
        Driver d = o.driver == null ? null : drivers.get(o.driver);
        if (d != null) addMsg(d, "order", "订单已取消", "从" + o.source + "到" + o.target + "的订单已被乘客取消", null);
        System.out.println("[order] " + o.id + " cancelled by the passenger; told " + told.size() + " driver(s)");
        return Reply.text(200, "cancelled");
    }

    private Map<String, Object> snapshot() {
        List<Object> ds = new ArrayList<>(), os = new ArrayList<>();
        for (Driver d : drivers.values()) {
            Order run = running(d);
            ds.add(map("uid", d.uid, "phone", d.phone, "plate", d.plate, "name", d.name, "status", d.status, "token", d.token,
                    "online", d.online, "connected", d.session != null, "lat", d.lat, "lng", d.lng, "posTime", d.posTime,
                    "order", run == null ? null : run.id, "settings", d.settings,
                    "acks", d.session == null ? List.of() : new ArrayList<>(d.session.acks)));
        }
        for (Order o : orders.values()) {
            List<Object> navs = new ArrayList<>();
            for (Map<String, Object> n : o.navs) navs.add(map("state", n.get("state"), "cause", n.get("cause")));
            os.add(map("id", o.id, "type", o.type, "state", o.state, "driver", o.driver, "source", o.source,
                    "target", o.target, "pushed", o.pushed, "declined", o.declined, "track", o.track.size(),
                    "amount", o.amount, "city", o.city, "navs", navs, "reported", o.reported, "calc", o.calc,
                    "mileage", o.mileage, "minutes", o.minutes, "trace", o.trace.size()));
        }
        return map("time", System.currentTimeMillis(), "drivers", ds, "orders", os, "logs", logs);
    }

    /** kefu.easemob.com: the robot greeting the chat screen caches. */
    synchronized Reply kefu(Req r) {
        if (!r.path.endsWith("robots/visitor/greetings/app")) return Reply.json(404, map("error", "not found"));
        return Reply.json(200, map("greetingTextType", 0, "greetingText", "您好，请问有什么可以帮您？", "time", System.currentTimeMillis()));
    }

    // ------------------------------------------------------------------ helpers

    // ---- for OldApi, the older screens' calls, which share these drivers, orders and ads (callers hold this lock)

    Map<String, Driver> drivers() {
        return drivers;
    }

    Map<String, Order> orders() {
        return orders;
    }

    List<Map<String, Object>> startAds() {
        return startAds;
    }

    List<Map<String, Object>> appVersions() {
        return appVersions;
    }

    private Driver byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Driver d : drivers.values()) {
            if (token.equals(d.token) && d.tokenExpire > System.currentTimeMillis()) return d;
        }
        return null;
    }

    static Map<String, Object> envelope(int code, int err, String msg, Object data, List<Object> datas) {
        return envelope(code, err, msg, data, datas, System.currentTimeMillis());
    }

    static Map<String, Object> envelope(int code, int err, String msg, Object data, List<Object> datas, long time) {
        return map("time", time, "code", code, "err", err, "msg", msg, "data", data, "datas", datas == null ? List.of() : datas);
    }

    static Reply ok(Object data, List<Object> datas) {
        return Reply.json(200, envelope(OK, 0, "", data, datas));
    }

    static Reply fail(int err, String msg) {
        return Reply.json(200, envelope(FAIL, err, msg, null, null));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}"); // as the app's StringUtils.isPhoneNum
    }

    static String tail(String plate) {
        return plate.substring(Math.max(0, plate.length() - 4));
    }

    static int metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    static double round2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    static float money(double x) {
        return (float) round2(x);
    }

    static String coord(double x) {
        return new java.math.BigDecimal(x).setScale(6, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static Double parse(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static long longOr(String s, long dflt) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static double doubleOr(String s, double dflt) {
        Double d = parse(s);
        return d == null ? dflt : d;
    }
}
