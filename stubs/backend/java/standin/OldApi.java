/*
 * STAND-IN, not the real service: the calls of the app's older screens (activity/SuperActivity and its
 * subclasses, com.lyuzhuo HttpRequest): form POSTs to http(s)://<older host>/jeecg/<controller>.do?<method>.
 * Answers are what the app's protocol/ResponseParser reads: {"success", "message", "data"}. Drivers, SMS
 * codes, orders and ads are Rides' own (a driver is its uid, signed in with the token of the newer API;
 * a driver who never signed in there has the empty token); blocked passengers are kept here.
 */
package standin;

import standin.Backend.Reply;
import standin.Backend.Req;
import standin.Rides.Driver;
import standin.Rides.Order;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Rides.map;

final class OldApi {
    static final Set<String> HOSTS = Set.of("app.cabservice.example", "app.driverservice.example",
            "app.driver-service.example", "app.driver-platform.example", "app.driverplatform.example",
            "app.carservice.example", "app.service.example", "api.ride-service.example");
    static final String CANCELLED = "用户已取消用车";

    private static OldApi instance;

    private final Rides rides;
    final Map<String, Set<String>> blocked = new HashMap<>(); // driver uid -> passenger ids (phones)

    private OldApi(Rides rides) {
        this.rides = rides;
    }

    static synchronized OldApi of(Rides rides) {
        if (instance == null || instance.rides != rides) instance = new OldApi(rides);
        return instance;
    }

    /** One call: the controller and the method (the query's only name) pick the answer. */
    Reply serve(Req r) {
        String method = r.query.isEmpty() ? "" : r.query.keySet().iterator().next();
        String call = r.path.substring("jeecg/".length()) + "?" + method;
        synchronized (rides) {
            if (OldApiMyself.serves(call)) return OldApiMyself.of(rides).serve(call, r);
            switch (call) {
                case "kqUseInfoController.do?sendCode": return sendCode(r);
                case "kqUseInfoController.do?driverRegedit": return register(r);
                case "kqActivityInfoController.do?getBannerInfo": return banner();
                case "kqActivityInfoController.do?getActivityInfo": return activity(r);
                default: break;
            }
            Reply home = OldApiHome.of(this, rides).serve(call, r); if (home != null) return home;
            Driver d = rides.drivers().get(String.valueOf(r.p("userId")));
            if (d == null || !d.token.equals(r.p("token"))) return fail("登录已过期，请重新登录");
            switch (call) {
                case "kqDriverInfoController.do?getDriverInfo": return ok(driverInfo(d));
                case "kqOrderInfoController.do?getBookingOrderDetailForDriver": return detail(d, r);
                case "kqOrderInfoController.do?acceptOrderForDriver": return accept(d, r);
                case "kqOrderInfoController.do?refuseOrderForDriver": return refuse(d, r);
                case "kqOrderInfoController.do?updateOrderForDriver": return update(d, r);
                case "kqOrderInfoController.do?applyChangeOrder": return reassign(d, r);
                case "kqOrderInfoController.do?submitOrderForDriver": return submit(d, r);
                case "kqUseInfoController.do?getUserDetailForDriver": return passenger(d, r);
                case "kqDefriendInfoController.do?defriendUserInfo": return block(d, r, true);
                case "kqDefriendInfoController.do?delDefriendUser": return block(d, r, false);
                default: return Reply.json(404, map("success", false, "message", "stand-in has no " + r.host + "/" + r.path + "?" + method));
            }
        }
    }

    // ------------------------------------------------------------------ answers

    static Reply ok(Object data) {
        return Reply.json(200, map("success", true, "message", "", "data", data));
    }

    static Reply fail(String message) {
        return Reply.json(200, map("success", false, "message", message, "data", null));
    }

    // ------------------------------------------------------------------ registration (phone + SMS code)

    /** The code is issued and kept as the newer API's captcha does (GET /control/sms?phone= shows it). */
    private Reply sendCode(Req r) {
        String phone = r.p("phone");
        Req captcha = new Req("POST", "api.ridehail.example", "base/mobile/captcha", "", Map.of(),
                Map.of("mobile", phone == null ? "" : phone, "type", "Register"));
        Reply reply = rides.api(captcha);
        String body = new String(reply.body, StandardCharsets.UTF_8);
        return body.contains("\"code\":100") ? ok(null) : fail("手机号码非法");
    }

    private Reply register(Req r) {
        String phone = r.p("phone"), code = r.p("code");
        Req sms = new Req("GET", "127.0.0.1", "control/sms", "", Map.of("phone", String.valueOf(phone)), Map.of());
        Reply sent = rides.control(sms);
        if (sent.status != 200 || code == null || !code.equals(new String(sent.body, StandardCharsets.UTF_8))) {
            return fail("验证码错误");
        }
        for (Driver x : rides.drivers().values()) {
            if (x.phone.equals(phone)) return fail("该手机号已注册");
        }
        Driver d = rides.addDriver(phone, "", "司机" + phone.substring(phone.length() - 4), "Incomplete");
        rides.registration.open(phone, d.uid);   // the join wizard fills in this driver's registration
        System.out.println("[old] registered " + phone + " as " + d.uid);
        return ok(map("driverNo", d.uid, "citys", rides.registration.cities));
    }

    // ------------------------------------------------------------------ the driver, banner, pages

    /** The driver, with the service kept by the driver home screens and the order-taking settings kept with the account. */
    private Map<String, Object> driverInfo(Driver d) {
        Map<String, Object> info = map("id", d.uid, "phone", d.phone, "driverName", d.name, "headerUrl", Rides.H5 + "/img/avatar/" + d.uid + ".png",
                "memberNo", Wallet.memberNo(d.phone), "userNo", d.no, "onlineStatus", d.online ? 1 : 0);
        info.putAll(OldApiHome.of(this, rides).profile(d.uid));
        info.put("receiveOrderSettings", OldApiMyself.of(rides).account(d).settings);
        return info;
    }

    /** The start screen's banner is the start ad of the newer screens. */
    private Reply banner() {
        if (rides.startAds().isEmpty()) return fail("暂无活动");
        Map<String, Object> ad = rides.startAds().get(0);
        Object action = ad.get("action");
        return ok(map("imageUrl", ad.get("image"), "linkUrl", action instanceof Map<?, ?> a ? a.get("value") : ""));
    }

    private Reply activity(Req r) {
        String id = r.p("activityId");
        if (id == null || id.isEmpty()) return fail("活动不存在");
        return ok(map("url", Rides.H5 + "/h5pages/activity/" + id + "/index.html"));
    }

    // ------------------------------------------------------------------ orders

    /** Old status of a Rides order state: 0 offered ... 4 passenger on board, 5 ended, 6 billed, -1 cancelled. */
    static int status(Order o) {
        if (o.state.endsWith("Cancel")) return -1;
        return switch (o.state) {
            case "Accept" -> 1;
            case "Go" -> 2;
            case "OK" -> 3;
            case "Start" -> 4;
            case "End" -> 5;
            case "Finish" -> 6;
            default -> 0;
        };
    }

    Map<String, Object> order(Order o) {
        int service = o.type.equals("06") ? 1 : 0;
        long when = o.preTime > 0 ? o.preTime : o.createTime;
        return map("id", o.id, "orderNo", o.no, "orderTime", String.format("%tF %<tR", when), "serviceType", service,
                "type", service, "fareKey", 0, "status", status(o),
                "price", Math.round(o.state.equals("Finish") ? o.amount : o.estimated),   // billed, else the estimate
                "from", map("name", o.source, "lat", o.sLat, "lng", o.sLng),
                "to", map("name", o.target, "lat", o.tLat, "lng", o.tLng),
                "passenger", map("id", o.mobile, "name", o.passenger, "phone", o.mobile,
                        "headerUrl", Rides.H5 + "/img/avatar/p" + o.mobile + ".png"));
    }

    private Reply detail(Driver d, Req r) {
        Order o = rides.orders().get(r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if (o.driver != null && !o.driver.equals(d.uid)) return fail("订单已被其他司机接单");
        return ok(order(o));
    }

    private Reply accept(Driver d, Req r) {
        Order o = rides.orders().get(r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if (o.state.endsWith("Cancel")) return fail(CANCELLED);
        if (d.uid.equals(o.driver) && o.state.equals("Accept")) return ok(null);
        if (!o.state.equals("Create") || (o.target07 != null && !o.target07.equals(d.uid))) return fail("订单已被其他司机接单");
        o.driver = d.uid;
        o.state = "Accept";
        o.acceptTime = System.currentTimeMillis();
        System.out.println("[old] " + o.id + " accepted by " + d.phone);
        return ok(null);
    }

    private Reply refuse(Driver d, Req r) {
        Order o = rides.orders().get(r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if (o.state.equals("Create")) o.declined.put(d.uid, "Reject");
        return ok(null);
    }

    /** status 2 on the way (Go), 3 arrived (OK), 4 passenger on board (Start), each from the step before. */
    private Reply update(Driver d, Req r) {
        Order o = rides.orders().get(r.p("orderId"));
        if (o == null || !d.uid.equals(o.driver)) return fail("订单不存在");
        if (o.state.endsWith("Cancel")) return fail(CANCELLED);
        String status = String.valueOf(r.p("status"));
        String from = Map.of("2", "Accept", "3", "Go", "4", "OK").get(status);
        String to = Map.of("2", "Go", "3", "OK", "4", "Start").get(status);
        if (from == null) return fail("未知状态 " + status);
        if (o.state.equals(to)) return ok(null);
        if (!o.state.equals(from)) return fail("订单状态为 " + o.state + "，不能改为 " + status);
        o.state = to;
        long now = System.currentTimeMillis();
        if (to.equals("OK")) o.arriveTime = now;
        if (to.equals("Start")) o.startTime = now;
        System.out.println("[old] " + o.id + " " + o.state);
        return ok(null);
    }

    /** The driver gives the order back before the trip starts; it is offered to other drivers again. */
    private Reply reassign(Driver d, Req r) {
        Order o = rides.orders().get(r.p("orderId"));
        if (o == null || !d.uid.equals(o.driver)) return fail("订单不存在");
        if (o.state.endsWith("Cancel")) return fail(CANCELLED);
        if (!List.of("Accept", "Go", "OK").contains(o.state)) return fail("订单已开始服务，无法改派");
        o.driver = null;
        o.state = "Create";
        o.acceptTime = 0;
        o.arriveTime = 0;
        o.declined.put(d.uid, "Reject");
        System.out.println("[old] " + o.id + " given back by " + d.phone);
        return ok(null);
    }

    /** The driver's bill ends the trip: its total, metered figures and fee rows become the order's money. */
    private Reply submit(Driver d, Req r) {
        Order o = rides.orders().get(r.p("orderId"));
        if (o == null || !d.uid.equals(o.driver)) return fail("订单不存在");
        if (o.state.endsWith("Cancel")) return fail(CANCELLED);
        if (!o.state.equals("Start")) return fail("订单不在服务中");
        int total = Rides.intOr(r.p("totalFee"), -1);
        if (total < 0) return fail("金额非法");
        List<Object> bills = new ArrayList<>();
        bills.add(map("name", "起步费", "desc", "", "amount", (float) Rides.intOr(r.p("startFee"), 0)));
        bills.add(map("name", "超时长费", "desc", r.p("minutes") + "分钟", "amount", (float) Rides.intOr(r.p("overTimeFee"), 0)));
        bills.add(map("name", "超公里费", "desc", r.p("mileage") + "公里", "amount", (float) Rides.intOr(r.p("overDistanceFee"), 0)));
        String fees = r.p("feeItems") == null ? "" : r.p("feeItems");
        for (String item : fees.split(";")) {
            int colon = item.lastIndexOf(':');
            if (colon > 0) bills.add(map("name", item.substring(0, colon), "desc", "", "amount", (float) Rides.intOr(item.substring(colon + 1), 0)));
        }
        o.endTime = System.currentTimeMillis();
        o.mileage = Rides.intOr(r.p("mileage"), 0);
        o.minutes = Rides.intOr(r.p("minutes"), 0);
        o.amount = total;
        o.inAmount = (float) Rides.round2(total * (1 - Rides.PLATFORM_RATE));
        o.money = map("id", o.id, "amount", (float) total, "in_amount", o.inAmount, "time", String.valueOf(o.minutes),
                "dis", o.mileage, "remark", r.p("remark"), "bills", bills);
        o.state = "Finish";
        System.out.println("[old] " + o.id + " billed " + total);
        return ok(null);
    }

    // ------------------------------------------------------------------ passengers

    private Reply passenger(Driver d, Req r) {
        String id = String.valueOf(r.p("passengerId"));
        Order last = null;
        for (Order o : rides.orders().values()) if (o.mobile.equals(id)) last = o;
        if (last == null) return fail("乘客不存在");
        return ok(map("photo", Rides.H5 + "/img/avatar/p" + id + ".png", "name", last.passenger, "phone", id,
                "prefer", null, "industry", null, "career", null,
                "blocked", blocked.getOrDefault(d.uid, Set.of()).contains(id)));
    }

    private Reply block(Driver d, Req r, boolean block) {
        String id = r.p("passengerId");
        if (id == null || id.isEmpty()) return fail("乘客不存在");
        Set<String> mine = blocked.computeIfAbsent(d.uid, k -> new HashSet<>());
        if (block) mine.add(id);
        else mine.remove(id);
        System.out.println("[old] " + d.phone + (block ? " blocked " : " unblocked ") + id);
        return ok(null);
    }
}
