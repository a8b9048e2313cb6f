/*
 * STAND-IN, not the real service: driver registration for the local backend (see Backend.java). Written from
 * the app's callers: activity/DriverJoinRegisterActivity, RegisterInputActivity and its step screens
 * (network/OtherServerAPI, the erpapi host), the older wizard activity/DriverJoinActivity with
 * fragments/DriverJoinStep* (network/DriverJoinAPI, GeneralAPI), bean/DriverJoinRegisterBean, DriverJoinData,
 * OpenCity, UploadImageResult. Registrations and their files live for the life of the process; files are kept
 * on disk under target/standin-files and served back at https://h5.ridehail.example/files/<uri>.
 */
package standin;

import standin.Backend.Part;
import standin.Backend.Reply;
import standin.Backend.Req;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

final class Registration {
    static final String ERP = "erpapi.ridehail.example", API = "api.ridehail.example";
    static final String FILES_URL = Rides.H5 + "/files/";
    /** Upload types of the registration screens: ID card, driving licence, vehicle licence, person with car,
     *  ride-hailing driver and transport certificates, the three insurances, avatar. */
    static final List<String> TYPES = List.of("idca", "idcb", "dca", "dcb", "cca", "ccb", "photo", "ncd", "nct",
            "rins", "bins", "cins", "avatar");
    /** Profile fields that must be filled (the cins* ones are optional), in the order the app sends them. */
    static final List<String> REQUIRED = List.of("id", "avatar", "name", "idno", "city", "dcdate", "idca", "idcb", "dca",
            "dcb", "cbrand", "ctype", "ccolor", "cno", "vin", "vno", "cdate", "cca", "ccb", "photo", "nctno", "nctdate",
            "nctexpire", "nct", "ncdno", "ncddate", "ncdexpire", "ncd", "rins", "rinsno", "rinscomp", "rinsamount",
            "rinsdate", "bins", "binsno", "binscomp", "binsamount", "binsdate");
    static final List<String> OPTIONAL = List.of("cins", "cinsno", "cinscomp", "cinsamount", "cinsdate");
    /** Picture fields of the older wizard's DriverJoinData.CardInfo (its upload part names). */
    static final List<String> CARD = List.of("idcard_a", "idcard_b", "driver_card_a", "driver_card_b", "car_reg_pic",
            "car_pic", "op_cert_pic", "car_card_a", "car_card_b", "c_insurance_pic", "b_insurance_pic");
    private static final Pattern JOIN_DATA = Pattern.compile("data/user/driver/join/([^/]+)\\.json");

    private final Rides rides;
    private final Path dir;
    final List<Map<String, Object>> cities = new ArrayList<>();   // the open cities, of both join paths
    private final Map<String, Joiner> joiners = new LinkedHashMap<>();   // by id
    private int fileSeq;

    /** One driver being registered. */
    static final class Joiner {
        String id, mobile, state = "Draft";   // Draft | Submitted
        long created, submitted;
        final Map<String, String> files = new LinkedHashMap<>();     // type or part name -> uri of the latest upload
        final Map<String, String> profile = new LinkedHashMap<>();   // fields of the last profile submission
        final Map<String, String> driver = new LinkedHashMap<>();    // older wizard: step one
        final Map<String, String> car = new LinkedHashMap<>();       // older wizard: step two
    }

    Registration(Rides rides) {
        this.rides = rides;
        this.dir = Paths.get("target", "standin-files").toAbsolutePath();
        try {
            if (Files.isDirectory(dir)) {
                try (Stream<Path> old = Files.walk(dir)) {
                    old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot prepare " + dir, e);
        }
        openCity("1", "杭州市", "330100");
        openCity("2", "宁波市", "330200");
        openCity("3", "温州市", "330300");
    }

    private void openCity(String id, String name, String code) {
        cities.add(Rides.map("name", name, "id", id, "code", code));
    }

    /** True for the requests this class answers. */
    static boolean serves(Req r) {
        if (r.host.equals(ERP)) return r.path.startsWith("api/psc/common/driver/") || r.path.equals("api/common/base/mobile/captcha");
        return r.host.equals(API) && (r.path.equals("data/citys.json") || r.path.startsWith("user/driver/join/")
                || r.path.startsWith("data/user/driver/join/"));
    }

    Reply api(Req r) {
        if (r.host.equals(ERP)) {
            switch (r.path) {
                case "api/common/base/mobile/captcha": return rides.captcha(r);
                case "api/psc/common/driver/register": return register(r.p("mobile"), r.p("vcode"), r.p("vcid"));
                case "api/psc/common/driver/file/upload": return upload(r);
                case "api/psc/common/driver/profile": return profile(r);
                default: return Reply.json(404, Rides.envelope(404, 0, "stand-in has no endpoint " + r.path, null, null));
            }
        }
        if (r.path.equals("data/citys.json")) return Reply.json(200, cities);
        Matcher m = JOIN_DATA.matcher(r.path);
        if (m.matches()) return joinData(m.group(1));
        switch (r.path) {
            case "user/driver/join/create": return register(r.p("mobile"), r.p("code"), r.p("code_id"));
            case "user/driver/join/profile": return wizardProfile(r);
            case "user/driver/join/car": return wizardCar(r);
            case "user/driver/join/upload": return wizardUpload(r);
            default: return Reply.json(404, Rides.envelope(404, 0, "stand-in has no endpoint " + r.path, null, null));
        }
    }

    // ------------------------------------------------------------------ the registration screens (erpapi)

    /** Checks the SMS code and opens a registration for the phone, or hands back the one it already has. */
    private Reply register(String mobile, String code, String codeId) {
        if (!Rides.isPhone(mobile)) return Rides.fail(9003, "手机号码不合法");
        Rides.Sms s = codeId == null ? null : rides.smsById.get(codeId);
        if (s == null || !s.phone.equals(mobile) || !s.code.equals(code)) return Rides.fail(9004, "验证码错误");
        if (s.used || s.expires < System.currentTimeMillis()) return Rides.fail(9005, "验证码已失效");
        s.used = true;
        return Rides.ok(registerBean(open(mobile, null)), null);
    }

    /** The registration of this phone, opened when it has none: under the given id, else a new one (the id the join screens carry). */
    Joiner open(String mobile, String id) {
        Joiner j = joiners.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElse(null);
        if (j == null) {
            j = new Joiner();
            j.id = id != null ? id : UUID.randomUUID().toString().replace("-", "");
            j.mobile = mobile;
            j.created = System.currentTimeMillis();
            joiners.put(j.id, j);
            System.out.println("[join] " + mobile + " registers as " + j.id);
        }
        return j;
    }

    /** DriverJoinRegisterBean: the last submitted profile, each picture as its uri plus a <name>_url. */
    private Map<String, Object> registerBean(Joiner j) {
        Map<String, Object> bean = Rides.map("id", j.id);
        j.profile.forEach((k, v) -> {
            if (k.equals("id")) return;
            bean.put(k, v);
            if (TYPES.contains(k) && v != null && !v.isEmpty()) bean.put(k + "_url", FILES_URL + v);
        });
        return bean;
    }

    /** Multipart: file part "file", id = registration id, type = one of TYPES. Answers {uri, url}. */
    private Reply upload(Req r) {
        Joiner j = joiners.get(r.p("id"));
        if (j == null) return Rides.fail(9001, "注册信息不存在");
        String type = r.p("type");
        if (!TYPES.contains(type)) return Rides.fail(9000, "文件类型错误");
        Part file = r.files.get("file");
        if (file == null || file.body.length == 0) return Rides.fail(9000, "请选择文件");
        String uri = store(j, type, file);
        if (uri == null) return Rides.fail(9002, "文件不是图片");
        return Rides.ok(Rides.map("uri", uri, "url", FILES_URL + uri), null);
    }

    /** The whole registration form; every picture must name a file uploaded for this registration. */
    private Reply profile(Req r) {
        Joiner j = joiners.get(r.p("id"));
        if (j == null) return Rides.fail(9001, "注册信息不存在");
        for (String k : REQUIRED) {
            if (r.p(k) == null || r.p(k).isEmpty()) return Rides.fail(9000, "缺少参数 " + k);
        }
        boolean cins = r.p("cins") != null && !r.p("cins").isEmpty();
        for (String k : OPTIONAL) {
            if (cins && (r.p(k) == null || r.p(k).isEmpty())) return Rides.fail(9000, "缺少参数 " + k);
        }
        if (cities.stream().noneMatch(c -> c.get("id").equals(r.p("city")))) return Rides.fail(9006, "该城市暂未开通");
        if (r.p("idno").length() != 18) return Rides.fail(9007, "身份证号错误");
        for (String t : TYPES) {
            String uri = r.p(t);
            if (uri != null && !uri.isEmpty() && !j.files.containsValue(uri)) return Rides.fail(9008, "图片未上传: " + t);
        }
        j.profile.clear();
        for (String k : REQUIRED) j.profile.put(k, r.p(k));
        for (String k : OPTIONAL) j.profile.put(k, cins ? r.p(k) : "");
        j.state = "Submitted";
        j.submitted = System.currentTimeMillis();
        System.out.println("[join] " + j.mobile + " submitted the profile of " + r.p("name"));
        return Rides.ok(null, null);
    }

    // ------------------------------------------------------------------ the older wizard (api host)

    private Reply wizardProfile(Req r) {
        Joiner j = joiners.get(r.p("driver_id"));
        if (j == null) return Rides.fail(9001, "注册信息不存在");
        String name = r.p("name"), idcard = r.p("idcard"), city = r.p("city"), date = r.p("date");
        if (empty(name) || empty(idcard) || empty(city) || empty(date)) return Rides.fail(9000, "参数不完整");
        if (idcard.length() != 18) return Rides.fail(9007, "身份证号错误");
        if (cities.stream().noneMatch(c -> c.get("id").equals(city))) return Rides.fail(9006, "该城市暂未开通");
        if (Rides.longOr(date, -1) <= 0) return Rides.fail(9000, "日期错误");
        Part avatar = r.files.get("avatar");
        if (avatar != null && store(j, "avatar", avatar) == null) return Rides.fail(9002, "文件不是图片");
        j.driver.put("name", name);
        j.driver.put("idcard", idcard);
        j.driver.put("city", city);
        j.driver.put("date", date);
        return Rides.ok(null, null);
    }

    private Reply wizardCar(Req r) {
        Joiner j = joiners.get(r.p("driver_id"));
        if (j == null) return Rides.fail(9001, "注册信息不存在");
        for (String k : List.of("brand", "type", "color", "no", "date")) {
            if (empty(r.p(k))) return Rides.fail(9000, "参数不完整");
            j.car.put(k, r.p(k));
        }
        return Rides.ok(null, null);
    }

    /** File parts named as DriverJoinData.CardInfo's fields; at least one. */
    private Reply wizardUpload(Req r) {
        Joiner j = joiners.get(r.p("driver_id"));
        if (j == null) return Rides.fail(9001, "注册信息不存在");
        int n = 0;
        for (Map.Entry<String, Part> e : r.files.entrySet()) {
            if (!CARD.contains(e.getKey())) return Rides.fail(9000, "文件类型错误");
            if (store(j, e.getKey(), e.getValue()) == null) return Rides.fail(9002, "文件不是图片");
            n++;
        }
        return n == 0 ? Rides.fail(9000, "请选择文件") : Rides.ok(null, null);
    }

    /** DriverJoinData: what the wizard's steps sent, dates as epoch ms, pictures as URLs. */
    private Reply joinData(String id) {
        Joiner j = joiners.get(id);
        if (j == null) return Reply.json(404, Rides.envelope(404, 0, "no registration " + id, null, null));
        Map<String, Object> driver = Rides.map("idcard", j.driver.get("idcard"), "avatar", url(j, "avatar"),
                "mobile", j.mobile, "name", j.driver.get("name"), "city", j.driver.get("city"),
                "date", Rides.longOr(j.driver.get("date"), 0));
        Map<String, Object> car = Rides.map("no", j.car.get("no"), "brand", j.car.get("brand"), "type", j.car.get("type"),
                "color", j.car.get("color"), "date", Rides.longOr(j.car.get("date"), 0));
        Map<String, Object> card = new LinkedHashMap<>();
        for (String k : CARD) card.put(k, url(j, k));
        return Reply.json(200, Rides.map("driver", driver, "car", car, "card", card));
    }

    private static String url(Joiner j, String name) {
        String uri = j.files.get(name);
        return uri == null ? "" : FILES_URL + uri;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded picture as <id>/<name>-<n>.<ext>; its uri, or null when it is not a readable image. */
    private String store(Joiner j, String name, Part part) {
        try {
            if (ImageIO.read(new ByteArrayInputStream(part.body)) == null) return null;
        } catch (IOException e) {
            return null;
        }
        String fn = part.filename();
        String ext = fn != null && fn.lastIndexOf('.') > fn.lastIndexOf('/') ? fn.substring(fn.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
        String uri = j.id + "/" + name + "-" + (++fileSeq) + "." + ext;
        try {
            Files.createDirectories(dir.resolve(j.id));
            Files.write(dir.resolve(uri), part.body);
        } catch (IOException e) {
            throw new IllegalStateException("cannot keep " + uri, e);
        }
        j.files.put(name, uri);
        System.out.println("[join] " + j.mobile + " uploaded " + name + " (" + part.body.length + " bytes) as " + uri);
        return uri;
    }

    /** A kept file, for GET https://h5.ridehail.example/files/<uri>. */
    Reply file(String uri) {
        Path p = dir.resolve(uri).normalize();
        if (!p.startsWith(dir) || !Files.isRegularFile(p)) return Reply.text(404, "no file " + uri);
        try {
            String name = p.getFileName().toString();
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
            return new Reply(200, type, Files.readAllBytes(p));
        } catch (IOException e) {
            return Reply.text(500, e.toString());
        }
    }

    // ------------------------------------------------------------------ control (HTTP 127.0.0.1)

    /** control/join?mobile=...: the registration of that phone, with its files and the submitted fields. */
    Reply control(Req r) {
        Joiner j = joiners.values().stream().filter(x -> x.mobile.equals(r.p("mobile"))).findFirst().orElse(null);
        if (j == null) return Reply.text(404, "no registration for " + r.p("mobile"));
        Map<String, Object> files = new LinkedHashMap<>();
        j.files.forEach((k, v) -> files.put(k, FILES_URL + v));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return Reply.json(200, Rides.map("id", j.id, "mobile", j.mobile, "state", j.state,
                "created", f.format(new Date(j.created)), "submitted", j.submitted == 0 ? null : f.format(new Date(j.submitted)),
                "files", files, "profile", j.profile, "driver", j.driver, "car", j.car));
    }
}
