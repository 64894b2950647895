// Stand-in for the shop's API server: state, catalogue and the account, card, coupon, store, product, system and happiness-tree endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Shop {

    interface Route {
        Object on(Req r);
    }

    static final class Fail extends RuntimeException {
        final int code;
        final Object content;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, Object content) {
            super(msg);
            this.code = code;
            this.content = content;
        }
    }

    static final class Member {
        String mobile, nick, trueName = "", sex = "", birthday = "", email = "";
        transient String token, wxOpenId, treeNick;
        transient int lever, oLever;
        transient Map<String, Object> draft;
        transient final Set<Integer> favs = new LinkedHashSet<>();
        transient final Map<Integer, Map<Integer, Integer>> takeout = new HashMap<>();
        transient final Map<Integer, int[]> mall = new LinkedHashMap<>();
        transient final List<Map<String, Object>> titles = new ArrayList<>();
        transient final List<Reward> rewards = new ArrayList<>();
    }

    static final class Card {
        String cardno, cardtype, owner;
        double money;
        int point;
        boolean enable = true;
        long lastCode;
        final List<Ticket> tickets = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    static final class Ticket {
        int productid, state = 2, ticketid;
        String cardno, enddate, makedate, source = "会员礼", startdate, ticketname, tickettype;
        double je;
        transient double minMoney;
    }

    static final class Gift {
        int mcid, state = 3, giveStatus;
        String productname, startdate, enddate;
        double price;
        transient String owner, code, forwardCode;
        transient int productBaseId;
    }

    static final class Raw {
        final Object body;

        Raw(Object body) {
            this.body = body;
        }
    }

    static final class PayCode {
        String cardno;
        long issued;
        boolean used;
    }

    static final class Reward {
        int rewardId;
        String createTime;
    }

    static final class Post {
        int contentId;
        String content, createTime, owner;
        List<String> imageList;
        final Set<String> likes = new HashSet<>();
    }

    final JsonObject d;
    final Map<String, Route> routes = new HashMap<>();
    final Map<Integer, JsonObject> stores = new LinkedHashMap<>(), products = new LinkedHashMap<>(), goods = new HashMap<>();
    final Map<Integer, JsonObject> groupons = new LinkedHashMap<>();
    final Map<Integer, Integer> stock = new HashMap<>();
    final Map<String, Member> members = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Set<String> kicked = new HashSet<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, PayCode> payCodes = new HashMap<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final Map<Integer, String> wxPending = new HashMap<>();
    final List<Post> posts = new ArrayList<>();
    final Random random = new Random();
    int seq = 1000;
    long clockSkew; // ms the server's clock runs ahead of this machine's

    Shop(String dataFile) throws IOException {
        d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : d.getAsJsonArray("stores")) {
            stores.put(e.getAsJsonObject().get("storeId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : d.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(p.get("productBaseId").getAsInt(), p);
            for (JsonElement ge : p.getAsJsonArray("goods")) {
                JsonObject g = ge.getAsJsonObject();
                g.add("productBaseId", p.get("productBaseId"));
                goods.put(g.get("goodsBaseId").getAsInt(), g);
                stock.put(g.get("goodsBaseId").getAsInt(), g.get("stock").getAsInt());
            }
        }
        for (JsonElement e : d.getAsJsonArray("groupons")) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("startMillis", System.currentTimeMillis() - 86400000L);
            g.addProperty("endMillis", System.currentTimeMillis() + g.get("days").getAsLong() * 86400000L);
            groupons.put(g.get("grouponId").getAsInt(), g);
        }
        for (JsonElement e : d.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card c = new Card();
            c.cardno = o.get("cardno").getAsString();
            c.cardtype = o.get("cardtype").getAsString();
            c.money = o.get("money").getAsDouble();
            c.point = o.get("point").getAsInt();
            cards.put(c.cardno, c);
        }
        accountRoutes();
        cardRoutes();
        couponRoutes();
        catalogueRoutes();
        treeRoutes();
        new Trade(this);
    }

    void on(String path, Route h) {
        routes.put(path.toLowerCase(), h);
    }

    Object call(Route route, Map<String, JsonElement> p, String token) {
        try {
            Object c = route.on(new Req(p, token));
            return c instanceof Raw ? ((Raw) c).body : m("code", 0, "msg", "成功", "content", c);
        } catch (Fail f) {
            return m("code", f.code, "msg", f.getMessage(), "content", f.content);
        }
    }

    final class Req {
        final Map<String, JsonElement> p;
        final String token;

        Req(Map<String, JsonElement> p, String token) {
            this.p = p;
            this.token = token;
        }

        String s(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        double d(String k) {
            try {
                return s(k).isEmpty() ? 0 : Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) d(k);
        }

        boolean b(String k) {
            return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k));
        }

        JsonArray a(String k) {
            JsonElement e = p.get(k);
            if (e != null && e.isJsonPrimitive() && s(k).startsWith("[")) {
                e = JsonParser.parseString(s(k));
            }
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        Member me() {
            String mobile = token == null ? null : sessions.get(token);
            if (mobile == null) {
                throw kicked.contains(token) ? new Fail(-14, "您的账号已在其他设备登录，请重新登录") : new Fail(-18, "登录已失效，请重新登录");
            }
            return members.get(mobile);
        }

        <T> List<T> page(List<T> all) {
            int size = i("pageSize") > 0 ? i("pageSize") : 20, index = Math.max(1, i("pageIndex"));
            int from = Math.min(all.size(), (index - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- catalogue helpers

    JsonObject store(int id) {
        JsonObject s = stores.get(id);
        if (s == null) {
            throw new Fail(-1, "门店不存在");
        }
        return s;
    }

    Map<String, Object> storeOut(JsonObject s, double lat, double lng) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (!e.getKey().equals("deliveryKm")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        o.put("distance", lat == 0 && lng == 0 ? 0 : km(lat, lng, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble()));
        return o;
    }

    List<Map<String, Object>> storeList(Req r, String name) {
        double lat = r.d("lat"), lng = r.d("lng"), max = r.d("distance");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject s : stores.values()) {
            double dist = lat == 0 && lng == 0 ? 0 : km(lat, lng, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble());
            if ((max <= 0 || dist <= max) && (name == null || s.get("storeName").getAsString().contains(name) || s.get("fullAddress").getAsString().contains(name))) {
                Map<String, Object> o = storeOut(s, lat, lng);
                o.put("km", dist);
                out.add(o);
            }
        }
        out.sort((a, b) -> Double.compare((Double) a.get("km"), (Double) b.get("km")));
        out.forEach(o -> o.remove("km"));
        return out;
    }

    JsonObject product(int id) {
        JsonObject p = products.get(id);
        if (p == null) {
            throw new Fail(-1, "商品不存在");
        }
        return p;
    }

    JsonObject goods(int id) {
        JsonObject g = goods.get(id);
        if (g == null) {
            throw new Fail(-1, "商品规格不存在");
        }
        return g;
    }

    boolean in(JsonObject p, String channel) {
        for (JsonElement c : p.getAsJsonArray("channels")) {
            if (c.getAsString().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    JsonObject cheapest(JsonObject p) {
        JsonObject best = null;
        for (JsonElement e : p.getAsJsonArray("goods")) {
            if (best == null || e.getAsJsonObject().get("price").getAsDouble() < best.get("price").getAsDouble()) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    static String props(JsonObject g) {
        List<String> l = new ArrayList<>();
        g.getAsJsonArray("props").forEach(e -> l.add(e.getAsString()));
        return String.join(" ", l);
    }

    Map<String, Object> productCard(JsonObject p) {
        JsonObject g = cheapest(p);
        double price = g.get("price").getAsDouble(), cost = g.get("costPrice").getAsDouble();
        return m("productId", p.get("productBaseId").getAsInt(), "productBaseId", p.get("productBaseId").getAsInt(), "title", p.get("title").getAsString(),
                "subTitle", p.get("subTitle").getAsString(), "image", p.get("image").getAsString(), "imageUrl", p.get("image").getAsString(),
                "price", price, "costPrice", cost, "discount", price < cost);
    }

    List<JsonObject> productsIn(String channel, int tagId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (in(p, channel) && (tagId == 0 || p.get("tagId").getAsInt() == tagId)) {
                l.add(p);
            }
        }
        return l;
    }

    List<JsonObject> tags(String channel) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("tags")) {
            if (e.getAsJsonObject().get("channel").getAsString().equals(channel)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    Map<String, Object> tagOut(JsonObject t) {
        return m("tagBaseId", t.get("tagBaseId").getAsInt(), "tagName", t.get("tagName").getAsString(), "sImgUrl", t.get("sImgUrl").getAsString());
    }

    List<Map<String, Object>> indexGoods(String channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject t : tags(channel)) {
            List<Map<String, Object>> l = new ArrayList<>();
            productsIn(channel, t.get("tagBaseId").getAsInt()).forEach(p -> l.add(productCard(p)));
            out.add(m("tagId", t.get("tagBaseId").getAsInt(), "tagBigImage", t.get("tagBigImage").getAsString(), "productList", l));
        }
        return out;
    }

    Map<String, Object> detail(JsonObject p) {
        Map<String, Object> o = productCard(p);
        List<String> images = new ArrayList<>();
        images.add(p.get("image").getAsString());
        images.add(p.get("image").getAsString().replace(".jpg", "-2.jpg"));
        List<Map<String, Object>> gl = new ArrayList<>(), sl = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            int left = stock.get(g.get("goodsBaseId").getAsInt());
            List<Map<String, Object>> items = new ArrayList<>();
            g.getAsJsonArray("props").forEach(v -> items.add(m("propertyValue", v.getAsString())));
            gl.add(m("goodsBaseId", g.get("goodsBaseId").getAsInt(), "relationId", g.get("relationId").getAsInt(), "price", g.get("price").getAsDouble(),
                    "costPrice", g.get("costPrice").getAsDouble(), "status", left > 0 ? 1 : 2, "stockQuentity", p.get("stockDays").getAsInt() == 0 ? left : 0, "imgPath", p.get("image").getAsString(),
                    "goodsTypeItemList", items));
        }
        for (JsonElement e : p.getAsJsonArray("properties")) {
            List<Map<String, Object>> items = new ArrayList<>();
            e.getAsJsonObject().getAsJsonArray("values").forEach(v -> items.add(m("propertyValue", v.getAsString())));
            sl.add(m("propertyName", e.getAsJsonObject().get("propertyName").getAsString(), "itemList", items));
        }
        o.put("images", images);
        o.put("stockDays", p.get("stockDays").getAsInt());
        o.put("goodsList", gl);
        o.put("salePropertyList", sl);
        return o;
    }

    // ---- members, SMS, cards

    void checkSms(String mobile, String code) {
        String[] sent = sms.get(mobile);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            throw new Fail(-1, "验证码错误或已过期");
        }
        sms.remove(mobile);
    }

    Map<String, Object> login(Member m) {
        if (m.token != null) {
            sessions.remove(m.token);
            kicked.add(m.token);
        }
        m.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(m.token, m.mobile);
        return m("data", m("access_token", m.token), "member", m);
    }

    Member member(String mobile) {
        return members.computeIfAbsent(mobile, k -> {
            Member m = new Member();
            m.mobile = k;
            m.nick = "用户" + k.substring(Math.max(0, k.length() - 4));
            return m;
        });
    }

    List<Card> cardsOf(Member m) {
        List<Card> l = new ArrayList<>();
        for (Card c : cards.values()) {
            if (m.mobile.equals(c.owner)) {
                l.add(c);
            }
        }
        return l;
    }

    Card vipCard(Member m) {
        for (Card c : cardsOf(m)) {
            if (!c.cardtype.equals("3")) {
                return c;
            }
        }
        return null;
    }

    Card myCard(Member m, String cardno) {
        Card c = cards.get(cardno);
        if (c == null || !m.mobile.equals(c.owner)) {
            throw new Fail(-39, "会员卡无效，请重新绑定");
        }
        return c;
    }

    Map<String, Object> cardOut(Card c) {
        return m("cardno", c.cardno, "cardtype", c.cardtype, "totalmoney", String.format("%.2f", c.money), "point", String.valueOf(c.point), "enable", c.enable);
    }

    void record(Card c, String type, double total, double discount, String shop) {
        c.records.add(0, m("cardno", c.cardno, "shopid", "", "shopname", shop, "recdate", now(), "consumetype", type, "tradeno", "T" + (++seq),
                "totalmoney", r2(total), "discountmoney", r2(discount), "realpaymoney", r2(total - discount), "directmoney", r2(total - discount),
                "othermoney", 0.0, "point", type.equals("消费") ? (int) (total - discount) : 0, "wxopenid", ""));
    }

    void charge(Member m, String cardno, double amount, String shop) {
        Card c = cardno == null || cardno.isEmpty() ? vipCard(m) : myCard(m, cardno);
        if (c == null || c.cardtype.equals("3")) {
            throw new Fail(-39, "请先绑定会员卡");
        }
        if (c.money < amount) {
            throw new Fail(-40, "会员卡余额不足，请先充值");
        }
        c.money = r2(c.money - amount);
        c.point += (int) amount;
        record(c, "消费", amount, 0, shop);
    }

    void refund(Member m, double amount, String shop) {
        Card c = vipCard(m);
        if (c != null && amount > 0) {
            c.money = r2(c.money + amount);
            c.point = Math.max(0, c.point - (int) amount);
            record(c, "退款", -amount, 0, shop);
        }
    }

    boolean welcome(Card c) {
        if (!c.tickets.isEmpty()) {
            return false;
        }
        for (JsonElement e : d.getAsJsonArray("welcomeTickets")) {
            ticket(c, e.getAsJsonObject());
        }
        return true;
    }

    void ticket(Card c, JsonObject o) {
        Ticket t = new Ticket();
        t.ticketid = ++seq;
        t.cardno = c.cardno;
        t.ticketname = o.get("ticketname").getAsString();
        t.tickettype = o.get("tickettype").getAsString();
        t.je = o.get("je").getAsDouble();
        t.minMoney = o.get("minMoney").getAsDouble();
        t.productid = o.get("productid").getAsInt();
        t.makedate = t.startdate = day(0);
        t.enddate = day(o.get("days").getAsInt());
        c.tickets.add(t);
    }

    Gift gift(Member m, String name, int productBaseId, double price, int days) {
        Gift g = new Gift();
        g.mcid = ++seq;
        g.owner = m.mobile;
        g.productname = name;
        g.productBaseId = productBaseId;
        g.price = price;
        g.startdate = day(0);
        g.enddate = day(days);
        g.code = "8" + g.mcid + String.format("%06d", random.nextInt(1000000));
        gifts.put(g.mcid, g);
        return g;
    }

    int giftState(Gift g) {
        return g.state == 3 && g.enddate.compareTo(day(0)) < 0 ? 1 : g.state;
    }

    int ticketState(Ticket t) {
        return t.state == 2 && t.enddate.compareTo(day(0)) < 0 ? 3 : t.state;
    }

    JsonObject code(String kind, String code) {
        for (JsonElement e : d.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                if (usedCodes.contains(code.toUpperCase())) {
                    throw new Fail(-1, "该券码已被使用");
                }
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * This stub builds the sign field as a hex String.hashCode of a few request values, even
     * though the Alipay string declares sign_type RSA2. A real WeChat Pay request is instead
     * signed with the merchant key using MD5 or HMAC-SHA256, and a real Alipay request carries an
     * RSA2 signature. The payment SDKs check these signatures.
     */
    String payRequest(int method, String orderCode, double amount) {
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject p = d.getAsJsonObject("payment");
        if (method == 1) {
            String prepay = "wx" + ts + orderCode;
            return ShopServer.GSON.toJson(m("appid", p.get("wxAppId").getAsString(), "partnerid", p.get("wxPartnerId").getAsString(), "prepayid", prepay,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", Integer.toHexString((prepay + nonce + ts).hashCode()).toUpperCase()));
        }
        String biz = "{\"out_trade_no\":\"" + orderCode + "\",\"total_amount\":\"" + String.format("%.2f", amount) + "\",\"subject\":\"甜心烘焙订单\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        return "app_id=" + p.get("alipayAppId").getAsString() + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + now() + "&version=1.0&sign=" + Integer.toHexString((orderCode + nonce).hashCode());
    }

    private void accountRoutes() {
        on("/api/Open/GetOpenToken", r -> {
            return new Raw(m("access_token", UUID.randomUUID().toString().replace("-", ""), "token_type", "Bearer", "expires_in", 7200));
        });
        on("/api/v2/Login/GetSmsCode", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail(-1, "请输入正确的手机号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 300000)});
            System.out.println("[sms] " + mobile + " 验证码 " + code);
            return "验证码已发送";
        });
        on("/api/v2/Login/Login", r -> {
            checkSms(r.s("mobile"), r.s("yzm"));
            return login(member(r.s("mobile")));
        });
        on("/api/v2/AppWechatLogin/Login", r -> {
            String openId = "wx-" + r.s("code");
            for (Member m : members.values()) {
                if (openId.equals(m.wxOpenId)) {
                    Map<String, Object> l = login(m);
                    return m("id", 0, "isReg", true, "member", m, "data", l.get("data"));
                }
            }
            int id = ++seq;
            wxPending.put(id, openId);
            return m("id", id, "isReg", false);
        });
        on("/api/v2/AppWechatLogin/BindMobile", r -> {
            String openId = wxPending.get(r.i("id"));
            if (openId == null) {
                throw new Fail(-1, "微信授权已失效，请重新登录");
            }
            checkSms(r.s("mobile"), r.s("yzm"));
            wxPending.remove(r.i("id"));
            Member m = member(r.s("mobile"));
            m.wxOpenId = openId;
            return login(m);
        });
        on("/api/v2/Login/RefreshUserToken", r -> {
            Member m = r.me();
            sessions.remove(m.token);
            m.token = null;
            return login(m);
        });
        on("/api/v2/Login/Logout", r -> {
            Member m = r.me();
            sessions.remove(m.token);
            m.token = null;
            return "已退出";
        });
        on("/api/v1/Account/GetMemberInfo", r -> m("data", r.me()));
        on("/api/v1/Account/ModifyMemberInfo", r -> {
            Member m = r.me();
            for (String k : new String[]{"nick", "trueName", "sex", "birthday", "email"}) {
                if (r.p.containsKey(k)) {
                    String v = r.s(k);
                    switch (k) {
                        case "nick": m.nick = v; break;
                        case "trueName": m.trueName = v; break;
                        case "sex": m.sex = v; break;
                        case "birthday": m.birthday = v; break;
                        default: m.email = v; break;
                    }
                }
            }
            return "修改成功";
        });
    }

    private void cardRoutes() {
        Route list = r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            cardsOf(r.me()).forEach(c -> l.add(cardOut(c)));
            return l;
        };
        on("/api/v2/Card/GetMyCard", list);
        on("/api/v3/Card/GetMyCard", r -> {
            List<Card> l = cardsOf(r.me());
            boolean vip = false, giftCard = false;
            for (Card c : l) {
                vip |= !c.cardtype.equals("3");
                giftCard |= c.cardtype.equals("3");
            }
            if (vip && giftCard) {
                throw new Fail(-42, "您的会员卡与幸福卡需要合并");
            }
            return list.on(r);
        });
        on("/api/v3/Card/CardMerge", r -> {
            Member m = r.me();
            Card vip = vipCard(m);
            if (vip == null) {
                throw new Fail(-39, "请先绑定会员卡");
            }
            double sum = 0;
            for (Card c : cardsOf(m)) {
                if (c.cardtype.equals("3")) {
                    sum += c.money;
                    record(c, "合并转出", c.money, 0, "");
                    c.money = 0;
                    c.owner = null;
                }
            }
            vip.money = r2(vip.money + sum);
            record(vip, "合并转入", -sum, 0, "");
            return String.format("合并成功，%.2f元已转入会员卡%s", sum, vip.cardno);
        });
        on("/api/v2/Card/icrealcardadjust", r -> {
            if (!r.me().mobile.equals(r.s("phoneno"))) {
                throw new Fail(-1, "手机号与会员卡不符");
            }
            myCard(r.me(), r.s("cardno")).enable = r.i("state") == 1;
            return r.i("state") == 1 ? "实体卡已启用" : "实体卡已停用";
        });
        on("/api/v2/Card/MemberUnicregist", r -> {
            Member m = r.me();
            Card c = myCard(m, r.s("cardno"));
            checkSms(m.mobile, r.s("yzm"));
            c.owner = null;
            return "解绑成功";
        });
        on("/api/v2/Card/MemberBindCard", r -> {
            Member m = r.me();
            checkSms(r.s("mobile"), r.s("yzm"));
            Card c = cards.get(r.s("cardno"));
            if (c == null) {
                throw new Fail(-1, "卡号不存在");
            }
            if (c.owner != null) {
                throw new Fail(-1, c.owner.equals(m.mobile) ? "该卡已绑定" : "该卡已被其他账号绑定");
            }
            if (!c.cardtype.equals("3") && vipCard(m) != null) {
                throw new Fail(-1, "您已绑定会员卡");
            }
            c.owner = m.mobile;
            return m("hasTicket", !c.cardtype.equals("3") && welcome(c));
        });
        on("/api/v2/Card/MemberIcselfregist", r -> {
            Member m = r.me();
            if (vipCard(m) != null) {
                throw new Fail(-1, "您已拥有会员卡");
            }
            Card c = new Card();
            c.cardno = "88001" + String.format("%011d", ++seq);
            c.cardtype = "1";
            c.owner = m.mobile;
            cards.put(c.cardno, c);
            return m("hasTicket", welcome(c));
        });
        on("/api/v2/Card/GetICRecord", r -> {
            Card c = myCard(r.me(), r.s("cardno"));
            String from = r.s("startdate"), to = r.s("enddate");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> rec : c.records) {
                String date = ((String) rec.get("recdate")).substring(0, 10);
                if ((from.isEmpty() || date.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0)
                        && (to.isEmpty() || date.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0)) {
                    l.add(rec);
                }
            }
            return r.page(l);
        });
        on("/api/v2/Card/GetTicticket", r -> {
            Card c = myCard(r.me(), r.s("cardno"));
            List<Ticket> l = new ArrayList<>();
            for (Ticket t : c.tickets) {
                t.state = ticketState(t);
                if (t.state == r.i("state")) {
                    l.add(t);
                }
            }
            return m("cardno", c.cardno, "tickets", r.page(l));
        });
        on("/api/v2/Card/Getconsumecode", r -> {
            Member m = r.me();
            Card c = myCard(m, r.s("cardno"));
            if (System.currentTimeMillis() - c.lastCode < 2000) {
                throw new Fail(41, "刷新太频繁，请稍后再试");
            }
            c.lastCode = System.currentTimeMillis();
            String code = "66" + String.format("%016d", Math.abs(random.nextLong()) % 10000000000000000L);
            PayCode pc = new PayCode();
            pc.cardno = c.cardno;
            pc.issued = c.lastCode;
            payCodes.put(code, pc);
            String img = "https://img.bakeryapp.example/code/" + code + ".png";
            return m("barcodeurl", img, "cardno", c.cardno, "consumecode", code, "phoneno", m.mobile, "qrcodeurl", img, "wxopenid", "");
        });
        on("/api/v2/Card/Checkconsumecode", r -> {
            myCard(r.me(), r.s("cardno"));
            String code = r.s("consumecode");
            PayCode pc = payCodes.get(code);
            if (pc == null || !pc.cardno.equals(r.s("cardno"))) {
                throw new Fail(303, "付款码无效", m("consumecode", code));
            }
            if (pc.used) {
                throw new Fail(301, "付款码已使用", m("consumecode", code));
            }
            if (System.currentTimeMillis() - pc.issued > 90000) {
                throw new Fail(302, "付款码已过期", m("consumecode", code));
            }
            throw new Fail(309, "等待付款", m("consumecode", code));
        });
        // the till of a store: takes a member's pay code
        on("/pos/Consume", r -> {
            PayCode pc = payCodes.get(r.s("consumecode"));
            if (pc == null || pc.used || System.currentTimeMillis() - pc.issued > 90000) {
                throw new Fail(302, "付款码无效或已过期");
            }
            Card c = cards.get(pc.cardno);
            double amount = r.d("money");
            if (c.money < amount) {
                throw new Fail(-40, "会员卡余额不足");
            }
            c.money = r2(c.money - amount);
            c.point += (int) amount;
            record(c, "消费", amount, 0, r.s("shopname").isEmpty() ? "门店收银" : r.s("shopname"));
            pc.used = true;
            return cardOut(c);
        });
        on("/api/v3/Card/ICqrcodeverify", r -> {
            Card c = myCard(r.me(), r.s("cardno"));
            JsonObject code = code("rechargeCodes", r.s("qrcode"));
            if (code == null) {
                throw new Fail(-1, "充值码无效");
            }
            usedCodes.add(r.s("qrcode").toUpperCase());
            double money = code.get("money").getAsDouble();
            c.money = r2(c.money + money);
            record(c, "充值", -money, 0, "充值码");
            return String.format("充值成功，%.2f元已到账", money);
        });
        on("/api/v1/Pay/PaymentRequest", r -> {
            Member m = r.me();
            if (r.s("billNO").isEmpty() ? vipCard(m) == null : cards.get(r.s("billNO")) == null) {
                throw new Fail(-39, "会员卡无效");
            }
            return payRequest(r.i("paytype"), "R" + (++seq), r.d("chargemoney"));
        });
    }

    private void couponRoutes() {
        on("/api/v1/Coupon/GetMyCouponList", r -> {
            Member m = r.me();
            List<Gift> l = new ArrayList<>();
            for (Gift g : gifts.values()) {
                if (m.mobile.equals(g.owner) && giftState(g) == r.i("state")) {
                    g.state = giftState(g);
                    l.add(g);
                }
            }
            return r.page(l);
        });
        on("/api/v1/Coupon/GetTicketCodeById", r -> mine(r.me(), r.i("mcID")).code);
        on("/api/v1/Coupon/CouponForward", r -> {
            Gift g = mine(r.me(), r.i("mcid"));
            if (giftState(g) != 3 || g.giveStatus < -1) { // one waiting for a friend (-1) can be given again
                throw new Fail(-1, "该券不可转赠");
            }
            g.giveStatus = -1;
            g.forwardCode = "F" + g.mcid + String.format("%04d", random.nextInt(10000));
            return m("forwardCode", g.forwardCode, "productname", g.productname, "message", r.s("message"));
        });
        on("/api/v1/Coupon/BindCoupon", r -> {
            Member m = r.me();
            String code = r.s("ticketcode");
            if (r.p.containsKey("yzm")) {
                checkSms(m.mobile, r.s("yzm"));
            }
            for (Gift g : gifts.values()) {
                if (code.equals(g.forwardCode) && g.giveStatus == -1) {
                    if (m.mobile.equals(g.owner)) {
                        throw new Fail(-1, "不能领取自己转赠的券");
                    }
                    g.giveStatus = -2;
                    gift(m, g.productname, g.productBaseId, g.price, 30).giveStatus = 1;
                    g.forwardCode = null;
                    return "领取成功";
                }
            }
            JsonObject c = code("giftCodes", code);
            if (c == null) {
                throw new Fail(-1, "券码无效");
            }
            usedCodes.add(code.toUpperCase());
            gift(m, c.get("productname").getAsString(), c.get("productBaseId").getAsInt(), c.get("price").getAsDouble(), c.get("days").getAsInt());
            return "绑定成功";
        });
        on("/api/v1/Coupon/CheckQrcode", r -> {
            r.me();
            if (code("giftCodes", r.s("qrcode")) != null) {
                return m("codeType", 1);
            }
            if (code("packageCodes", r.s("qrcode")) != null) {
                return m("codeType", 2);
            }
            throw new Fail(-1, "券码无效");
        });
        on("/api/v2/Coupon/GetPackageInfoByQrcode", r -> {
            r.me();
            JsonObject c = code("packageCodes", r.s("qrcode"));
            if (c == null) {
                throw new Fail(-1, "券码无效");
            }
            return c;
        });
        on("/api/v1/Coupon/GetTicketsByQrcode", r -> {
            Member m = r.me();
            JsonObject c = code("packageCodes", r.s("qrcode"));
            if (c == null) {
                throw new Fail(-1, "券码无效");
            }
            usedCodes.add(r.s("qrcode").toUpperCase());
            for (JsonElement e : c.getAsJsonArray("couponList")) {
                JsonObject o = e.getAsJsonObject();
                for (int i = 0; i < o.get("nums").getAsInt(); i++) {
                    gift(m, o.get("couponName").getAsString(), o.get("productBaseId").getAsInt(), o.get("price").getAsDouble(), 90);
                }
            }
            return "领取成功";
        });
        on("/api/v2/Coupon/GetProductsByQrcode", r -> {
            r.me();
            JsonObject c = code("exchangeCodes", r.s("qrcode"));
            if (c == null) {
                throw new Fail(-1, "提货码无效");
            }
            List<Map<String, Object>> l = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("goods")) {
                JsonObject g = goods(e.getAsInt()), p = product(g.get("productBaseId").getAsInt());
                l.add(m("goodsBaseId", g.get("goodsBaseId").getAsInt(), "relationId", g.get("relationId").getAsInt(), "price", g.get("price").getAsDouble(),
                        "title", p.get("title").getAsString(), "subTitle", props(g), "imageUrl", p.get("image").getAsString()));
            }
            return l;
        });
    }

    Gift mine(Member m, int mcid) {
        Gift g = gifts.get(mcid);
        if (g == null || !m.mobile.equals(g.owner)) {
            throw new Fail(-1, "券不存在");
        }
        return g;
    }

    private void catalogueRoutes() {
        on("/api/SystemVersion/GetAppVersion", r -> d.get("appVersion"));
        on("/api/SystemVersion/GetSytemDateTimeTicks", r -> (System.currentTimeMillis() + clockSkew) / 1000);
        on("/api/SystemVersion/GetConfigByKey", r -> {
            JsonElement v = d.getAsJsonObject("config").get(r.s("key"));
            if (v == null) {
                throw new Fail(-1, "配置不存在");
            }
            return m("configValue", v.getAsString());
        });
        on("/api/v3/Booth/GetList", r -> {
            JsonElement l = d.getAsJsonObject("banners").get(r.s("code"));
            return l == null ? new JsonArray() : l;
        });
        on("/api/v2/Store/GetAllStore", r -> storeList(r, null));
        on("/api/v2/Store/GetAllStoreByStoreName", r -> r.page(storeList(r, r.s("storeName"))));
        on("/api/v1/WaiMai/Store/GetAllStoresByStoreName", r -> {
            List<Map<String, Object>> l = storeList(r, r.s("storeName"));
            l.removeIf(s -> ((JsonElement) s.get("isWaimaiClose")).getAsInt() == 1);
            return r.page(l);
        });
        on("/api/v2/Store/GetDetail", r -> storeOut(store(r.i("storeId")), r.d("lat"), r.d("lng")));
        on("/api/v2/Store/ShopQrcodequery", r -> {
            for (JsonElement e : d.getAsJsonArray("shopQrcodes")) {
                if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(r.s("qrcode"))) {
                    return m("shopid", e.getAsJsonObject().get("shopid").getAsLong(), "shopname", e.getAsJsonObject().get("shopname").getAsString());
                }
            }
            throw new Fail(-1, "无效的门店二维码");
        });
        on("/api/v3/Product/GetIndexTagList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            tags("store").forEach(t -> l.add(tagOut(t)));
            return l;
        });
        on("/api/v3/Product/GetIndexGoodsList", r -> {
            if (store(r.i("storeid")).get("isCakeClose").getAsInt() == 1) {
                return new ArrayList<>();
            }
            return indexGoods("store");
        });
        on("/api/v3/Product/GetStockProductList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            if (store(r.i("storeid")).get("isCakeClose").getAsInt() == 0) {
                for (JsonObject t : tags("store")) {
                    for (JsonObject p : productsIn("store", t.get("tagBaseId").getAsInt())) {
                        if (p.get("stockDays").getAsInt() == 0 && stock.get(cheapest(p).get("goodsBaseId").getAsInt()) > 0) {
                            l.add(tagOut(t));
                            break;
                        }
                    }
                }
            }
            return l;
        });
        on("/api/v3/Product/GetDetail", r -> detail(product(r.i("productid"))));
        on("/api/v2/Mall/GetGoodDetail", r -> detail(product(r.i("productId"))));
        on("/api/v1/WaiMai/Product/GetDetail", r -> detail(product(r.i("productid"))));
        on("/api/v3/Product/GetMyCollectList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            r.me().favs.forEach(id -> l.add(productCard(product(id))));
            return r.page(l);
        });
        on("/api/v3/Product/CheckCollect", r -> m("collected", r.me().favs.contains(r.i("productBaseId"))));
        on("/api/v3/Product/AddCollect", r -> {
            product(r.i("productBaseId"));
            r.me().favs.add(r.i("productBaseId"));
            return "已收藏";
        });
        on("/api/v3/Product/CancelCollect", r -> {
            r.me().favs.remove(r.i("productBaseId"));
            return "已取消收藏";
        });
        on("/api/v3/Product/GetProductList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            productsIn("store", r.i("tagBaseId")).forEach(p -> l.add(productCard(p)));
            return r.page(l);
        });
        on("/api/v2/Mall/GetIndexTagsList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            tags("mall").forEach(t -> l.add(tagOut(t)));
            return l;
        });
        on("/api/v2/Mall/GetIndexGoodsList", r -> indexGoods("mall"));
        on("/api/v2/Mall/GetGoodsList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            productsIn("mall", r.i("tagBaseId")).forEach(p -> l.add(productCard(p)));
            return r.page(l);
        });
        on("/api/v2/Mall/GetProductListBySearch", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (JsonObject p : productsIn("mall", 0)) {
                if (p.get("title").getAsString().contains(r.s("name")) || p.get("subTitle").getAsString().contains(r.s("name"))) {
                    l.add(productCard(p));
                }
            }
            return r.page(l);
        });
        on("/api/v1/WaiMai/Product/GetTagsList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (JsonObject t : tags("store")) {
                List<Map<String, Object>> pl = waimaiProducts(t.get("tagBaseId").getAsInt());
                if (!pl.isEmpty()) {
                    Map<String, Object> o = tagOut(t);
                    o.put("productList", pl);
                    l.add(o);
                }
            }
            return l;
        });
        on("/api/v2/WaiMai/Product/GetProductList", r -> {
            if (store(r.i("storeId")).get("isWaimaiClose").getAsInt() == 1) {
                return new ArrayList<>();
            }
            return r.page(waimaiProducts(r.i("tagid")));
        });
    }

    List<Map<String, Object>> waimaiProducts(int tagId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (JsonObject p : productsIn("waimai", tagId)) {
            Map<String, Object> o = productCard(p);
            JsonObject g = cheapest(p);
            o.put("goodeBaseId", g.get("goodsBaseId").getAsInt());
            o.put("tagId", p.get("tagId").getAsInt());
            o.put("status", stock.get(g.get("goodsBaseId").getAsInt()) > 0 ? 1 : 2);
            o.put("isSingle", p.getAsJsonArray("goods").size() == 1);
            l.add(o);
        }
        return l;
    }

    private void treeRoutes() {
        on("/api/v2/HappinessTree/GetUserInfo", r -> {
            Member m = r.me();
            return m("lever", m.lever, "oLever", m.oLever, "nickName", m.treeNick, "status", 0);
        });
        on("/api/v1/HappinessTree/AddNickName", r -> {
            String nick = r.s("nickName");
            if (nick.isEmpty()) {
                throw new Fail(-1, "请输入昵称");
            }
            r.me().treeNick = nick;
            return "设置成功";
        });
        on("/api/v1/HappinessTree/Upgrade", r -> {
            Member m = r.me();
            int every = d.getAsJsonObject("treeReward").get("levels").getAsInt();
            for (int lv = m.oLever + 1; lv <= m.lever; lv++) {
                if (lv % every == 0) {
                    Reward w = new Reward();
                    w.rewardId = ++seq;
                    w.createTime = now();
                    m.rewards.add(w);
                }
            }
            m.oLever = m.lever;
            return "升级成功";
        });
        on("/api/v1/HappinessTree/MyRewards", r -> r.me().rewards);
        on("/api/v1/HappinessTree/GetRewards", r -> {
            Member m = r.me();
            for (Reward w : m.rewards) {
                if (w.rewardId == r.i("rewardId")) {
                    Card c = vipCard(m);
                    if (c == null) {
                        throw new Fail(-39, "请先绑定会员卡");
                    }
                    m.rewards.remove(w);
                    ticket(c, d.getAsJsonObject("treeReward"));
                    return "领取成功，奖励已放入优惠券";
                }
            }
            throw new Fail(-1, "奖励不存在或已领取");
        });
        on("/api/v1/HappinessTree/SignIn", r -> {
            Member m = r.me();
            List<String> images = new ArrayList<>();
            r.a("imageList").forEach(e -> images.add(e.getAsString()));
            if (r.i("type") == 1) {
                m.draft = m("contentId", 0, "content", r.s("content"), "imageList", images, "createTime", now(), "nickName", m.treeNick);
                return "已保存草稿";
            }
            if (r.s("content").isEmpty() && images.isEmpty()) {
                throw new Fail(-1, "请输入内容");
            }
            Post p = new Post();
            p.contentId = ++seq;
            p.content = r.s("content");
            p.imageList = images;
            p.createTime = now();
            p.owner = m.mobile;
            posts.add(0, p);
            m.draft = null;
            m.lever++;
            return "发布成功";
        });
        on("/api/v1/HappinessTree/GetTempSignInContent", r -> r.me().draft);
        on("/api/v1/HappinessTree/CancelTempSignInContent", r -> {
            r.me().draft = null;
            return "草稿已删除";
        });
        on("/api/v1/HappinessTree/GetMyContentList", r -> postList(r, false));
        on("/api/v1/HappinessTree/GetMySignInContentList", r -> postList(r, true));
        on("/api/v1/HappinessTree/RemoveSignInContent", r -> {
            Post p = post(r.i("contentId"));
            if (!p.owner.equals(r.me().mobile)) {
                throw new Fail(-1, "只能删除自己发布的内容");
            }
            posts.remove(p);
            return "删除成功";
        });
        on("/api/v1/HappinessTree/LikedStateChange", r -> {
            Post p = post(r.i("contentId"));
            if (!p.likes.add(r.me().mobile)) {
                p.likes.remove(r.me().mobile);
            }
            return "操作成功";
        });
    }

    Post post(int id) {
        for (Post p : posts) {
            if (p.contentId == id) {
                return p;
            }
        }
        throw new Fail(-1, "内容不存在");
    }

    List<Map<String, Object>> postList(Req r, boolean mineOnly) {
        Member me = r.me();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Post p : posts) {
            if (!mineOnly || p.owner.equals(me.mobile)) {
                Member owner = members.get(p.owner);
                boolean liked = p.likes.contains(me.mobile);
                l.add(m("contentId", p.contentId, "content", p.content, "imageList", p.imageList, "createTime", p.createTime,
                        "nickName", owner.treeNick != null ? owner.treeNick : owner.nick, "isStar", liked ? 1 : 0, "starTimes", p.likes.size(),
                        "creater", p.owner.equals(me.mobile), "like", liked));
            }
        }
        return r.page(l);
    }
}
