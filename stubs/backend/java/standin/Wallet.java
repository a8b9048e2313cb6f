/*
 * STAND-IN, not the real service: the KQ coin wallet and the member team of the local backend (see
 * Backend.java, Rides.java). State lives in memory for the life of the process, per driver phone; every
 * answer is computed from it. Shapes follow the app's bean/TravelMoneyBean, bean/RandomNoBean and the
 * callers in activity/KQMoneyActivity and activity/VipJoinActivity.
 */
package standin;

import standin.Backend.Reply;
import standin.Backend.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Wallet {

    /** A driver's KQ coins: what was credited and what was withdrawn. */
    static final class Account {
        double credited;
        final List<double[]> withdrawals = new ArrayList<>(); // coin, time

        double withdrawn() {
            double sum = 0;
            for (double[] w : withdrawals) sum += w[0];
            return sum;
        }
    }

    /** A member number taken by a driver; paid once the join payment went through. */
    static final class Member {
        String no, phone, referrer;
        long joined;
        boolean paid;
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();          // by phone
    private static final Map<String, Member> members = new LinkedHashMap<>();      // by number
    private static final Map<String, Set<String>> offered = new HashMap<>();       // phone -> last batch of numbers

    private Wallet() {
    }

    /** The number of the paid member the driver with this phone is, or "" when not a member. */
    static String memberNo(String phone) {
        for (Member m : members.values()) {
            if (m.paid && m.phone.equals(phone)) return m.no;
        }
        return "";
    }

    /** The signed endpoints of this class for a logged-in driver; anything else is not served. */
    static Reply api(Rides.Driver d, Req r) {
        switch (r.path) {
            case "wallet/kqcoin/now": return kqcoinNow(d);
            case "wallet/kqcoin/withdraw": return withdraw(d, r);
            case "team/random": return randomNumbers(d, r);
            case "team/join": return join(d, r);
            default:
                return Reply.json(404, Rides.envelope(404, 0, "stand-in has no endpoint " + r.path, null, null));
        }
    }

    /** control/kqcoin?phone=&coin=: the platform credits KQ coins to a driver; answers the new balance. */
    static Reply control(Req r) {
        String phone = r.p("phone");
        Double coin = Rides.parse(r.p("coin"));
        if (!Rides.isPhone(phone) || coin == null || coin <= 0) return Reply.text(400, "need phone and coin > 0");
        Account a = account(phone);
        a.credited += coin;
        System.out.println("[kqcoin] " + phone + " credited " + coin);
        return Reply.text(200, String.valueOf(Rides.money(a.credited - a.withdrawn())));
    }

    private static Account account(String phone) {
        return accounts.computeIfAbsent(phone, p -> new Account());
    }

    /** TravelMoneyBean: total_coin = all coins credited, coin = what can still be withdrawn. */
    private static Reply kqcoinNow(Rides.Driver d) {
        Account a = account(d.phone);
        return Rides.ok(Rides.map("total_coin", Rides.money(a.credited), "coin", Rides.money(a.credited - a.withdrawn())), null);
    }

    private static Reply withdraw(Rides.Driver d, Req r) {
        Double coin = Rides.parse(r.p("coin"));
        if (coin == null || coin <= 0 || Rides.round2(coin) != coin) return Rides.fail(9000, "提现金额不正确");
        Account a = account(d.phone);
        if (coin > Rides.round2(a.credited - a.withdrawn())) return Rides.fail(9001, "可提现克穷币不足");
        a.withdrawals.add(new double[]{coin, System.currentTimeMillis()});
        System.out.println("[kqcoin] " + d.phone + " withdrew " + coin);
        return Rides.ok(null, null);
    }

    /** The join payment went through: the number the driver holds becomes a paid membership. */
    static void joinPaid(String phone, String no) {
        Member m = members.get(no);
        if (m != null && m.phone.equals(phone)) m.paid = true;
    }

    /** team/random: size free member numbers (five digits), offered to this driver until the next batch. */
    private static Reply randomNumbers(Rides.Driver d, Req r) {
        int size = Rides.intOr(r.p("size"), 5);
        if (size < 1 || size > 20) return Rides.fail(9000, "数量不正确");
        Set<String> batch = new LinkedHashSet<>();
        while (batch.size() < size) {
            String no = String.format("%05d", random.nextInt(100_000));
            if (!members.containsKey(no)) batch.add(no);
        }
        offered.put(d.phone, batch);
        List<Object> datas = new ArrayList<>();
        for (String no : batch) datas.add(Rides.map("no", no));
        return Rides.ok(Rides.map("rno", UUID.randomUUID().toString()), datas);
    }

    /**
     * team/join: memberno from this driver's last batch, referrer empty or the number of a member
     * (written as the app shows numbers, e.g. "Ax.01234", or bare). The number is held for the driver
     * unpaid; the join payment completes it.
     */
    private static Reply join(Rides.Driver d, Req r) {
        String no = r.p("memberno"), referrer = r.p("referrer") == null ? "" : r.p("referrer").trim();
        for (Member m : members.values()) {
            if (m.phone.equals(d.phone) && m.paid) return Rides.fail(9003, "您已是会员");
        }
        Set<String> batch = offered.get(d.phone);
        if (no == null || batch == null || !batch.contains(no)) return Rides.fail(9001, "会员号无效，请换一批");
        Member taken = members.get(no);
        if (taken != null && !taken.phone.equals(d.phone)) return Rides.fail(9002, "会员号已被占用");
        if (!referrer.isEmpty()) {
            String refNo = referrer.contains(".") ? referrer.substring(referrer.lastIndexOf('.') + 1) : referrer.substring(1);
            Member ref = members.get(refNo);
            if (!referrer.toUpperCase().matches("[AB].*") || ref == null || ref.phone.equals(d.phone)) {
                return Rides.fail(9004, "推荐人不存在");
            }
        }
        members.values().removeIf(m -> m.phone.equals(d.phone) && !m.paid); // one held number per driver
        Member m = new Member();
        m.no = no;
        m.phone = d.phone;
        m.referrer = referrer;
        m.joined = System.currentTimeMillis();
        members.put(no, m);
        System.out.println("[team] " + d.phone + " holds member number " + no + (referrer.isEmpty() ? "" : ", referrer " + referrer));
        return Rides.ok(null, null);
    }
}
