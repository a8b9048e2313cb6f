/*
 * STAND-IN, not the real service: the trip's records on the local backend (see Rides.java, which holds the
 * orders). driver/order/upload keeps the trace file the app writes when a trip is billed
 * (service/UpLoadOrderTraceService: part "id" and the file, a JSON array of bean/LatLngAndTime), on disk
 * under target/standin-files/trace/<order id>.json and its points in the order; order/track answers the
 * order's track as the socket reports laid it down, from a time on (bean/LatLngAndTime list).
 */
package standin;

import standin.Backend.Part;
import standin.Backend.Reply;
import standin.Backend.Req;
import standin.Rides.Driver;
import standin.Rides.Order;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Trips {

    static final Path DIR = Paths.get("target", "standin-files", "trace").toAbsolutePath();
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

    private Trips() {
    }

    /** driver/order/upload: the order's trace file; answers the order id (the app then deletes its copy). */
    static Reply upload(Order o, Driver d, Req r) {
        if (o == null || !d.uid.equals(o.driver)) return Rides.fail(9001, "订单不存在");
        Part file = r.files.get("file");
        if (file == null) return Rides.fail(9000, "缺少轨迹文件");
        String json = new String(file.body, StandardCharsets.UTF_8).trim();
        if (!json.startsWith("[")) return Rides.fail(9002, "轨迹文件格式错误");
        List<double[]> points = new ArrayList<>();
        Matcher m = OBJECT.matcher(json);
        while (m.find()) {
            Double lat = number(m.group(), "lat"), lng = number(m.group(), "lng"), time = number(m.group(), "time");
            if (lat != null && lng != null) points.add(new double[]{lat, lng, time == null ? 0 : time});
        }
        try {
            Files.createDirectories(DIR);
            Files.write(DIR.resolve(o.id + ".json"), file.body);
        } catch (IOException e) {
            return Rides.fail(9000, "保存失败");
        }
        o.trace.clear();
        o.trace.addAll(points);
        System.out.println("[trace] " + o.id + ": " + points.size() + " points from " + d.phone);
        return Rides.ok(Rides.map("id", o.id), null);
    }

    /** order/track: id, time (ms; points from then on). */
    static Reply track(Order o, Driver d, Req r) {
        if (o == null || !d.uid.equals(o.driver)) return Rides.fail(9001, "订单不存在");
        long from = Rides.longOr(r.p("time"), 0);
        List<Object> points = new ArrayList<>();
        for (double[] p : o.track) if (p[2] >= from) points.add(Rides.point(p));
        return Rides.ok(null, points);
    }

    /** A number field of one flat JSON object, or null. */
    private static Double number(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?[0-9.Ee+-]+)").matcher(object);
        return m.find() ? Rides.parse(m.group(1)) : null;
    }
}
