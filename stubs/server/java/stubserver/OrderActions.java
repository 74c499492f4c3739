package stubserver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Goods for sale, coupons, orders and their payment by balance (coin) or Alipay. */
final class OrderActions {
    /** A course (type 1) or a service (type 2); relate: goods that may be bought with it. */
    static final class Goods {
        String id, type, title, cover, source, lessonNum, isAlone, canBuyAlone, publicCourse;
        double price;
        List<String> relate;

        Goods(String id, String type, String title, double price, String source, String lessonNum, String alone, String publicCourse, String... relate) {
            this.id = id; this.type = type; this.title = title; this.price = price; this.source = source; this.lessonNum = lessonNum;
            isAlone = canBuyAlone = alone; this.publicCourse = publicCourse; this.relate = Arrays.asList(relate);
            cover = "http://app.example/img/goods" + id + ".png";
        }
    }

    static final class Coupon {
        String id; int uid; double value; boolean used;
        Coupon(String id, int uid, double value) { this.id = id; this.uid = uid; this.value = value; }
    }

    /** status 0 unpaid, 1 paid, 2 cancelled; payment "" / coin / alipay / free; times in seconds. */
    static final class Order {
        String id, sn, status = "0", payment = "", publicCourse;
        int uid;
        long createTime, paidTime;
        double total, coupon;
        List<Goods> items = new ArrayList<>();
    }

    static final List<Goods> GOODS = List.of(
            new Goods("101", "1", "Android 开发入门", 120, "示范学院", "24", "1", "0", "201"),
            new Goods("102", "1", "数据结构公开课", 80, "示范大学", "16", "1", "1"),
            new Goods("201", "2", "课程答疑服务", 30, "王老师", "", "0", "0", "101"));
    static final List<Coupon> COUPONS = new ArrayList<>(List.of(
            new Coupon("501", 1001, 10), new Coupon("502", 1001, 50), new Coupon("503", 1001, 200)));
    static final List<Order> ORDERS = new ArrayList<>();
    static final KeyPair RSA;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            // A new 1024-bit RSA pair is made at each start, so the keys that alipay answers
            // change between runs and belong to no Alipay account. With the fixed partner and
            // seller shown there, they let the client build a payment request but not complete a
            // real Alipay payment.
            g.initialize(1024);
            RSA = g.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void register() {
        Core.register("getOrderGoodsAction", OrderActions::goods);
        Core.register("createOrderAction", OrderActions::create);
        Core.register("getOrderListAction", OrderActions::list);
        Core.register("getOrderInfoAction", r -> Core.ok(info(order(r, Store.user(r)))));
        Core.register("cancelAction", OrderActions::cancel);
        Core.register("checkPasswordAction", r -> {
            Store.User u = Store.user(r);
            return u.payPassword.equals(r.get("password")) ? Core.ok(Core.obj("uid", u.uid)) : Core.fail(1001, "支付密码错误");
        });
        Core.register("coinPayOrderAction", OrderActions::coinPay);
        Core.register("getAlipayOrderAction", OrderActions::alipay);
        Core.register("getAlipayPayAction", OrderActions::alipay);
    }

    static Map<String, Object> goods(Req r) {
        Store.User u = Store.user(r);
        Goods g = goods(r.get("targetId"));
        if (g == null || !g.type.equals(r.get("targetType"))) return Core.fail(1001, "商品不存在");
        List<Object> relate = new ArrayList<>(), coupons = new ArrayList<>();
        for (String id : g.relate) relate.add(purchaseInfo(goods(id)));
        for (Coupon c : COUPONS) if (c.uid == u.uid && !c.used) coupons.add(Core.obj("couponId", c.id, "value", money(c.value)));
        return Core.ok(Core.obj("purchaseInfo", purchaseInfo(g), "relateItems", relate, "coupons", coupons));
    }

    /** goodsIds: related goods chosen with the target, comma separated; the coupon may not exceed the courses' price. */
    static Map<String, Object> create(Req r) {
        Store.User u = Store.user(r);
        Goods g = goods(r.get("targetId"));
        if (g == null || !g.type.equals(r.get("targetType"))) return Core.fail(1001, "商品不存在");
        Order o = new Order();
        o.items.add(g);
        String ids = r.get("goodsIds");
        if (ids != null && !ids.isEmpty()) for (String id : ids.split(",")) {
            if (!g.relate.contains(id)) return Core.fail(1001, "商品不存在");
            if (!o.items.contains(goods(id))) o.items.add(goods(id));
        }
        if (g.canBuyAlone.equals("0") && o.items.size() == 1) return Core.fail(1002, "该服务需要绑定课程购买");
        double courses = 0;
        for (Goods i : o.items) {
            o.total += i.price;
            if (i.type.equals("1")) courses += i.price;
        }
        String couponId = r.get("couponId");
        Coupon coupon = null;
        if (couponId != null && !couponId.isEmpty()) {
            for (Coupon c : COUPONS) if (c.id.equals(couponId) && c.uid == u.uid) coupon = c;
            if (coupon == null || coupon.used) return Core.fail(1003, "优惠券不存在或已使用");
            if (coupon.value > courses) return Core.fail(1004, "优惠券面值超过课程价格");
            coupon.used = true;
            o.coupon = coupon.value;
        }
        o.id = String.valueOf(ORDERS.size() + 1);
        o.uid = u.uid;
        o.publicCourse = g.publicCourse;
        o.createTime = System.currentTimeMillis() / 1000;
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.createTime * 1000)) + String.format("%04d", ORDERS.size() + 1);
        if (fin(o) == 0) paid(o, "free");
        ORDERS.add(o);
        return Core.ok(info(o));
    }

    /** publicCourse 0: orders of own-school goods only, 1: all; newest first, 10 a page. */
    static Map<String, Object> list(Req r) {
        Store.User u;
        try {
            u = Store.user(r);
        } catch (Core.Reply e) { // the list answers serverTime with every code: the screen reads it before the code
            Map<String, Object> res = Core.fail(e.code, e.getMessage());
            res.put("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
            return res;
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : ORDERS)
            if (o.uid == u.uid && !o.status.equals("2") && ("1".equals(r.get("publicCourse")) || o.publicCourse.equals("0"))) mine.add(0, o);
        int size = 10, page = Math.max(1, parse(r.get("page"), 1));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Order o = mine.get(i);
            Goods g = o.items.get(0);
            data.add(Core.obj("orderId", o.id, "sn", o.sn, "status", o.status, "payType", g.type, "payment", o.payment,
                    "totalPrice", money(o.total), "couponPayment", money(o.coupon), "finalPayment", money(fin(o)),
                    "itemCount", String.valueOf(o.items.size() - 1), "bindItem", item(g)));
        }
        Map<String, Object> res = Core.ok(data);
        res.put("totalPages", (mine.size() + size - 1) / size);
        res.put("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
        return res;
    }

    static Map<String, Object> cancel(Req r) {
        Order o = order(r, Store.user(r));
        if (!o.status.equals("0")) return Core.fail(1002, o.status.equals("1") ? "订单已支付，不能取消" : "订单已取消");
        o.status = "2";
        return Core.ok(info(o));
    }

    /** Pays the unpaid order with this sn from the balance. */
    static Map<String, Object> coinPay(Req r) {
        Store.User u = Store.user(r);
        Order o = null;
        for (Order x : ORDERS) if (x.uid == u.uid && x.sn.equals(r.get("sn"))) o = x;
        if (o == null) return Core.fail(1001, "订单不存在");
        if (!o.status.equals("0")) return Core.fail(1002, o.status.equals("1") ? "订单已支付" : "订单已取消");
        if (u.cash + 1e-9 < fin(o)) return Core.fail(1003, "余额不足");
        u.cash = Math.round((u.cash - fin(o)) * 100) / 100.0;
        paid(o, "coin");
        return Core.ok(Core.obj("orderId", o.id, "sn", o.sn, "cash", money(u.cash)));
    }

    /** What the Alipay client needs to sign and send the unpaid order. */
    static Map<String, Object> alipay(Req r) {
        Order o = order(r, Store.user(r));
        if (!o.status.equals("0")) return Core.fail(1002, o.status.equals("1") ? "订单已支付" : "订单已取消");
        String title = o.items.get(0).title + (o.items.size() > 1 ? " 等" + o.items.size() + "件" : "");
        return Core.ok(Core.obj("order", Core.obj("id", o.id, "sn", o.sn, "title", title, "amount", money(fin(o))),
                "partner", "2088000000000001", "seller_email", "pay@app.example",
                "rsa_private", Base64.getEncoder().encodeToString(RSA.getPrivate().getEncoded()),
                "rsa_public", Base64.getEncoder().encodeToString(RSA.getPublic().getEncoded()),
                "callbackUrl", "http://app.example/Mobile/Index/alipayNotifyAction"));
    }

    private static Map<String, Object> info(Order o) {
        List<Object> items = new ArrayList<>();
        for (Goods g : o.items) items.add(item(g));
        return Core.obj("orderId", o.id, "sn", o.sn, "status", o.status, "payment", o.payment,
                "createTime", String.valueOf(o.createTime), "paidTime", o.paidTime == 0 ? "" : String.valueOf(o.paidTime),
                "totalPrice", money(o.total), "couponPayment", money(o.coupon), "finalPayment", money(fin(o)), "itemList", items);
    }

    private static Map<String, Object> purchaseInfo(Goods g) {
        return Core.obj("targetId", g.id, "targetType", g.type, "title", g.title, "coverImage", g.cover, "price", money(g.price),
                "source", g.source, "lessonNum", g.lessonNum, "isAlone", g.isAlone, "canBuyAlone", g.canBuyAlone);
    }

    /** source: lesson count for an own-school course, else publisher (service) or school (public course), as the screens show it. */
    private static Map<String, Object> item(Goods g) {
        return Core.obj("itemId", g.id, "title", g.title, "picture", g.cover, "price", money(g.price), "type", g.type,
                "publicCourse", g.publicCourse, "source", g.type.equals("1") && g.publicCourse.equals("0") ? g.lessonNum : g.source);
    }

    private static Order order(Req r, Store.User u) {
        for (Order o : ORDERS) if (o.uid == u.uid && o.id.equals(r.get("orderId"))) return o;
        throw new Core.Reply(1001, "订单不存在");
    }

    private static Goods goods(String id) {
        for (Goods g : GOODS) if (g.id.equals(id)) return g;
        return null;
    }

    private static void paid(Order o, String payment) {
        o.status = "1";
        o.payment = payment;
        o.paidTime = System.currentTimeMillis() / 1000;
    }

    private static double fin(Order o) { return Math.max(0, o.total - o.coupon); }

    private static String money(double v) { return String.format("%.2f", v); }

    static int parse(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }
}
