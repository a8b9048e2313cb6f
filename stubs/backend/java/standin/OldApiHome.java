/*
 * STAND-IN, not the real service: the calls of the older driver-home screens (activity/driverhome) on the
 * older hosts, answered as OldApi answers: invitations, the passengers who collect the driver or whom the
 * driver blocked (OldApi's block list), the driver's service (car type, features, in-car things) and the
 * timed rides the driver publishes. Some of these calls name no driver (their form carries only the
 * screen's settings); they are the session's: the driver of the last call that named one with its token.
 * A passenger collects a driver on the passenger's side: GET /control/collect?phone=<passenger>&driver=<uid>;
 * GET /control/home?driver=<uid> shows a driver's state here. Lists are asked for by page (from 0) and size.
 */
package standin;

import standin.Backend.Reply;
import standin.Backend.Req;
import standin.Rides.Driver;
import standin.Rides.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static standin.Rides.map;

final class OldApiHome {
    /** The most service features a driver may choose (the app's own limit). */
    static final int MAX_FEATURES = 5;
    /** The car types by their index, as the app's car type list names them. */
    static final List<String> CAR_TYPES = List.of("经济型", "舒适型", "商务型", "豪华型", "七座车", "新能源车");

    private static OldApiHome instance;

    private final OldApi old;
    private final Rides rides;
    private String session;                                                 // uid of the last driver named
    private final Map<String, Set<String>> collectors = new HashMap<>();    // driver uid -> passenger phones
    private final Map<String, List<String>> invites = new HashMap<>();      // driver uid -> invited phones
    private final Map<String, Map<String, Object>> services = new HashMap<>(); // driver uid -> carType, features, things
    private final Map<String, Map<String, Object>> rideById = new LinkedHashMap<>(); // carId -> ride (with its driver)
    private int rideSeq;

    private OldApiHome(OldApi old, Rides rides) {
        this.old = old;
        this.rides = rides;
    }

    static synchronized OldApiHome of(OldApi old, Rides rides) {
        if (instance == null || instance.old != old) instance = new OldApiHome(old, rides);
        return instance;
    }

    /** A call of the driver-home screens, or null for a call OldApi answers (callers hold the rides lock). */
    Reply serve(String call, Req r) {
        Driver d = driver(r);
        switch (call) {
            case "kqDefriendInfoController.do?sendFriend":
            case "kqCarInfoController.do?getFriendForDriver":
            case "kqCollectInfoController.do?getCollectMeForDriver":
            case "kqDefriendInfoController.do?getDefriendUserList":
            case "kqCarInfoController.do?settingCarType":
            case "kqCarInfoController.do?settingFeature":
            case "kqCarInfoController.do?settingCarThings":
            case "kqCarInfoController.do?launchTimeCar":
            case "kqCarInfoController.do?getMyLaunchTimeCarInfo":
            case "kqCarInfoController.do?delMyLaunchTimeCarInfo":
                break;
            default:
                return null;
        }
        if (d == null) return OldApi.fail("登录已过期，请重新登录");
        switch (call) {
            case "kqDefriendInfoController.do?sendFriend": return invite(d, r);
            case "kqCarInfoController.do?getFriendForDriver":
                return OldApi.ok(map("collectMeCount", collectors.getOrDefault(d.uid, Set.of()).size(),
                        "blockedCount", old.blocked.getOrDefault(d.uid, Set.of()).size()));
            case "kqCollectInfoController.do?getCollectMeForDriver": return OldApi.ok(passengers(d, collectors.get(d.uid), r));
            case "kqDefriendInfoController.do?getDefriendUserList": return OldApi.ok(passengers(d, old.blocked.get(d.uid), r));
            case "kqCarInfoController.do?settingCarType": {
                int type = Rides.intOr(r.p("carType"), -1);
                if (type < 0) return OldApi.fail("车型非法");
                return setService(d, "carType", type);
            }
            case "kqCarInfoController.do?settingFeature": {
                List<String> features = names(r.p("features"));
                if (features.size() > MAX_FEATURES) return OldApi.fail("最多可以选择" + MAX_FEATURES + "个");
                return setService(d, "features", features);
            }
            case "kqCarInfoController.do?settingCarThings": return setService(d, "things", names(r.p("things")));
            case "kqCarInfoController.do?launchTimeCar": return publish(d, r);
            case "kqCarInfoController.do?getMyLaunchTimeCarInfo": return OldApi.ok(page(rides(d), r));
            default: return delete(d, r);
        }
    }

    /** The driver the call names (and so the session's from now on), else the session's driver. */
    private Driver driver(Req r) {
        String uid = r.p("userId");
        if (uid == null) return session == null ? null : rides.drivers().get(session);
        Driver d = rides.drivers().get(uid);
        if (d == null || !d.token.equals(r.p("token"))) return null;
        session = d.uid;
        return d;
    }

    // ------------------------------------------------------------------ invitations and passengers

    private Reply invite(Driver d, Req r) {
        String phone = r.p("phone");
        if (!Rides.isPhone(phone)) return OldApi.fail("手机号码非法");
        for (Driver x : rides.drivers().values()) {
            if (x.phone.equals(phone)) return OldApi.fail("该手机号已注册");
        }
        List<String> mine = invites.computeIfAbsent(d.uid, k -> new ArrayList<>());
        if (!mine.contains(phone)) mine.add(phone);
        System.out.println("[old] " + d.phone + " invited " + phone);
        return OldApi.ok(null);
    }

    /** One page of passengers (their phones, in order), as ResponseParser reads them: {id, name, phone, headerUrl, blocked}. */
    private List<Object> passengers(Driver d, Set<String> phones, Req r) {
        List<Object> all = new ArrayList<>();
        Set<String> blocked = old.blocked.getOrDefault(d.uid, Set.of());
        for (String phone : new TreeSet<>(phones == null ? Set.<String>of() : phones)) {
            String name = "乘客" + phone.substring(Math.max(0, phone.length() - 4));
            for (Order o : rides.orders().values()) if (o.mobile.equals(phone)) name = o.passenger;
            all.add(map("id", phone, "name", name, "phone", phone, "headerUrl", Rides.H5 + "/img/avatar/p" + phone + ".png",
                    "blocked", blocked.contains(phone)));
        }
        return page(all, r);
    }

    // ------------------------------------------------------------------ the driver's service

    private Reply setService(Driver d, String key, Object value) {
        services.computeIfAbsent(d.uid, k -> new LinkedHashMap<>()).put(key, value);
        System.out.println("[old] " + d.phone + " " + key + " = " + value);
        return OldApi.ok(null);
    }

    /** The driver's service as the driver info names it: carModel, serviceFeature and carItems, as text. */
    @SuppressWarnings("unchecked")
    Map<String, Object> profile(String uid) {
        Map<String, Object> s = services.getOrDefault(uid, Map.of());
        int type = (Integer) s.getOrDefault("carType", -1);
        return map("carModel", type >= 0 && type < CAR_TYPES.size() ? CAR_TYPES.get(type) : "",
                "serviceFeature", String.join(",", (List<String>) s.getOrDefault("features", List.of())),
                "carItems", String.join(",", (List<String>) s.getOrDefault("things", List.of())));
    }

    private static List<String> names(String joined) {
        List<String> names = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split(",")) if (!s.trim().isEmpty()) names.add(s.trim());
        }
        return names;
    }

    // ------------------------------------------------------------------ timed rides

    private Reply publish(Driver d, Req r) {
        for (String field : List.of("date", "time", "from", "end", "passLine")) {
            if (r.p(field) == null || r.p(field).trim().isEmpty()) return OldApi.fail("定时用车信息不完整");
        }
        if (!r.p("date").matches("\\d{4}-\\d{2}-\\d{2}") || !r.p("time").matches("\\d{2}:\\d{2}")) return OldApi.fail("时间非法");
        int price = Rides.intOr(r.p("price"), -1);
        if (price < 0) return OldApi.fail("价格非法");
        String carId = "T" + (++rideSeq);
        rideById.put(carId, map("carId", carId, "driver", d.uid, "date", r.p("date"), "time", r.p("time"), "from", r.p("from"),
                "end", r.p("end"), "passLine", r.p("passLine"), "price", price, "comment", r.p("comment") == null ? "" : r.p("comment")));
        System.out.println("[old] " + d.phone + " published timed ride " + carId + " " + r.p("from") + " -> " + r.p("end"));
        return OldApi.ok(map("carId", carId));
    }

    /** The driver's timed rides, the latest published first. */
    private List<Object> rides(Driver d) {
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> ride : rideById.values()) if (d.uid.equals(ride.get("driver"))) mine.add(0, ride);
        return mine;
    }

    private Reply delete(Driver d, Req r) {
        Map<String, Object> ride = rideById.get(String.valueOf(r.p("carId")));
        if (ride == null || !d.uid.equals(ride.get("driver"))) return OldApi.fail("记录不存在");
        rideById.remove(String.valueOf(r.p("carId")));
        System.out.println("[old] " + d.phone + " deleted timed ride " + r.p("carId"));
        return OldApi.ok(null);
    }

    private static List<Object> page(List<Object> all, Req r) {
        int page = Math.max(0, Rides.intOr(r.p("page"), 0)), size = Math.max(1, Rides.intOr(r.p("size"), 10));
        int from = (int) Math.min((long) page * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ------------------------------------------------------------------ passenger side and test controls

    Reply control(Req r) {
        Driver d = rides.drivers().get(String.valueOf(r.p("driver")));
        if (d == null) return Reply.text(404, "no driver " + r.p("driver"));
        if (r.path.equals("control/collect")) {
            if (!Rides.isPhone(r.p("phone"))) return Reply.text(400, "need phone (11 digits) and driver");
            collectors.computeIfAbsent(d.uid, k -> new LinkedHashSet<>()).add(r.p("phone"));
            return Reply.text(200, "collected");
        }
        return Reply.json(200, map("invites", invites.getOrDefault(d.uid, List.of()),
                "collectors", new ArrayList<>(collectors.getOrDefault(d.uid, Set.of())),
                "blocked", new ArrayList<>(old.blocked.getOrDefault(d.uid, Set.of())),
                "service", services.getOrDefault(d.uid, Map.of()), "rides", rides(d)));
    }
}
