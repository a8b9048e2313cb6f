/*
 * STAND-IN, not the real service: the driver's account side of the local backend (see Backend.java,
 * Rides.java): the appointment list, pay orders (KQ-coin top-ups, member joins) and their states,
 * passengers' arrears and their QR payments, the chat account, operator messages, published app
 * versions and the H5 pages that call the app's JavaScript bridge. State lives in memory for the life
 * of the process; every answer is computed from it and from Rides' drivers and orders. Shapes follow
 * the app's bean/AppointmentOrderBean, PayOrderBean, PayState, PayInfo, IM and the callers in
 * activity/AppointmentOrderActivity, HistoryOrderActivity, TravelBillActivity, IMLoginActivity,
 * HtmlActivity, ZHPayActivity and wxapi/WXPayEntryActivity.
 */
package standin;

import standin.Backend.Reply;
import standin.Backend.Req;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Accounts {
    static final String API = "api.ridehail.example", ERP = "erpapi.ridehail.example";
    static final List<String> CHANNELS = List.of("Alipay", "Wxpay", "Unionpay", "CMB");
    static final List<String> PROVIDER_STATES = List.of("Success", "Abort");
    static final String CMB_RETURN = Rides.H5 + "/app/handle/cmbback";

    /** A pay order: a KQ-coin payment (top-up, member join, team) or a passenger's arrears payment. */
    static final class Payment {
        String id, phone, channel, action, memberno, referrer, teamid, orderId, state = "Wait";
        double coin;
        long created;
    }

    private final Rides rides;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Payment> payments = new LinkedHashMap<>();   // by id, in creation order
    private final Map<String, Float> owed = new HashMap<>();               // order id -> arrears (< 0)
    private final Map<String, Double> cxcoin = new HashMap<>();            // phone -> KQ coins paid in
    private final Map<String, String[]> chat = new HashMap<>();             // uid -> {key, pwd}
    private final Map<String, byte[]> packages = new HashMap<>();          // download name -> bytes

    Accounts(Rides rides) {
        this.rides = rides;
    }

    /** The signed paths this class answers. */
    static boolean serves(Req r) {
        if (r.host.equals(ERP)) return r.path.equals("api/common/base/easemob/key");
        return r.host.equals(API) && (r.path.equals("driver/order/bespeak/list") || r.path.startsWith("wallet/cxcoin/pay")
                || r.path.equals("wallet/arrearage/pay"));
    }

    /** A signed call; d is the driver of the request's token, null when there is none. */
    Reply api(Rides.Driver d, Req r) {
        if (d == null) return Reply.json(403, Rides.envelope(Rides.EXPIRED, 0, "用户登录已经过期", null, null));
        switch (r.path) {
            case "driver/order/bespeak/list": return bespeakList(d, r);
            case "wallet/cxcoin/pay": return pay(d, r);
            case "wallet/cxcoin/pay/state": return payState(d, r, false);
            case "wallet/cxcoin/pay/cancel": return payState(d, r, true);
            case "wallet/arrearage/pay": return arrearsPay(d, r);
            case "api/common/base/easemob/key": return chatKey(d);
            default: return Reply.json(404, Rides.envelope(404, 0, "stand-in has no endpoint " + r.path, null, null));
        }
    }

    /** What a finished order's passenger still owes (negative), 0 when nothing. */
    float arrears(String orderId) {
        Float f = owed.get(orderId);
        return f == null ? 0f : f;
    }

    // ------------------------------------------------------------------ appointments

    /**
     * driver/order/bespeak/list: page, size, time. The open appointments (06, not yet taken) and the
     * ones this driver holds but has not started, soonest pick-up first; orders created after time
     * (the first page's moment) stay out so later pages do not shift.
     */
    private Reply bespeakList(Rides.Driver d, Req r) {
        int size = Rides.intOr(r.p("size"), 20), page = Math.max(1, Rides.intOr(r.p("page"), 1));
        long time = Rides.longOr(r.p("time"), 0);
        List<Rides.Order> list = new ArrayList<>();
        for (Rides.Order o : rides.orders().values()) {
            if (!o.type.equals("06") || (time > 0 && o.createTime > time)) continue;
            boolean open = o.state.equals("Create"), mine = d.uid.equals(o.driver) && o.state.equals("Accept");
            if (open || mine) list.add(o);
        }
        list.sort(Comparator.comparingLong((Rides.Order o) -> o.preTime));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            Rides.Order o = list.get(i);
            Map<String, Object> details = rides.details(o, d, null, 0);
            out.add(Rides.map("accept", d.uid.equals(o.driver), "order_id", o.id, "passenger", details.get("passenger"),
                    "order", details.get("order"), "amount", o.award, "time", o.preTime));
        }
        return Rides.ok(null, out);
    }

    // ------------------------------------------------------------------ pay orders

    /** wallet/cxcoin/pay: coin, type (channel), no, referrer, memberno, action, teamid. */
    private Reply pay(Rides.Driver d, Req r) {
        Double coin = Rides.parse(r.p("coin"));
        String channel = r.p("type");
        if (coin == null || coin <= 0) return Rides.fail(9000, "支付金额不正确");
        if (!CHANNELS.contains(channel)) return Rides.fail(9001, "不支持的支付方式");
        Payment p = newPayment(d, channel);
        p.coin = coin;
        p.action = r.p("action");
        p.memberno = r.p("memberno");
        p.referrer = r.p("referrer");
        p.teamid = r.p("teamid");
        System.out.println("[pay] " + p.id + " " + d.phone + " " + channel + " " + coin + " " + p.action);
        Map<String, Object> bean = Rides.map("id", p.id);
        String subject = p.action == null ? "KQ币充值" : p.action;
        switch (channel) {
            case "Alipay":
                // Unlike a real Alipay order string, this one carries no partner or sign fields.
                bean.put("alipay", Rides.map("info", "out_trade_no=\"" + p.id + "\"&subject=\"" + subject
                        + "\"&total_fee=\"" + Rides.round2(coin) + "\"&notify_url=\"https://" + API + "/wallet/notify\""));
                break;
            case "Wxpay": {
                // Unlike WeChat Pay's signing, which appends the merchant key before hashing, this
                // sign is the MD5 of the sorted fields alone with a trailing &, and appid and
                // partnerid are fixed values.
                TreeMap<String, Object> req = new TreeMap<>(Rides.map("appid", "YOUR_WX_APP_ID", "partnerid", "1900000109",
                        "prepayid", "wx" + p.id.replace("-", ""), "package", "Sign=WXPay",
                        "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(p.created / 1000)));
                StringBuilder s = new StringBuilder();
                req.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
                req.put("sign", Backend.md5(s.toString()).toUpperCase());
                bean.put("wxpay", new LinkedHashMap<>(req));
                break;
            }
            case "Unionpay":
                // A real UnionPay transaction number comes from UnionPay's own server; here it is
                // only the creation time followed by the count of pay orders.
                bean.put("unionpay", Rides.map("info", String.format("%tY%<tm%<td%<tH%<tM%<tS%07d", p.created, payments.size())));
                break;
            default:
                bean.put("cmb", Rides.map("info", "<html><head><meta charset=\"utf-8\"><title>一网通支付</title></head><body>"
                        + "<p>订单 " + p.id + "，金额 " + Rides.round2(coin) + " 元</p>"
                        + "<p><a href=\"http://cmbls/keyboard?order=" + p.id + "\">输入支付密码</a></p>"
                        + "<p>支付完成后返回 " + CMB_RETURN + "</p></body></html>"));
                break;
        }
        return Rides.ok(bean, null);
    }

    /** wallet/cxcoin/pay/state (cancel=false) and wallet/cxcoin/pay/cancel: id, no; answers {state}. */
    private Reply payState(Rides.Driver d, Req r, boolean cancel) {
        Payment p = payments.get(r.p("id"));
        if (p == null || !p.phone.equals(d.phone)) return Rides.fail(9001, "支付订单不存在");
        if (cancel && p.state.equals("Wait")) {
            p.state = "Cancel";
            System.out.println("[pay] " + p.id + " cancelled by the driver");
        }
        return Rides.ok(Rides.map("state", p.state), null);
    }

    /** wallet/arrearage/pay: id (order), type Wxpay|Alipay; a pay order whose link the passenger scans. */
    private Reply arrearsPay(Rides.Driver d, Req r) {
        Rides.Order o = rides.orders().get(r.p("id"));
        if (o == null || !d.uid.equals(o.driver)) return Rides.fail(9001, "订单不存在");
        if (arrears(o.id) >= 0) return Rides.fail(9002, "乘客未欠费");
        if (!List.of("Wxpay", "Alipay").contains(r.p("type"))) return Rides.fail(9003, "不支持的支付方式");
        Payment p = newPayment(d, r.p("type"));
        p.orderId = o.id;
        p.coin = -arrears(o.id);
        String link = Rides.H5 + "/pay/" + p.id;
        System.out.println("[pay] " + p.id + " arrears of " + o.id + ": " + p.coin + " by " + p.channel + ", " + link);
        return Rides.ok(Rides.map("id", o.id, "pno", p.id, "qr", Base64.getEncoder().encodeToString(Qr.png(link))), null);
    }

    private Payment newPayment(Rides.Driver d, String channel) {
        Payment p = new Payment();
        p.id = UUID.randomUUID().toString();
        p.phone = d.phone;
        p.channel = channel;
        p.created = System.currentTimeMillis();
        payments.put(p.id, p);
        return p;
    }

    /** The payment service's notice: Success or Abort for a waiting pay order, and what it settles. */
    private void settle(Payment p, String state) {
        // No payment service is contacted. A pay order leaves Wait only through control/pay or the
        // driver's cancel.
        if (!p.state.equals("Wait")) return;
        p.state = state;
        System.out.println("[pay] " + p.id + " " + state);
        if (!state.equals("Success")) return;
        if (p.orderId != null) {
            owed.remove(p.orderId);
        } else if ("Join".equals(p.action) && p.memberno != null) {
            Wallet.joinPaid(p.phone, p.memberno);
        } else {
            cxcoin.merge(p.phone, p.coin, Double::sum);
        }
    }

    // ------------------------------------------------------------------ chat

    /** api/common/base/easemob/key: the driver's own chat account, made at the first call. */
    private Reply chatKey(Rides.Driver d) {
        String[] account = chat.computeIfAbsent(d.uid, u -> new String[]{"kqd_" + d.no.toLowerCase(),
                Long.toHexString(random.nextLong())});
        return Rides.ok(Rides.map("key", account[0], "pwd", account[1]), null);
    }

    // ------------------------------------------------------------------ operator and passenger side (HTTP 127.0.0.1)

    static boolean servesControl(String path) {
        return List.of("control/message", "control/user/setting", "control/order/unpaid", "control/pay", "control/appversion")
                .contains(path);
    }

    Reply control(Req r) {
        switch (r.path) {
            case "control/message": {
                // phone, title, text [, url, count]: the operator sends messages to a driver
                Rides.Driver d = byPhone(r.p("phone"));
                if (d == null || r.p("title") == null) return Reply.text(400, "need the phone of a driver and a title");
                int count = Math.max(1, Rides.intOr(r.p("count"), 1));
                for (int i = 1; i <= count; i++) {
                    Rides.Msg m = new Rides.Msg();
                    m.time = System.currentTimeMillis();
                    m.type = "system";
                    m.title = count == 1 ? r.p("title") : r.p("title") + i;
                    m.text = r.p("text") == null ? m.title : r.p("text");
                    m.url = r.p("url");
                    d.msgs.add(m);
                }
                return Reply.text(200, String.valueOf(d.msgs.size()));
            }
            case "control/user/setting": {
                // phone, autoAccept / openVoice / systemAssign: settings changed from another device
                Rides.Driver d = byPhone(r.p("phone"));
                if (d == null) return Reply.text(404, "no driver " + r.p("phone"));
                for (Map.Entry<String, String> e : r.query.entrySet()) {
                    if (d.settings.containsKey(e.getKey())) d.settings.put(e.getKey(), e.getValue());
                }
                return Reply.json(200, d.settings);
            }
            case "control/order/unpaid": {
                // id: the passenger of a finished order has not paid it; the fare becomes arrears
                Rides.Order o = rides.orders().get(r.p("id"));
                if (o == null || !o.state.equals("Finish")) return Reply.text(409, "no finished order " + r.p("id"));
                owed.put(o.id, -Rides.money(o.amount));
                return Reply.text(200, String.valueOf(owed.get(o.id)));
            }
            case "control/pay": {
                // id or phone (that driver's latest pay order) [, state=Success|Abort]: the payment service's notice
                Payment p = payments.get(r.p("id"));
                if (p == null && r.p("phone") != null) {
                    for (Payment x : payments.values()) if (x.phone.equals(r.p("phone"))) p = x;
                }
                if (p == null) return Reply.text(404, "no pay order");
                String state = r.p("state");
                if (state != null) {
                    if (!PROVIDER_STATES.contains(state)) return Reply.text(400, "state must be Success or Abort");
                    settle(p, state);
                }
                return Reply.json(200, Rides.map("id", p.id, "state", p.state, "channel", p.channel, "coin", p.coin,
                        "action", p.action, "order", p.orderId, "cxcoin", cxcoin.getOrDefault(p.phone, 0.0)));
            }
            default: {
                // control/appversion?ver=72[&force=true]: a driver app version is published with its package
                // (ver=71, the installed one, takes the published version back to it)
                int ver = Rides.intOr(r.p("ver"), 0);
                if (ver < Rides.APP_VERSION) return Reply.text(400, "ver must be at least " + Rides.APP_VERSION);
                String name = "kqzcdriver-" + ver + ".apk";
                if (ver > Rides.APP_VERSION) packages.put(name, pack(ver));
                rides.appVersions().removeIf(v -> Integer.valueOf(2).equals(v.get("tag")));
                rides.appVersions().add(0, Rides.map("tag", 2, "ver", ver, "url", Rides.H5 + "/download/" + name,
                        "desc", "司机端 " + ver, "name", name, "force", "true".equals(r.p("force"))));
                return Reply.json(200, rides.appVersions());
            }
        }
    }

    private Rides.Driver byPhone(String phone) {
        for (Rides.Driver d : rides.drivers().values()) if (d.phone.equals(phone)) return d;
        return null;
    }

    /** The published package: an archive naming the app and its version. */
    private static byte[] pack(int ver) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.properties"));
            zip.write(("package=com.welvevio.kqzcdriver\nversionCode=" + ver + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ H5 pages

    /** The pages of the page hosts that this class serves, null for the others. */
    Reply page(Req r) {
        synchronized (rides) {
            if (r.path.startsWith("download/")) {
                byte[] b = packages.get(r.path.substring("download/".length()));
                return b == null ? null : new Reply(200, "application/vnd.android.package-archive", b);
            }
            if (r.path.startsWith("pay/")) {
                Payment p = payments.get(r.path.substring(4));
                if (p == null) return Reply.text(404, "no pay order");
                return Reply.html("乘客支付", "<p>车费欠款 " + Rides.round2(p.coin) + " 元，" + (p.state.equals("Wait")
                        ? "请使用" + (p.channel.equals("Wxpay") ? "微信" : "支付宝") + "完成支付" : "状态：" + p.state) + "</p>");
            }
            switch (r.path) {
                case "h5pages/faq/driver/index.html":
                    return Reply.html("常见问题", "<p><a href=\"javascript:webViewListener.goServiceIm()\">在线客服</a></p>"
                            + "<p><a href=\"javascript:webViewListener.goCallService()\">电话客服</a></p>");
                case "h5pages/my_wallet/index.html":
                    return Reply.html("我的钱包", "<p id=\"coin\"></p><p><a href=\"javascript:webViewListener"
                            + ".goPayWithAmountActionReferrerMembernoTeamidUrl(100,'Recharge','','','','" + Rides.H5
                            + "/h5pages/my_wallet/paid.html?id=')\">充值 100 KQ币</a></p>"
                            + "<script>document.getElementById('coin').textContent = webViewListener.isLogin() ? '已登录' : '未登录';</script>");
                default:
                    return null;
            }
        }
    }

    // ------------------------------------------------------------------ QR codes

    /**
     * QR codes in byte mode, error correction level L, versions 1 to 6 (enough for a link), mask 0,
     * drawn as a PNG with a four-module quiet zone.
     */
    static final class Qr {
        private static final int[] ECC_PER_BLOCK = {0, 7, 10, 15, 20, 26, 18};
        private static final int[] BLOCKS = {0, 1, 1, 1, 1, 1, 2};
        private final int ver, size;
        private final boolean[][] dark, fixed;

        private Qr(int ver) {
            this.ver = ver;
            size = ver * 4 + 17;
            dark = new boolean[size][size];
            fixed = new boolean[size][size];
        }

        static byte[] png(String text) {
            boolean[][] m = encode(text.getBytes(StandardCharsets.UTF_8));
            int scale = 6, border = 4, n = m.length, w = (n + 2 * border) * scale;
            BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < w; x++) {
                    int mx = x / scale - border, my = y / scale - border;
                    boolean on = mx >= 0 && my >= 0 && mx < n && my < n && m[my][mx];
                    img.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }

        static boolean[][] encode(byte[] text) {
            for (int ver = 1; ver < ECC_PER_BLOCK.length; ver++) {
                int dataCodewords = rawModules(ver) / 8 - ECC_PER_BLOCK[ver] * BLOCKS[ver];
                if (12 + text.length * 8 <= dataCodewords * 8) return new Qr(ver).draw(text, dataCodewords);
            }
            throw new IllegalArgumentException("too long for a QR code of version 1 to 6");
        }

        private static int rawModules(int ver) {
            int r = (16 * ver + 128) * ver + 64;
            if (ver >= 2) {
                int n = ver / 7 + 2;
                r -= (25 * n - 10) * n - 55;
            }
            return r;
        }

        private boolean[][] draw(byte[] text, int dataCodewords) {
            for (int i = 0; i < size; i++) {
                set(6, i, i % 2 == 0);
                set(i, 6, i % 2 == 0);
            }
            finder(3, 3);
            finder(size - 4, 3);
            finder(3, size - 4);
            if (ver >= 2) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) set(size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
            formatBits(0);
            place(codewords(text, dataCodewords));
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) if (!fixed[y][x] && (x + y) % 2 == 0) dark[y][x] = !dark[y][x];
            }
            return dark;
        }

        private void set(int x, int y, boolean on) {
            dark[y][x] = on;
            fixed[y][x] = true;
        }

        private void finder(int cx, int cy) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int d = Math.max(Math.abs(dx), Math.abs(dy)), x = cx + dx, y = cy + dy;
                    if (x >= 0 && x < size && y >= 0 && y < size) set(x, y, d != 2 && d != 4);
                }
            }
        }

        /** Level L (format value 1) with the given mask, BCH-protected, in both copies, and the dark module. */
        private void formatBits(int mask) {
            int data = 1 << 3 | mask, rem = data;
            for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            int bits = (data << 10 | rem) ^ 0x5412;
            for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
            set(8, 7, bit(bits, 6));
            set(8, 8, bit(bits, 7));
            set(7, 8, bit(bits, 8));
            for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
            for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
            for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
            set(8, size - 8, true);
        }

        private static boolean bit(int x, int i) {
            return ((x >>> i) & 1) != 0;
        }

        /** Mode, length, data, terminator and pad bytes, then each block's error correction, interleaved. */
        private byte[] codewords(byte[] text, int dataCodewords) {
            byte[] data = new byte[dataCodewords];
            int[] pos = {0};
            append(data, pos, 0b0100, 4);
            append(data, pos, text.length, 8);
            for (byte b : text) append(data, pos, b & 0xFF, 8);
            int cap = dataCodewords * 8;
            append(data, pos, 0, Math.min(4, cap - pos[0]));
            append(data, pos, 0, (8 - pos[0] % 8) % 8);
            for (int pad = 0xEC; pos[0] < cap; pad ^= 0xEC ^ 0x11) append(data, pos, pad, 8);

            int blocks = BLOCKS[ver], ecc = ECC_PER_BLOCK[ver], raw = rawModules(ver) / 8;
            int numShort = blocks - raw % blocks, shortLen = raw / blocks;
            byte[] divisor = divisor(ecc);
            List<byte[]> all = new ArrayList<>();
            for (int i = 0, k = 0; i < blocks; i++) {
                int len = shortLen - ecc + (i < numShort ? 0 : 1);
                byte[] dat = Arrays.copyOfRange(data, k, k + len);
                k += len;
                byte[] block = Arrays.copyOf(dat, shortLen + 1);
                System.arraycopy(remainder(dat, divisor), 0, block, block.length - ecc, ecc);
                all.add(block);
            }
            byte[] out = new byte[raw];
            for (int i = 0, k = 0; i < all.get(0).length; i++) {
                for (int j = 0; j < all.size(); j++) {
                    if (i != shortLen - ecc || j >= numShort) out[k++] = all.get(j)[i];
                }
            }
            return out;
        }

        private static void append(byte[] data, int[] pos, int value, int bits) {
            for (int i = bits - 1; i >= 0; i--, pos[0]++) {
                if (((value >>> i) & 1) != 0) data[pos[0] >>> 3] |= (byte) (0x80 >>> (pos[0] & 7));
            }
        }

        /** The codewords in the zigzag order, two columns at a time from the right, skipping the function modules. */
        private void place(byte[] words) {
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) right = 5;
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j, y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                        if (!fixed[y][x] && i < words.length * 8) {
                            dark[y][x] = ((words[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                            i++;
                        }
                    }
                }
            }
        }

        /** Reed-Solomon generator polynomial of the given degree over GF(256) with x^8+x^4+x^3+x^2+1. */
        private static byte[] divisor(int degree) {
            byte[] r = new byte[degree];
            r[degree - 1] = 1;
            int root = 1;
            for (int i = 0; i < degree; i++) {
                for (int j = 0; j < r.length; j++) {
                    r[j] = (byte) multiply(r[j] & 0xFF, root);
                    if (j + 1 < r.length) r[j] ^= r[j + 1];
                }
                root = multiply(root, 0x02);
            }
            return r;
        }

        private static byte[] remainder(byte[] data, byte[] divisor) {
            byte[] r = new byte[divisor.length];
            for (byte b : data) {
                int factor = (b ^ r[0]) & 0xFF;
                System.arraycopy(r, 1, r, 0, r.length - 1);
                r[r.length - 1] = 0;
                for (int i = 0; i < r.length; i++) r[i] ^= (byte) multiply(divisor[i] & 0xFF, factor);
            }
            return r;
        }

        private static int multiply(int x, int y) {
            int z = 0;
            for (int i = 7; i >= 0; i--) {
                z = (z << 1) ^ ((z >>> 7) * 0x11D);
                z ^= ((y >>> i) & 1) * x;
            }
            return z;
        }
    }
}
