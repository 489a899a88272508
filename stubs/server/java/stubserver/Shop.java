// Stand-in for the app's unreachable service: the stub server's shop, order and payment endpoints, for runs and tests.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shop items, exchanges for points with their delivery address, orders of chapters, courses and
 * point packages, and payment. Payment is a billing stand-in: wxpay.php and alipay.php answer
 * unpaid; only a test's own StubServer.markPaid marks an order paid.
 */
final class Shop {

    /** The code of an unpaid answer (the user has not paid). */
    static final int UNPAID = 6001;

    private Shop() {
    }

    static void register(StubServer server) {
        final State st = server.state;
        server.on("tk/score_shop.php?a=1", r -> exchange(st, r));
        server.on("tk/score_shop.php?a=2", r -> address(st, r));
        server.on("tk/score_shop.php?a=3", r -> orders(st, r, "exchange"));
        server.on("tk/find_myorder.php", r -> orders(st, r, "chapter", "course"));
        server.on("tk/find_sorder.php", r -> orders(st, r, "points"));
        server.on("tk/build_order.php", r -> pointsOrder(st, r));
        server.on("ky/build_order.php", r -> courseOrder(st, r));
        server.on("ky/wxpay.php", r -> pay(st, r, "wx"));
        server.on("tk/wxpay.php", r -> pay(st, r, "wx"));
        server.on("tk/alipay.php", r -> pay(st, r, "ali"));
    }

    /** SignResponse.ShopResult. */
    static Map<String, Object> itemJson(State st, State.ShopItem item) {
        Map<String, Object> m = J.obj("sid", item.sid, "shopname", item.shopname, "sprice", item.sprice,
                "price", item.price, "spec", item.spec, "mob", item.mob,
                "durl", st.abs("shop/goods.php?sid=" + item.sid), "photourl", item.photourl);
        if (item.mob == null) {
            m.remove("mob");
        }
        return m;
    }

    /** The goods detail page (shop/goods.php?sid=N). */
    static String page(State st, Req r) {
        State.ShopItem item = item(st, r.p("sid"));
        if (item == null) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + item.shopname + "</title></head><body><h1>"
                + item.shopname + "</h1><p>" + item.spec + "</p>" + item.detail + "</body></html>";
    }

    /** ShopResponse: deducts the item's points and makes an exchange order awaiting its address. */
    static Object exchange(State st, Req r) {
        State.User u = st.auth(r);
        State.ShopItem item = item(st, r.p("sid"));
        if (item == null) {
            return J.fail(201, "商品不存在");
        }
        int price = Integer.parseInt(item.sprice.trim());
        if (u.score < price) {
            return J.fail(7, "积分不足，无法兑换");
        }
        u.score -= price;
        State.Order o = st.newOrder("exchange", u);
        o.btype = "e";
        o.shopid = item.sid;
        o.shopname = item.shopname;
        o.totalmoney = item.sprice;
        o.score = item.sprice;
        o.paystatus = "2";
        o.status = "0";
        return J.obj("resultCode", 200, "orderid", o.orderid, "result", "兑换成功");
    }

    /** CommonResponse: the delivery name and address of an exchange. */
    static Object address(State st, Req r) {
        State.User u = st.auth(r);
        State.Order o = st.order(r.p("orderid"));
        if (o == null || !o.kind.equals("exchange") || !o.username.equals(u.username)) {
            return J.fail(201, "订单不存在");
        }
        if (r.p("truename").trim().isEmpty() || r.p("adress").trim().isEmpty()) {
            return J.fail(201, "请填写完整的收货信息");
        }
        o.truename = r.p("truename");
        o.adress = r.p("adress");
        o.address = o.adress;
        o.status = "1";
        return J.ok("提交成功");
    }

    /** ShopOrderResponse: the user's orders of the kinds, newest first. */
    static Object orders(State st, Req r, String... kinds) {
        State.User u = st.auth(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Order o : st.orders) {
            if (o.username.equals(u.username) && contains(kinds, o.kind)) {
                rows.add(0, o.json());
            }
        }
        return J.ok(J.page(rows, r, 7));
    }

    /** OrderResponse: an unpaid order of a point package (id). */
    static Object pointsOrder(State st, Req r) {
        State.User u = st.auth(r);
        Map<String, Object> pack = null;
        for (Map<String, Object> p : st.scorePackages) {
            if (J.s(p.get("id")).equals(r.p("id"))) {
                pack = p;
            }
        }
        if (pack == null) {
            return J.fail(201, "套餐不存在");
        }
        State.Order o = st.newOrder("points", u);
        o.btype = "s";
        o.score = J.s(pack.get("score"));
        o.totalmoney = J.s(pack.get("price"));
        o.classname = o.score + "积分";
        o.paystatus = "1";
        return J.ok(o.json());
    }

    /**
     * OrderResponse: the order of a course (fid). A free course is paid at once (paystatus 2); a
     * paid course gets an unpaid order, or the user's existing order of it.
     */
    static Object courseOrder(State st, Req r) {
        State.User u = st.auth(r);
        State.Course c = st.course(r.p("fid"));
        if (c == null) {
            return J.fail(201, "课程不存在");
        }
        State.Order existing = null;
        for (State.Order o : st.orders) {
            if (o.kind.equals("course") && o.username.equals(u.username) && o.classid.equals(c.fid)
                    && (existing == null || o.paystatus.equals("2"))) {
                existing = o;
            }
        }
        if (existing != null) {
            return J.ok(existing.json());
        }
        State.Order o = st.newOrder("course", u);
        o.btype = "k";
        o.classid = c.fid;
        o.classname = c.name;
        o.totalmoney = c.price;
        o.paystatus = "0".equals(c.price.trim()) ? "2" : "1";
        return J.ok(o.json());
    }

    /**
     * The billing stand-in: an unpaid order is answered unpaid (code 6001) and stays unpaid; an
     * order a test has marked paid is answered paid.
     */
    static Object pay(State st, Req r, String payType) {
        State.Order o = st.order(r.p("orderid"));
        if (o == null) {
            return J.fail(201, "订单不存在");
        }
        if (!o.paystatus.equals("2")) {
            o.paytype = payType;
            return J.fail(UNPAID, "支付未完成");
        }
        if (payType.equals("ali")) {
            return J.ok("订单已支付");
        }
        return J.ok(J.obj("orderid", o.orderid, "paystatus", o.paystatus, "appid", "", "partnerid", "",
                "prepayid", "", "package", "", "noncestr", "", "timestamp", "", "sign", ""));
    }

    /** A test's payment: paystatus 2; a point package adds its points to the user. */
    static void markPaid(State st, String orderId) {
        State.Order o = st.order(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (o.paystatus.equals("2")) {
            return;
        }
        o.paystatus = "2";
        o.payid = "PAY" + o.orderid;
        if (o.paytype.isEmpty()) {
            o.paytype = "wx";
        }
        if (o.kind.equals("points")) {
            State.User u = st.users.get(o.username);
            u.score += Integer.parseInt(o.score);
        }
    }

    private static State.ShopItem item(State st, String sid) {
        for (State.ShopItem item : st.shop) {
            if (item.sid.equals(sid)) {
                return item;
            }
        }
        return null;
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
