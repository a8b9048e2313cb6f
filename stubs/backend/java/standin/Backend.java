/*
 * STAND-IN, not the real service: a local backend for the driver app's tests and start command,
 * written from the app's own callers (network/*.java, bean/*.java, SocketService,
 * SocketActionAndOrderManager). JDK only. All answers are computed from the state in Rides.java.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in backend process: HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80, the order socket (TCP lines)
 * on 127.0.0.1:9527.
 *
 * <pre>java -cp CLASSES standin.Backend server.p12 STOREPASS [--until-parent-exits|--until-stdin-eof]</pre>
 *
 * Prints a line starting "stand-in up" once all three listen. Requests to the api/erpapi hosts must be
 * signed as the app's HttpClientAndFactory.MyInterceptor signs them (checked here, 401/105 otherwise) and
 * every reply to them carries a Sign header. Passenger-side control paths: http://127.0.0.1/control/...
 */
public final class Backend {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final Set<String> SIGNED_HOSTS = Set.of("api.ridehail.example", "erpapi.ridehail.example");
    static final Set<String> PAGE_HOSTS = Set.of("h5.ridehail.example", "api.ride-service.example", "app.driver-service.example");
    /** The API's name in the pages' base URL (HtmlActivity.getBaseUrl): the same API as api.ridehail.example. */
    static final String PAGES_API = "api.rideservice.example";

    final Rides rides;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });

    Backend(Rides rides) {
        this.rides = rides;
    }

    // ------------------------------------------------------------------ start

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: standin.Backend <server.p12> <storepass> [--until-parent-exits|--until-stdin-eof]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend(new Rides());
        b.start(Paths.get(args[0]), args[1].toCharArray());
        b.rides.printSeed();
        System.out.println("stand-in up: https 127.0.0.1:443, http 127.0.0.1:80, tcp 127.0.0.1:" + Rides.TCP_PORT);
        System.out.flush();
        String until = args.length > 2 ? args[2] : "";
        if (until.equals("--until-stdin-eof")) {
            while (System.in.read() >= 0) {
                // parent still there
            }
            System.exit(0);
        } else if (until.equals("--until-parent-exits")) {
            ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
            System.out.println("stand-in exits with its parent " + (parent == null ? "(none)" : parent.pid()));
            if (parent != null) parent.onExit().join();
            System.exit(0);
        }
        Thread.currentThread().join();
    }

    void start(Path keystore, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = retryBind(() -> HttpsServer.create(new InetSocketAddress(LOOPBACK, 443), 50));
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(ex, true));
        https.setExecutor(pool);
        HttpServer http = retryBind(() -> HttpServer.create(new InetSocketAddress(LOOPBACK, 80), 50));
        http.createContext("/", ex -> serve(ex, false));
        http.setExecutor(pool);
        ServerSocket tcp = retryBind(() -> {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            try {
                ss.bind(new InetSocketAddress(LOOPBACK, Rides.TCP_PORT));
            } catch (IOException e) {
                ss.close();
                throw e;
            }
            return ss;
        });
        https.start();
        http.start();
        pool.execute(() -> acceptLoop(tcp));
    }

    interface Binder<T> {
        T bind() throws IOException;
    }

    /** A stand-in of the previous run may still hold the ports for a second or two. */
    static <T> T retryBind(Binder<T> b) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                return b.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP(S)

    /** One parsed request: path without the leading '/', query and form fields decoded. */
    static final class Req {
        final String method, host, path, token;
        final Map<String, String> query, form;
        final Map<String, Part> files = new LinkedHashMap<>(); // multipart file parts by name

        Req(String method, String host, String path, String token, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.token = token;
            this.query = query;
            this.form = form;
        }

        /** Form field first, then query parameter; null if neither. */
        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                    + esc(title) + "</h1>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange ex, boolean secure) {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
            if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
            if (host.equals(PAGES_API)) host = "api.ridehail.example";
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
            Map<String, String> query = decodePairs(uri.getRawQuery());
            Map<String, String> form = formFields(contentType, body);
            String token = ex.getRequestHeaders().getFirst("Token");
            Req req = new Req(ex.getRequestMethod(), host, path, token == null ? "" : token, query, form);
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                for (Part p : multipart(contentType, body)) if (p.filename() != null) req.files.put(p.param("name"), p);
            }

            Reply reply;
            if (secure && SIGNED_HOSTS.contains(host)) {
                reply = signed(ex, req, contentType, body);
            } else if (path.startsWith("jeecg/") && OldApi.HOSTS.contains(host)) {
                reply = OldApi.of(rides).serve(req);
            } else if (secure && PAGE_HOSTS.contains(host)) {
                reply = page(req);
            } else if (secure && host.equals("kefu.easemob.com")) {
                reply = rides.kefu(req);
            } else if (!secure && (host.equals("127.0.0.1") || host.equals("localhost")) && path.startsWith("control/")) {
                reply = rides.control(req);
            } else {
                reply = Reply.json(404, Rides.envelope(404, 0, "not served by the stand-in: " + host + "/" + path, null, null));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Checks Sign and PSign as the app's native library computes them, answers 401/105 when they are
     * wrong, and signs every reply: Sign = MD5(requestSign + requestTime + requestToken + body + requestNonce).
     */
    private Reply signed(HttpExchange ex, Req req, String contentType, byte[] body) {
        var h = ex.getRequestHeaders();
        String token = hdr(h.getFirst("Token")), area = hdr(h.getFirst("Area")), nonce = hdr(h.getFirst("Nonce")),
                time = hdr(h.getFirst("Time")), client = hdr(h.getFirst("Client")), device = hdr(h.getFirst("DeviceID")),
                version = hdr(h.getFirst("Version")), sign = hdr(h.getFirst("Sign")), psign = hdr(h.getFirst("PSign"));
        String params = signParams(contentType, body);
        Reply reply;
        // a page signs its calls through the bridge (HtmlActivity.getSignInfo): no parameters, no PSign
        boolean page = psign.isEmpty() && md5(token + area + nonce + time + client + "android_driver" + "20071" + "sign" + "0").equals(sign);
        if (params == null || !page && !isSigned(params, token, area, nonce, time, client, device, version, sign, psign)) {
            System.out.println("[sign] rejected " + req.method + " " + req.host + "/" + req.path + " params=" + params);
            reply = Reply.json(401, Rides.envelope(105, 0, "签名错误", null, null));
        } else {
            reply = rides.api(req);
        }
        String text = new String(reply.body, StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Sign", md5(sign + time + token + text + nonce));
        return reply;
    }

    static boolean isSigned(String params, String token, String area, String nonce, String time, String client,
                            String device, String version, String sign, String psign) {
        String base = params + token + area + nonce + time + client + device + version;
        String want = md5(base + "sign" + "0");
        return want.equals(sign) && md5(base + want + "1").equals(psign);
    }

    private static String hdr(String v) {
        return v == null ? "" : v;
    }

    /**
     * The client's parameter string: form fields as sent (encoded names and values), or multipart parts
     * whose Content-Type is exactly "application/json; charset=UTF-8" (key from Content-Disposition),
     * sorted by key, each "k=v&", then URL-decoded. No parameters: "EmptyParam&". Null when undecodable.
     */
    static String signParams(String contentType, byte[] body) {
        TreeMap<String, String> sorted = new TreeMap<>();
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                sorted.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        } else if (ct.startsWith("multipart/")) {
            for (Part part : multipart(contentType, body)) {
                if ("application/json; charset=UTF-8".equals(part.headers.get("content-type"))) {
                    String key = part.headers.getOrDefault("content-disposition", "\"\"");
                    key = key.substring(key.indexOf('"') + 1, key.length() - 1);
                    sorted.put(key, new String(part.body, StandardCharsets.UTF_8));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        if (sorted.isEmpty()) sb.append("EmptyParam&");
        try {
            return URLDecoder.decode(sb.toString(), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Decoded form fields (url-encoded body or the non-file parts of a multipart body). */
    static Map<String, String> formFields(String contentType, byte[] body) {
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) return decodePairs(new String(body, StandardCharsets.UTF_8));
        Map<String, String> m = new LinkedHashMap<>();
        if (ct.startsWith("multipart/")) {
            for (Part part : multipart(contentType, body)) {
                String cd = part.headers.getOrDefault("content-disposition", "");
                if (cd.contains("filename=")) continue;
                int n = cd.indexOf("name=\"");
                if (n < 0) continue;
                String name = cd.substring(n + 6, cd.indexOf('"', n + 6));
                String v = new String(part.body, StandardCharsets.UTF_8);
                // String parts go through a Gson converter, so they may arrive JSON-quoted
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                m.put(name, v);
            }
        }
        return m;
    }

    static Map<String, String> decodePairs(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
                // a malformed pair is left out
            }
        }
        return m;
    }

    static final class Part {
        final Map<String, String> headers = new LinkedHashMap<>(); // lower-case names
        byte[] body;

        /** A quoted parameter of Content-Disposition (name, filename), or null. */
        String param(String key) {
            for (String s : headers.getOrDefault("content-disposition", "").split(";")) {
                s = s.trim();
                if (s.startsWith(key + "=\"") && s.endsWith("\"")) return s.substring(key.length() + 2, s.length() - 1);
            }
            return null;
        }

        String filename() {
            return param("filename");
        }
    }

    /** Minimal multipart/form-data parser (RFC 7578 framing as OkHttp writes it). */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            start = all.indexOf("\r\n", start) + 2;
            int next = all.indexOf("\r\n" + delim, start);
            if (start < 2 || next < 0) break;
            int sep = all.indexOf("\r\n\r\n", start);
            if (sep < 0 || sep > next) break;
            Part part = new Part();
            for (String line : all.substring(start, sep).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) part.headers.put(line.substring(0, c).trim().toLowerCase(),
                        new String(line.substring(c + 1).trim().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            part.body = all.substring(sep + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    /** Small HTML pages for every page URL the app is given, and run-time PNG images under /img/ (QR codes under /img/qr/). */
    private Reply page(Req req) {
        Reply own = rides.accounts.page(req);
        if (own != null) return own;
        if (req.path.startsWith("files/")) return rides.registration.file(req.path.substring(6));
        if (req.path.startsWith("img/qr/") && req.path.endsWith(".png")) {   // a driver's QR code: the link that names the driver
            return new Reply(200, "image/png", Accounts.Qr.png(Rides.H5 + "/driver/" + req.path.substring(7, req.path.length() - 4)));
        }
        if (req.path.startsWith("img/") && req.path.endsWith(".png")) {
            return new Reply(200, "image/png", Images.png(req.path));
        }
        if (req.path.startsWith("download/")) {
            return Reply.text(404, "no package is published at " + req.path);
        }
        StringBuilder sb = new StringBuilder("<p>Stand-in page <code>" + esc(req.host + "/" + req.path) + "</code></p><ul>");
        req.query.forEach((k, v) -> sb.append("<li>").append(esc(k)).append(" = ").append(esc(v)).append("</li>"));
        sb.append("</ul>");
        String[] seg = req.path.split("/");
        String title = seg.length == 0 || req.path.isEmpty() ? req.host : seg[seg.length - 1].equals("index.html") && seg.length > 1
                ? seg[seg.length - 2] : seg[seg.length - 1];
        return Reply.html(title, sb.toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ TCP

    private void acceptLoop(ServerSocket tcp) {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                pool.execute(() -> session(s));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void session(Socket s) {
        Rides.Session session = new Rides.Session(s);
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            s.setTcpNoDelay(true);
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) rides.tcpLine(session, line);
                if (session.closed) break;
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            rides.tcpClosed(session);
        }
    }

    // ------------------------------------------------------------------ helpers

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON writer for Map / Collection / String / Number / Boolean / null. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof String s) {
                quote(sb, s);
            } else if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue(); // a float is printed with its own shortest digits
                String digits = o instanceof Float f ? Float.toString(f) : Double.toString(d);
                sb.append(Double.isFinite(d) ? new BigDecimal(digits).stripTrailingZeros().toPlainString() : "0");
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else if (o instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof Collection<?> c) {
                sb.append('[');
                boolean first = true;
                for (Object x : c) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, x);
                }
                sb.append(']');
            } else {
                quote(sb, o.toString());
            }
        }

        static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                    }
                }
            }
            sb.append('"');
        }
    }

    /** PNG images drawn at run time (identicon-like blocks from the path's MD5), cached per path. */
    static final class Images {
        private static final Map<String, byte[]> cache = new java.util.concurrent.ConcurrentHashMap<>();

        static byte[] png(String path) {
            return cache.computeIfAbsent(path, Images::draw);
        }

        private static byte[] draw(String path) {
            boolean wide = path.startsWith("img/ad/");
            int w = wide ? 720 : 128, h = wide ? 240 : 128;
            byte[] d = md5(path).getBytes(StandardCharsets.US_ASCII);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            java.awt.Color fg = new java.awt.Color(d[0] * 7 % 200, d[1] * 11 % 200, d[2] * 13 % 200);
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(fg);
            int cell = h / 8;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < w / cell; x++) {
                    if (((d[(x + y * 3) % d.length] >> (x % 3)) & 1) == 1) g.fillRect(x * cell, y * cell, cell, cell);
                }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }
}
