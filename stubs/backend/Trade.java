// Stand-in for the shop's API server: carts, address books, orders of every kind, payments, groupon and invoice endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Shop.m;
import static backend.Shop.now;
import static backend.Shop.r2;

class Trade {

    static final class Address {
        int consigneeId, provinceId, cityId, districtId;
        String realName, phone, fullAddress, postcode;
        float latitude, longitude;
        boolean isDefault, enabled;
        transient String owner, book;
        transient int storeId;
    }

    static final class Order {
        String orderCode, tpP_OrderStatus, createTime, payTime, confrimReceiveTime, takeCode, remark, contactName, contactPhone, address,
                storeName, storeAddress, storePhone, dm_name, dm_mobile;
        int orderStatus, orderType, payMethod, expressStatus;
        double payMoney, orderMoney, discountMoney, freightMoney, rebate;
        List<Map<String, Object>> orderGoodsList = new ArrayList<>(), discountList = new ArrayList<>(), grouponOrders;
        Map<String, Object> invoiceModel;
        Integer orderBaseId, grouponId, quantity, numbers, grouponType, storeId;
        String grouponName, goodsName, imagePath, leaderCode, fullAddress, icTradeNO;
        Double price, originalPrice, grouponPrice, costPrice;
        Long expirtime;
        transient String owner, kind, skuCode;
        transient long created, paid, groupEnds;
        transient boolean invoiced, stockBack;
        transient int id;
        transient List<int[]> items = new ArrayList<>();
        transient List<Integer> gifts = new ArrayList<>();
    }

    private final Shop s;
    private final List<Address> addresses = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> invoices = new ArrayList<>();

    Trade(Shop shop) {
        s = shop;
        cartRoutes();
        addressRoutes();
        storeOrderRoutes();
        mallOrderRoutes();
        grouponRoutes();
        invoiceRoutes();
    }

    // ---- shared order helpers

    List<int[]> items(JsonArray list) {
        List<int[]> l = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            int q = o.has("goodsQuantity") ? o.get("goodsQuantity").getAsInt() : 1;
            if (q <= 0) {
                throw new Shop.Fail(-1, "商品数量有误");
            }
            l.add(new int[]{o.get("goodsBaseId").getAsInt(), q});
        }
        if (l.isEmpty()) {
            throw new Shop.Fail(-1, "请选择商品");
        }
        return l;
    }

    Map<String, Object> line(int goodsBaseId, int qty) {
        JsonObject g = s.goods(goodsBaseId), p = s.product(g.get("productBaseId").getAsInt());
        return m("goodsTitle", p.get("title").getAsString(), "goodsImage", p.get("image").getAsString(), "goodsPrice", g.get("price").getAsDouble(),
                "costPrice", g.get("costPrice").getAsDouble(), "goodsQuantity", qty, "goodsPropery", Shop.props(g), "goodsBaseId", goodsBaseId,
                "productBaseId", p.get("productBaseId").getAsInt(), "goodsRelationId", g.get("relationId").getAsInt());
    }

    Order quote(Shop.Member m, String kind, String channel, List<int[]> items, JsonArray discounts) {
        Order o = new Order();
        o.owner = m.mobile;
        o.kind = kind;
        o.items = items;
        o.storeName = "线上商城"; // a store order names its store after this
        for (int[] it : items) {
            Map<String, Object> l = line(it[0], it[1]);
            if (!s.in(s.product((Integer) l.get("productBaseId")), channel)) {
                throw new Shop.Fail(-1, l.get("goodsTitle") + " 不在本渠道销售");
            }
            if (s.stock.get(it[0]) < it[1]) {
                throw new Shop.Fail(-1, l.get("goodsTitle") + " 库存不足");
            }
            o.orderGoodsList.add(l);
            o.orderMoney += (Double) l.get("goodsPrice") * it[1];
        }
        o.orderMoney = r2(o.orderMoney);
        discount(m, o, discounts);
        return o;
    }

    void discount(Shop.Member m, Order o, JsonArray list) {
        double left = o.orderMoney;
        for (JsonElement e : list) {
            JsonObject x = e.getAsJsonObject();
            int id = x.get("discountCouponId").getAsInt(), type = x.has("discountCouponType") ? x.get("discountCouponType").getAsInt() : 1;
            double amount;
            String name, cardNo = "";
            if (type == 2) {
                Shop.Gift g = s.mine(m, id);
                Double unit = unitPrice(o, g.productBaseId);
                if (s.giftState(g) != 3 || g.giveStatus < 0 || unit == null) {
                    throw new Shop.Fail(-1, "礼品券“" + g.productname + "”不可用于本订单");
                }
                amount = Math.min(g.price, unit);
                name = g.productname;
            } else {
                Shop.Ticket t = ticket(m, id);
                if (t == null || !applies(t, o)) {
                    throw new Shop.Fail(-1, "优惠券不可用于本订单");
                }
                amount = t.je;
                name = t.ticketname;
                cardNo = t.cardno;
            }
            amount = Math.min(amount, left);
            left -= amount;
            o.discountList.add(m("discountCouponId", id, "discountCouponName", name, "cardNo", cardNo, "discountCouponMoney", r2(amount), "discountCouponType", type));
        }
        o.discountMoney = r2(o.orderMoney - left);
    }

    Double unitPrice(Order o, int productBaseId) {
        for (Map<String, Object> l : o.orderGoodsList) {
            if ((Integer) l.get("productBaseId") == productBaseId) {
                return (Double) l.get("goodsPrice");
            }
        }
        return null;
    }

    Shop.Ticket ticket(Shop.Member m, int id) {
        for (Shop.Card c : s.cardsOf(m)) {
            for (Shop.Ticket t : c.tickets) {
                if (t.ticketid == id && s.ticketState(t) == 2) {
                    return t;
                }
            }
        }
        return null;
    }

    boolean applies(Shop.Ticket t, Order o) {
        return s.ticketState(t) == 2 && o.orderMoney >= t.minMoney && (t.productid == 0 || unitPrice(o, t.productid) != null);
    }

    List<JsonObject> tickets(Shop.Member m, Order o) {
        List<JsonObject> l = new ArrayList<>();
        for (Shop.Card c : s.cardsOf(m)) {
            for (Shop.Ticket t : c.tickets) {
                if (applies(t, o)) {
                    JsonObject j = ShopServer.GSON.toJsonTree(t).getAsJsonObject();
                    j.addProperty("state", 1); // the checkout's state: usable for this order
                    l.add(j);
                }
            }
        }
        return l;
    }

    List<Shop.Gift> gifts(Shop.Member m, Order o) {
        List<Shop.Gift> l = new ArrayList<>();
        for (Shop.Gift g : s.gifts.values()) {
            if (m.mobile.equals(g.owner) && s.giftState(g) == 3 && g.giveStatus >= 0 && unitPrice(o, g.productBaseId) != null) {
                l.add(g);
            }
        }
        return l;
    }

    Order preview(Shop.Req r) {
        Shop.Member m = r.me();
        Order o = new Order();
        o.owner = m.mobile;
        for (int[] it : items(r.a("goodsList"))) {
            o.orderGoodsList.add(line(it[0], it[1]));
            o.orderMoney += s.goods(it[0]).get("price").getAsDouble() * it[1];
        }
        return o;
    }

    double freight(String rule, double amount) {
        JsonObject f = s.d.getAsJsonObject(rule);
        if (rule.equals("mallFreight")) {
            return amount >= f.get("youxuanOrderMoney").getAsDouble() ? 0 : f.get("youxuanFreightMoney").getAsDouble();
        }
        if (amount >= f.get("freeMoney").getAsDouble()) {
            return 0;
        }
        for (JsonElement e : f.getAsJsonArray("freightRuleList")) {
            JsonObject x = e.getAsJsonObject();
            if (amount >= x.get("minMoney").getAsDouble() && amount < x.get("maxMoney").getAsDouble()) {
                return x.get("freightMoney").getAsDouble();
            }
        }
        return 0;
    }

    void total(Order o) {
        o.payMoney = r2(o.orderMoney - o.discountMoney + o.freightMoney);
    }

    Map<String, Object> previewOut(Order o) {
        total(o);
        return m("payAmount", o.payMoney, "freightMoney", o.freightMoney);
    }

    Order commit(Shop.Member m, Order o, int payMethod, String card, int invoiceId, String prefix) {
        total(o);
        if (payMethod == 3 && o.payMoney > 0) {
            Shop.Card c = card.isEmpty() ? s.vipCard(m) : s.myCard(m, card);
            if (c == null || c.cardtype.equals("3")) {
                throw new Shop.Fail(-39, "请先绑定会员卡");
            }
            if (c.money < o.payMoney) {
                throw new Shop.Fail(-40, "会员卡余额不足，请先充值或选择其他支付方式");
            }
        }
        for (int[] it : o.items) {
            s.stock.merge(it[0], -it[1], Integer::sum);
        }
        for (Map<String, Object> x : o.discountList) {
            int id = (Integer) x.get("discountCouponId");
            if ((Integer) x.get("discountCouponType") == 2) {
                s.gifts.get(id).state = 0;
            } else {
                ticket(m, id).state = 1;
            }
        }
        o.id = ++s.seq;
        o.orderCode = prefix + new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()) + o.id;
        o.created = System.currentTimeMillis();
        o.createTime = now();
        o.payMethod = payMethod;
        if (invoiceId > 0) {
            o.invoiceModel = title(m, invoiceId);
        }
        orders.put(o.orderCode, o);
        return o;
    }

    Map<String, Object> title(Shop.Member m, int invoiceId) {
        for (Map<String, Object> t : m.titles) {
            if ((Integer) t.get("invoiceId") == invoiceId) {
                Map<String, Object> copy = new LinkedHashMap<>(t);
                copy.put("isOpenInvoice", 1);
                return copy;
            }
        }
        throw new Shop.Fail(-1, "发票抬头不存在");
    }

    Map<String, Object> pay(Shop.Member m, Order o, int method, String card) {
        if (o.orderStatus != (o.kind.equals("groupon") ? 0 : 1)) {
            throw new Shop.Fail(-1, "订单当前状态不能支付");
        }
        o.payMethod = method;
        if (method == 3 || o.payMoney <= 0) {
            if (o.payMoney > 0) {
                s.charge(m, card, o.payMoney, o.storeName != null ? o.storeName : "线上商城");
            }
            paid(o);
            return m("orderCode", o.orderCode, "payAmount", o.payMoney, "payMethod", String.valueOf(method), "payed", true, "paymentrequest", "");
        }
        if (method != 1 && method != 2) {
            throw new Shop.Fail(-1, "不支持的支付方式");
        }
        return m("orderCode", o.orderCode, "payAmount", o.payMoney, "payMethod", String.valueOf(method), "payed", false,
                "paymentrequest", s.payRequest(method, o.orderCode, o.payMoney));
    }

    void paid(Order o) {
        o.paid = System.currentTimeMillis();
        o.payTime = now();
        if (o.kind.equals("groupon")) {
            JsonObject g = s.groupons.get(o.grouponId);
            g.addProperty("saleCount", g.has("saleCount") ? g.get("saleCount").getAsInt() + o.quantity : o.quantity);
            if (o.orderType == 1) {
                formed(o);
            } else {
                o.orderStatus = 1;
                o.groupEnds = o.orderType == 2 ? o.paid + 86400000L : orders.get(o.leaderCode).groupEnds;
                List<Order> group = group(o.leaderCode, 1);
                if (group.size() >= o.numbers) {
                    group.forEach(this::formed);
                }
            }
            return;
        }
        o.orderStatus = 2;
        if (!o.kind.equals("mall") && o.orderType == 1) {
            o.takeCode = String.valueOf(10000000 + s.random.nextInt(90000000));
        }
        if (o.kind.equals("mall")) {
            o.expressStatus = 1;
        }
    }

    void formed(Order o) {
        o.orderStatus = 2;
        if (o.grouponType == 0) {
            JsonObject g = s.groupons.get(o.grouponId);
            for (int i = 0; i < o.quantity; i++) {
                o.gifts.add(s.gift(s.members.get(o.owner), o.goodsName, g.get("productBaseId").getAsInt(), o.originalPrice, 30).mcid);
            }
            o.orderStatus = 4;
        }
    }

    List<Order> group(String leaderCode, int status) {
        List<Order> l = new ArrayList<>();
        for (Order x : orders.values()) {
            if (leaderCode.equals(x.leaderCode) && x.orderStatus == status) {
                l.add(x);
            }
        }
        return l;
    }

    void restock(Order o) {
        if (!o.stockBack) {
            o.stockBack = true;
            for (int[] it : o.items) {
                s.stock.merge(it[0], it[1], Integer::sum);
            }
            JsonObject g = o.grouponId == null ? null : s.groupons.get(o.grouponId);
            if (g != null && g.get("isLimitlessStock").getAsInt() == 0) {
                g.addProperty("stocks", g.get("stocks").getAsInt() + o.quantity);
            }
        }
    }

    Order tick(Order o) {
        long now = System.currentTimeMillis();
        if (o.kind.equals("groupon")) {
            if (o.orderStatus == 0 && now > o.created + 600000L) {
                o.orderStatus = 5;
                restock(o);
            } else if (o.orderStatus == 1 && now > o.groupEnds) {
                o.orderStatus = 6;
                s.refund(s.members.get(o.owner), o.payMethod == 3 ? o.payMoney : 0, "拼团失败退款");
                restock(o);
            }
            o.expirtime = Math.max(0, (o.orderStatus == 0 ? o.created + 600000L - now : o.orderStatus == 1 ? o.groupEnds - now : 0) / 1000);
            o.grouponOrders = new ArrayList<>();
            if (o.leaderCode != null && !o.leaderCode.isEmpty()) {
                for (Order x : orders.values()) {
                    if (o.leaderCode.equals(x.leaderCode) && x.orderStatus >= 1 && x.orderStatus <= 4) {
                        o.grouponOrders.add(m("isLeader", x.orderCode.equals(x.leaderCode), "headImgurl", "", "orderCode", x.orderCode));
                    }
                }
            }
        } else if (o.orderStatus == 1 && now > o.created + 1800000L) {
            o.orderStatus = 9;
            restock(o);
        } else if (o.orderStatus == 2 && o.kind.equals("mall")) {
            o.expressStatus = now - o.paid < 60000 ? 1 : now - o.paid < 600000 ? 2 : 3;
        } else if (o.orderStatus == 2 && o.orderType == 2) {
            o.tpP_OrderStatus = now - o.paid < 60000 ? "1" : now - o.paid < 600000 ? "3" : "4";
            if (!o.tpP_OrderStatus.equals("1")) {
                o.dm_name = "王师傅";
                o.dm_mobile = "13800000001";
            }
        }
        return o;
    }

    Order order(Shop.Req r, String kind) {
        Shop.Member m = r.me();
        Order o = orders.get(r.s("orderCode"));
        if (o == null || !o.owner.equals(m.mobile) || !kind.contains(o.kind)) {
            throw new Shop.Fail(-1, "订单不存在");
        }
        return tick(o);
    }

    Map<String, Object> result(Map<String, Object> pay) {
        pay.remove("payAmount");
        return pay;
    }

    Address address(Shop.Member m, String book, int id) {
        for (Address a : addresses) {
            if (a.consigneeId == id && a.owner.equals(m.mobile) && a.book.equals(book)) {
                return a;
            }
        }
        throw new Shop.Fail(-1, "请选择收货地址");
    }

    // ---- carts

    List<Map<String, Object>> takeoutCart(Shop.Member m, int storeId) {
        JsonObject st = s.store(storeId);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : m.takeout.computeIfAbsent(storeId, k -> new LinkedHashMap<>()).entrySet()) {
            Map<String, Object> x = line(e.getKey(), e.getValue());
            int left = s.stock.get(e.getKey());
            l.add(m("shoppingCartId", storeId * 100000 + e.getKey(), "storeRelationId", st.get("relationId").getAsInt(), "storeId", storeId,
                    "goodsId", e.getKey(), "goodsBaseId", e.getKey(), "goodsQuantity", e.getValue(), "stockQuantity", left, "isCheck", true,
                    "goodsRelationId", x.get("goodsRelationId"), "mobile", m.mobile, "title", x.get("goodsTitle"), "imageUrl", x.get("goodsImage"),
                    "price", x.get("goodsPrice"), "costPrice", x.get("costPrice"), "status", left > 0 ? 1 : 2, "goodsProperty", x.get("goodsPropery"),
                    "productBaseId", x.get("productBaseId")));
        }
        return l;
    }

    private void cartRoutes() {
        s.on("/api/v1/WaiMai/ShoppingCart/GetMyShoppingCart", r -> takeoutCart(r.me(), r.i("storeId")));
        s.on("/api/v1/WaiMai/ShoppingCart/Add", r -> {
            Map<Integer, Integer> cart = r.me().takeout.computeIfAbsent(s.store(r.i("storeId")).get("storeId").getAsInt(), k -> new LinkedHashMap<>());
            int id = r.i("goodsBaseId"), q = cart.getOrDefault(id, 0) + Math.max(1, r.i("quantity"));
            if (!s.in(s.product(s.goods(id).get("productBaseId").getAsInt()), "waimai")) {
                throw new Shop.Fail(-1, "该商品不支持外卖");
            }
            if (q > s.stock.get(id)) {
                throw new Shop.Fail(-1, "库存不足");
            }
            cart.put(id, q);
            return "已加入购物车";
        });
        Shop.Route change = r -> {
            Map<Integer, Integer> cart = r.me().takeout.computeIfAbsent(r.i("storeId"), k -> new LinkedHashMap<>());
            int id = r.i("goodsBaseId"), q = r.i("quantity");
            if (q > s.stock.get(s.goods(id).get("goodsBaseId").getAsInt())) {
                throw new Shop.Fail(-1, "库存不足");
            }
            if (q <= 0) {
                cart.remove(id);
            } else {
                cart.put(id, q);
            }
            return "已更新";
        };
        s.on("/api/v1/WaiMai/ShoppingCart/ChangeQuantity", change);
        s.on("/api/v1/WaiMai/ShoppingCart/Remove", r -> {
            Map<Integer, Integer> cart = r.me().takeout.computeIfAbsent(r.i("storeId"), k -> new LinkedHashMap<>());
            int id = r.i("goodsBaseId"), q = cart.getOrDefault(id, 0) - Math.max(1, r.i("quantity"));
            if (q <= 0) {
                cart.remove(id);
            } else {
                cart.put(id, q);
            }
            return "已更新";
        });
        s.on("/api/v1/WaiMai/ShoppingCart/Clean", r -> {
            r.me().takeout.remove(r.i("storeId"));
            return "购物车已清空";
        });
        s.on("/api/v1/WaiMai/ShoppingCart/RemoveNoStockItem", r -> {
            r.me().takeout.computeIfAbsent(r.i("storeId"), k -> new LinkedHashMap<>()).keySet().removeIf(id -> s.stock.get(id) <= 0);
            return "已清除失效商品";
        });
        s.on("/api/v1/WaiMai/Order/GetFreightRule", r -> s.d.get("waimaiFreight"));
        s.on("/api/v2/Mall/GetFreightRule", r -> s.d.get("mallFreight"));
        s.on("/api/v2/Mall/AddShoppingCart", r -> {
            Shop.Member m = r.me();
            int id = r.i("goodsBaseId");
            if (!s.in(s.product(s.goods(id).get("productBaseId").getAsInt()), "mall")) {
                throw new Shop.Fail(-1, "该商品不支持全国送");
            }
            int[] line = m.mall.computeIfAbsent(id, k -> new int[]{0, 1});
            if (line[0] + Math.max(1, r.i("quantity")) > s.stock.get(id)) {
                throw new Shop.Fail(-1, "库存不足");
            }
            line[0] += Math.max(1, r.i("quantity"));
            return "已加入购物车";
        });
        s.on("/api/v2/Mall/GetShoppingCartList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map.Entry<Integer, int[]> e : r.me().mall.entrySet()) {
                Map<String, Object> x = line(e.getKey(), e.getValue()[0]);
                l.add(m("goodsBaseId", e.getKey(), "goodsRelationId", x.get("goodsRelationId"), "goodsQuantity", e.getValue()[0],
                        "goodsProperty", x.get("goodsPropery"), "title", x.get("goodsTitle"), "imageUrl", x.get("goodsImage"), "price", x.get("goodsPrice"),
                        "costPrice", x.get("costPrice"), "discount", (Double) x.get("goodsPrice") < (Double) x.get("costPrice"), "isCheck", e.getValue()[1] == 1));
            }
            return l;
        });
        s.on("/api/v2/Mall/ShoppingCartSetCheck", r -> {
            Shop.Member m = r.me();
            for (JsonElement e : r.a("goodsIdList")) {
                int[] line = m.mall.get(e.getAsInt());
                if (line != null) {
                    line[1] = r.b("isCheck") ? 1 : 0;
                }
            }
            return "已更新";
        });
        s.on("/api/v2/Mall/ShoppingCartChangeQuantity", r -> {
            int[] line = r.me().mall.get(r.i("goodsBaseId"));
            if (line == null) {
                throw new Shop.Fail(-1, "购物车中没有该商品");
            }
            if (r.i("quantity") > s.stock.get(r.i("goodsBaseId"))) {
                throw new Shop.Fail(-1, "库存不足");
            }
            line[0] = Math.max(1, r.i("quantity"));
            return "已更新";
        });
        s.on("/api/v2/Mall/ShoppingCartDelete", r -> {
            Shop.Member m = r.me();
            r.a("ids").forEach(e -> m.mall.remove(e.getAsInt()));
            return "已删除";
        });
    }

    // ---- address books

    List<Address> book(Shop.Member m, String book, int storeId) {
        List<Address> l = new ArrayList<>();
        for (Address a : addresses) {
            if (a.owner.equals(m.mobile) && a.book.equals(book)) {
                enabled(a, storeId);
                l.add(a);
            }
        }
        return l;
    }

    void enabled(Address a, int storeId) {
        JsonObject st = s.stores.get(storeId);
        a.enabled = st == null ? a.book.equals("mall")
                : Shop.km(a.latitude, a.longitude, st.get("latitude").getAsDouble(), st.get("longitude").getAsDouble()) <= st.get("deliveryKm").getAsDouble();
    }

    Address save(Shop.Req r, String book) {
        Shop.Member m = r.me();
        if (r.s("phone").isEmpty() || r.s("fullAddress").isEmpty()) {
            throw new Shop.Fail(-1, "请填写完整的收货信息");
        }
        Address a;
        if (r.i("consigneeId") > 0) {
            a = address(m, book, r.i("consigneeId"));
        } else {
            a = new Address();
            a.consigneeId = ++s.seq;
            a.owner = m.mobile;
            a.book = book;
            addresses.add(a);
        }
        a.realName = r.p.containsKey("linkName") ? r.s("linkName") : r.s("realName");
        a.phone = r.s("phone");
        a.fullAddress = r.s("fullAddress");
        a.postcode = r.s("postcode");
        a.latitude = (float) r.d("latitude");
        a.longitude = (float) r.d("longitude");
        a.provinceId = r.i("provinceId");
        a.cityId = r.i("cityId");
        a.districtId = r.i("districtId");
        a.storeId = r.i("storeId");
        if (r.b("isDefault") || book(m, book, 0).size() == 1) {
            book(m, book, 0).forEach(x -> x.isDefault = x == a);
        }
        enabled(a, a.storeId);
        return a;
    }

    Object delete(Shop.Req r, String book) {
        addresses.remove(address(r.me(), book, r.i("consigneeId")));
        return "已删除";
    }

    private void addressRoutes() {
        s.on("/api/v3/ShippingAddress/GetNewListByStoreId", r -> book(r.me(), "v3", r.i("storeId")));
        s.on("/api/v3/ShippingAddress/SaveAddress", r -> save(r, "v3"));
        s.on("/api/v3/ShippingAddress/Delete", r -> delete(r, "v3"));
        s.on("/api/v1/WaiMai/ShippingAddress/GetMyAddressList", r -> book(r.me(), "waimai", r.i("storeId")));
        s.on("/api/v1/WaiMai/ShippingAddress/Save", r -> save(r, "waimai"));
        s.on("/api/v1/WaiMai/ShippingAddress/Delete", r -> delete(r, "waimai"));
        s.on("/api/v2/Mall/GetAddressList", r -> book(r.me(), "mall", 0));
        s.on("/api/v2/Mall/AddressSave", r -> {
            save(r, "mall");
            return "保存成功";
        });
        s.on("/api/v2/Mall/AddressDelete", r -> delete(r, "mall"));
        s.on("/api/v2/Mall/SetAddressDefault", r -> {
            Address a = address(r.me(), "mall", r.i("consigneeId"));
            book(r.me(), "mall", 0).forEach(x -> x.isDefault = x == a);
            return "已设为默认地址";
        });
    }

    // ---- store pickup / delivery orders

    Order storeQuote(Shop.Req r, String kind) {
        Shop.Member m = r.me();
        boolean takeout = kind.equals("takeout");
        JsonObject st = s.store(r.i("storeId"));
        if (st.get(takeout ? "isWaimaiClose" : "isCakeClose").getAsInt() == 1) {
            throw new Shop.Fail(-1, "该门店暂停接单");
        }
        List<int[]> items = new ArrayList<>();
        if (takeout && r.a("goodsList").size() == 0) {
            m.takeout.getOrDefault(st.get("storeId").getAsInt(), new LinkedHashMap<>()).forEach((id, q) -> items.add(new int[]{id, q}));
        }
        Order o = quote(m, kind, takeout ? "waimai" : "store", items.isEmpty() ? items(r.a("goodsList")) : items, r.a("discountList"));
        o.orderType = r.i("orderType") == 2 || r.i("consigneeId") > 0 ? 2 : 1;
        o.freightMoney = takeout && o.orderType == 2 ? freight("waimaiFreight", o.orderMoney - o.discountMoney) : 0; // a cake order costs what its preview showed
        o.storeId = st.get("storeId").getAsInt();
        o.storeName = st.get("storeName").getAsString();
        o.storeAddress = st.get("fullAddress").getAsString();
        o.storePhone = st.get("phone").getAsString();
        return o;
    }

    Map<String, Object> storeCreate(Shop.Req r, String kind) {
        Shop.Member m = r.me();
        Order o = storeQuote(r, kind);
        if (o.orderType == 2) {
            Address a = address(m, kind.equals("takeout") ? "waimai" : "v3", r.i("consigneeId"));
            enabled(a, o.storeId);
            if (!a.enabled) {
                throw new Shop.Fail(-1, "收货地址超出门店配送范围");
            }
            o.address = a.fullAddress;
        }
        o.contactName = r.s("contactName");
        o.contactPhone = r.s("contactPhone");
        o.confrimReceiveTime = r.s("takeTime");
        o.remark = r.s("remark");
        o.orderStatus = 1;
        commit(m, o, r.i("payMethod"), r.s("payCardNO"), r.i("invoiceId"), kind.equals("takeout") ? "5" : "1");
        if (kind.equals("takeout")) {
            o.items.forEach(it -> m.takeout.getOrDefault(o.storeId, new LinkedHashMap<>()).remove(it[0]));
        }
        return result(pay(m, o, r.i("payMethod"), r.s("payCardNO")));
    }

    Shop.Route cancel(String kind) {
        return r -> {
            Order o = order(r, kind);
            if (o.orderStatus == 1) {
                o.orderStatus = 8;
            } else if (o.orderStatus == 2 && (o.orderType == 1 || "1".equals(o.tpP_OrderStatus))) {
                o.orderStatus = 9;
                s.refund(r.me(), o.payMethod == 3 ? o.payMoney : 0, o.storeName);
            } else {
                throw new Shop.Fail(-1, "订单当前状态不能取消");
            }
            restock(o);
            return "订单已取消";
        };
    }

    boolean tab(Order o, int status) {
        boolean mall = o.kind.equals("mall");
        switch (status) {
            case 0: return o.orderStatus == 1;
            case 1: return o.orderStatus == 2 && !mall && o.orderType == 1;
            case 2: return o.orderStatus == 2 && mall && o.expressStatus == 1;
            case 3: return o.orderStatus == 2 && (mall ? o.expressStatus >= 2 : o.orderType == 2);
            default: return true;
        }
    }

    private void storeOrderRoutes() {
        s.on("/api/v3/Order/BuyNow", r -> {
            r.me();
            JsonObject st = s.store(r.i("storeId")), g = s.goods(r.i("goodsBaseId")), p = s.product(g.get("productBaseId").getAsInt());
            int count = Math.max(1, r.i("count"));
            if (st.get("isCakeClose").getAsInt() == 1 || st.get(r.i("buyType") == 2 ? "isOpenSend" : "isSelfTake").getAsInt() == 0) {
                throw new Shop.Fail(-1, r.i("buyType") == 2 ? "该门店暂不支持配送" : "该门店暂不支持自提");
            }
            if (!s.in(p, "store") || s.stock.get(r.i("goodsBaseId")) < count) {
                throw new Shop.Fail(-1, "库存不足");
            }
            String earliest = Shop.day(p.get("stockDays").getAsInt());
            if (!r.s("takeTime").isEmpty() && r.s("takeTime").substring(0, Math.min(10, r.s("takeTime").length())).compareTo(earliest) < 0) {
                throw new Shop.Fail(-1, "该商品需提前" + p.get("stockDays").getAsInt() + "天预订，最早" + earliest);
            }
            return m("storeName", st.get("storeName").getAsString(), "takeTime", r.s("takeTime"), "goodsId", g.get("goodsBaseId").getAsInt(),
                    "goodsRelationId", g.get("relationId").getAsInt(), "productBaseId", p.get("productBaseId").getAsInt(), "title", p.get("title").getAsString(),
                    "imageUrl", p.get("image").getAsString(), "goodsProperty", Shop.props(g), "price", g.get("price").getAsDouble(),
                    "costPrice", g.get("costPrice").getAsDouble(), "quantity", count);
        });
        s.on("/api/v3.1/Order/OrderPreview", r -> previewOut(storeQuote(r, "store")));
        s.on("/api/v3.1/Order/GetMyTickets", r -> tickets(r.me(), preview(r)));
        s.on("/api/v3.1/Order/GetMyCoupons", r -> gifts(r.me(), preview(r)));
        s.on("/api/v3.1/Order/CreateOrder", r -> storeCreate(r, "store"));
        s.on("/api/v3.1/Order/Payment", r -> result(pay(r.me(), order(r, "store"), r.i("payMethod"), r.s("payCardNO"))));
        s.on("/api/v3.1/Order/GetDetail", r -> order(r, "store"));
        s.on("/api/v2/Order/Refund", cancel("store"));
        s.on("/api/v1/WaiMai/Order/GetMyTickets", r -> tickets(r.me(), preview(r)));
        s.on("/api/v1/WaiMai/Order/GetMyCoupons", r -> gifts(r.me(), preview(r)));
        s.on("/api/v2/WaiMai/Order/OrderPreview", r -> previewOut(storeQuote(r, "takeout")));
        s.on("/api/v2/WaiMai/Order/CreateOrder", r -> storeCreate(r, "takeout"));
        s.on("/api/v1/WaiMai/Order/Payment", r -> result(pay(r.me(), order(r, "takeout"), r.i("payMethod"), r.s("payCardNO"))));
        s.on("/api/v2/WaiMai/Order/GetDetail", r -> order(r, "takeout"));
        s.on("/api/v1/WaiMai/Order/CancelOrder", cancel("takeout"));
        s.on("/api/v3/Order/MyOrdersByAPP", r -> {
            Shop.Member m = r.me();
            List<Map<String, Object>> l = new ArrayList<>();
            List<Order> all = new ArrayList<>(orders.values());
            java.util.Collections.reverse(all);
            for (Order o : all) {
                if (o.owner.equals(m.mobile) && !o.kind.equals("groupon") && tab(tick(o), r.i("status"))) {
                    l.add(m("orderCode", o.orderCode, "storeName", o.storeName, "orderStatus", o.orderStatus, "orderType", o.orderType,
                            "source", o.kind.equals("mall") ? 7 : o.kind.equals("takeout") ? 8 : 0, "expressStatus", o.expressStatus,
                            "confrimReceiveTime", o.confrimReceiveTime, "orderGoodsList", o.orderGoodsList));
                }
            }
            return r.page(l);
        });
        s.on("/api/v2/OrderTake/GetDetail", r -> {
            Order o = order(r, "store|takeout");
            if (o.takeCode == null || o.orderStatus != 2) {
                throw new Shop.Fail(-1, "该订单暂无提货码");
            }
            Map<String, Object> g = o.orderGoodsList.get(0);
            return m("orderCode", o.orderCode, "takeCode", o.takeCode, "takeTime", o.confrimReceiveTime, "storeName", o.storeName, "storePhone", o.storePhone,
                    "goodsTitle", g.get("goodsTitle"), "goodsImage", g.get("goodsImage"), "goodsPrice", g.get("goodsPrice"),
                    "goodsQuantity", g.get("goodsQuantity"), "goodsPropery", g.get("goodsPropery"));
        });
        s.on("/api/v1/WaiMai/Invoice/Save", r -> {
            Shop.Member m = r.me();
            Map<String, Object> t = null;
            for (Map<String, Object> x : m.titles) {
                if ((Integer) x.get("invoiceId") == r.i("invoiceId")) {
                    t = x;
                }
            }
            if (t == null) {
                t = m("invoiceId", ++s.seq);
                m.titles.add(t);
            }
            for (String k : new String[]{"invoiceTitle", "taxpayerId", "address", "openingBank", "eMail", "phone"}) {
                t.put(k, r.s(k));
            }
            t.put("type", r.i("type"));
            t.put("isOpenInvoice", 0);
            return "保存成功";
        });
        s.on("/api/v1/WaiMai/Invoice/GetMyInoviceInfo", r -> r.me().titles);
        s.on("/api/v1/WaiMai/Invoice/OrderInvoice", r -> {
            Shop.Member m = r.me();
            Order o = orders.get(r.s("orderCode"));
            if (o == null || !o.owner.equals(m.mobile)) {
                throw new Shop.Fail(-1, "订单不存在");
            }
            o.invoiceModel = title(m, r.i("invoiceId"));
            return "发票信息已提交";
        });
    }

    // ---- nationwide mall and coupon-exchange orders

    private void mallOrderRoutes() {
        s.on("/api/v2/Mall/GetMyTickets", r -> tickets(r.me(), preview(r)));
        s.on("/api/v3/Mall/GetMyCoupons", r -> gifts(r.me(), preview(r)));
        s.on("/api/v3/Mall/OrderPreview", r -> {
            Order o = quote(r.me(), "mall", "mall", items(r.a("goodsList")), r.a("discountList"));
            o.freightMoney = freight("mallFreight", o.orderMoney - o.discountMoney);
            return previewOut(o);
        });
        s.on("/api/v3/Mall/CreateOrder", r -> {
            Shop.Member m = r.me();
            Order o = quote(m, "mall", "mall", items(r.a("goodsList")), r.a("discountList"));
            o.freightMoney = freight("mallFreight", o.orderMoney - o.discountMoney);
            Address a = address(m, "mall", r.i("consigneeId"));
            o.contactName = a.realName;
            o.contactPhone = a.phone;
            o.address = a.fullAddress;
            o.remark = r.s("remark");
            o.orderStatus = 1;
            commit(m, o, r.i("payMethod"), r.s("paycardno"), r.i("invoiceId"), "2");
            if (r.i("buyType") == 1) {
                o.items.forEach(it -> m.mall.remove(it[0]));
            }
            return result(pay(m, o, r.i("payMethod"), r.s("paycardno")));
        });
        s.on("/api/v3/Mall/Payment", r -> result(pay(r.me(), order(r, "mall"), r.i("payMethod"), r.s("payCardNO"))));
        s.on("/api/v3/Mall/GetOrderBase", r -> order(r, "mall"));
        s.on("/api/v2/Mall/CancelOrder", r -> {
            Order o = order(r, "mall");
            if (o.orderStatus == 1) {
                o.orderStatus = 8;
            } else if (o.orderStatus == 2 && o.expressStatus == 1) {
                o.orderStatus = 4;
                s.refund(r.me(), o.payMethod == 3 ? o.payMoney : 0, "线上商城");
            } else {
                throw new Shop.Fail(-1, "订单已发货，不能取消");
            }
            restock(o);
            return "订单已取消";
        });
        s.on("/api/v2/Mall/OrderArrivalConfirm", r -> {
            Order o = order(r, "mall");
            if (o.orderStatus != 2 || o.expressStatus == 1) {
                throw new Shop.Fail(-1, "订单尚未发货");
            }
            o.orderStatus = 7;
            o.confrimReceiveTime = now();
            return "已确认收货";
        });
        s.on("/api/v3/Mall/GetExpressTraces", r -> {
            Order o = orders.get(r.s("orderCode"));
            if (o == null || !o.owner.equals(r.me().mobile)) {
                throw new Shop.Fail(-1, "订单不存在");
            }
            tick(o);
            List<Map<String, Object>> out = new ArrayList<>();
            boolean shipped = o.kind.equals("groupon") ? o.orderStatus >= 2 && o.orderStatus <= 4 : o.orderStatus == 2 || o.orderStatus == 7;
            if (o.paid > 0 && System.currentTimeMillis() - o.paid >= 60000 && shipped) {
                JsonObject ex = s.d.getAsJsonObject("express");
                List<Map<String, Object>> traces = new ArrayList<>();
                JsonArray places = ex.getAsJsonArray("places");
                for (int i = 0; i < places.size(); i++) {
                    long at = o.paid + 60000L + i * 150000L;
                    if (at <= System.currentTimeMillis()) {
                        traces.add(0, m("acceptStation", (i == 0 ? "快件已揽收：" : i == places.size() - 1 ? "快件已签收：" : "快件到达：") + places.get(i).getAsString(),
                                "acceptTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(at))));
                    }
                }
                out.add(m("expressName", ex.get("company").getAsString(), "expressCode", "SF" + o.orderCode, "expressTraces", traces));
            }
            return out;
        });
        s.on("/api/v2/Coupon/CreateOrderByQrcode", r -> {
            Shop.Member m = r.me();
            JsonObject code = s.code("exchangeCodes", r.s("qrcode"));
            if (code == null) {
                throw new Shop.Fail(-1, "提货码无效");
            }
            List<int[]> items = items(r.a("goodsList"));
            for (int[] it : items) {
                if (!code.getAsJsonArray("goods").toString().matches(".*\\b" + it[0] + "\\b.*")) {
                    throw new Shop.Fail(-1, "请选择可兑换的商品");
                }
                it[1] = 1;
            }
            Order o = quote(m, "mall", "mall", items, new JsonArray());
            Address a = address(m, "mall", r.i("consigneeId"));
            o.contactName = a.realName;
            o.contactPhone = a.phone;
            o.address = a.fullAddress;
            o.remark = r.s("remark");
            o.discountMoney = o.orderMoney;
            o.orderStatus = 1;
            commit(m, o, 3, "", 0, "4");
            o.discountList.add(m("discountCouponId", 0, "discountCouponName", "提货券 " + r.s("qrcode"), "cardNo", "", "discountCouponMoney", o.orderMoney, "discountCouponType", 2));
            s.usedCodes.add(r.s("qrcode").toUpperCase());
            return pay(m, o, 3, "");
        });
    }

    // ---- groupon

    JsonObject groupon(int id) {
        JsonObject g = s.groupons.get(id);
        if (g == null) {
            throw new Shop.Fail(-1, "活动不存在");
        }
        return g;
    }

    Map<String, Object> grouponOut(JsonObject g) {
        JsonObject sku = g.getAsJsonArray("skuList").get(0).getAsJsonObject();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long end = g.get("endMillis").getAsLong();
        return m("grouponId", g.get("grouponId").getAsInt(), "activeName", g.get("activeName").getAsString(), "goodsName", g.get("goodsName").getAsString(),
                "imagePath", g.get("imagePath").getAsString(), "lastSecond", Math.max(0, (end - System.currentTimeMillis()) / 1000), "numbers", g.get("numbers").getAsInt(),
                "originalPrice", sku.get("originalPrice").getAsDouble(), "grouponPrice", sku.get("grouponPrice").getAsDouble(), "stocks", g.get("stocks").getAsInt(),
                "isLimitlessStock", g.get("isLimitlessStock").getAsInt(), "status", end > System.currentTimeMillis() ? 1 : 2, "isOnlyApp", true,
                "sort", g.get("grouponId").getAsInt(), "startTime", f.format(new java.util.Date(g.get("startMillis").getAsLong())), "endTime", f.format(new java.util.Date(end)),
                "costPrice", sku.get("costPrice").getAsDouble(), "isLimitOne", g.get("isLimitOne").getAsBoolean(),
                "saleCount", g.has("saleCount") ? g.get("saleCount").getAsInt() : 0, "orderCount", g.has("orderCount") ? g.get("orderCount").getAsInt() : 0,
                "productBaseId", g.get("productBaseId").getAsInt());
    }

    Order grouponQuote(Shop.Req r, boolean material) {
        Shop.Member m = r.me();
        JsonObject g = groupon(r.i("grouponId"));
        if (g.get("endMillis").getAsLong() < System.currentTimeMillis()) {
            throw new Shop.Fail(-1, "活动已结束");
        }
        JsonObject sku = g.getAsJsonArray("skuList").get(0).getAsJsonObject();
        for (JsonElement e : g.getAsJsonArray("skuList")) {
            if (e.getAsJsonObject().get("skuId").getAsString().equals(r.s("skuCode"))) {
                sku = e.getAsJsonObject();
            }
        }
        // an entity order's orderType names where it came from (3 shop, 2 goods, 1 cart): its leaderCode tells start from join
        int qty = Math.max(1, r.i("quantity")), type = !material ? r.i("orderType") : r.s("leaderCode").isEmpty() ? 2 : 3;
        if (qty > g.get("maxBuyNums").getAsInt() || (g.get("isLimitlessStock").getAsInt() == 0 && qty > g.get("stocks").getAsInt())) {
            throw new Shop.Fail(-1, "超出可购买数量");
        }
        if (type == 3) {
            Order leader = orders.get(r.s("leaderCode"));
            if (leader == null || leader.grouponId != r.i("grouponId") || tick(leader).orderStatus != 1) {
                throw new Shop.Fail(-1, "该团已结束，请重新开团");
            }
            if (leader.owner.equals(m.mobile)) {
                throw new Shop.Fail(-1, "不能参加自己的团");
            }
        }
        Order o = new Order();
        o.owner = m.mobile;
        o.kind = "groupon";
        o.orderType = type;
        o.grouponId = g.get("grouponId").getAsInt();
        o.grouponType = g.get("grouponType").getAsInt();
        o.grouponName = g.get("activeName").getAsString();
        o.goodsName = sku.get("goodsName").getAsString();
        o.imagePath = g.get("imagePath").getAsString();
        o.numbers = g.get("numbers").getAsInt();
        o.quantity = qty;
        o.skuCode = sku.get("skuId").getAsString();
        o.originalPrice = sku.get("originalPrice").getAsDouble();
        o.grouponPrice = sku.get("grouponPrice").getAsDouble();
        o.costPrice = sku.get("costPrice").getAsDouble();
        o.price = type == 1 ? o.originalPrice : o.grouponPrice;
        o.orderMoney = r2(o.price * qty);
        o.orderGoodsList.add(m("activeName", o.grouponName, "goodsName", o.goodsName, "imagePath", o.imagePath, "quantity", qty,
                "grouponPrice", o.grouponPrice, "originalPrice", o.originalPrice, "skuCode", o.skuCode));
        if (material) {
            o.orderGoodsList.get(0).put("productBaseId", g.get("productBaseId").getAsInt());
            o.orderGoodsList.get(0).put("goodsPrice", o.price);
            discount(m, o, r.a("discountList"));
        }
        return o;
    }

    Map<String, Object> grouponOrder(Shop.Req r, boolean material) {
        Shop.Member m = r.me();
        Order o = grouponQuote(r, material);
        JsonObject g = groupon(o.grouponId);
        if (g.get("isLimitOne").getAsBoolean()) {
            for (Order x : orders.values()) {
                if (x.owner.equals(m.mobile) && o.grouponId.equals(x.grouponId) && tick(x).orderStatus <= 4) {
                    throw new Shop.Fail(-1, "该活动每人限购一单");
                }
            }
        }
        if (material) {
            Address a = address(m, "mall", r.i("consigneeId"));
            o.contactName = a.realName;
            o.contactPhone = a.phone;
            o.fullAddress = a.fullAddress;
        }
        o.remark = r.s("remark");
        int method = r.i("paymethod");
        commit(m, o, method, r.s("payCardNO"), r.i("invoiceId"), "3");
        o.orderBaseId = o.id;
        o.leaderCode = o.orderType == 2 ? o.orderCode : o.orderType == 3 ? r.s("leaderCode") : "";
        if (g.get("isLimitlessStock").getAsInt() == 0) {
            g.addProperty("stocks", g.get("stocks").getAsInt() - o.quantity);
        }
        g.addProperty("orderCount", g.has("orderCount") ? g.get("orderCount").getAsInt() + 1 : 1);
        return result(pay(m, o, method, r.s("payCardNO")));
    }

    Map<String, Object> joinOut(Order leader) {
        JsonObject g = groupon(leader.grouponId);
        Shop.Member owner = s.members.get(leader.owner);
        return m("grouponId", leader.grouponId, "orderBaseId", leader.orderBaseId, "orderCode", leader.orderCode, "numbers", leader.numbers,
                "mobile", owner.mobile.substring(0, 3) + "****" + owner.mobile.substring(7), "quantity", leader.quantity, "expirtime", leader.expirtime,
                "leaderCode", leader.leaderCode, "grouponOrders", leader.grouponOrders, "grouponName", leader.grouponName, "goodsName", leader.goodsName,
                "imagePath", leader.imagePath, "grouponPrice", leader.grouponPrice, "stocks", g.get("stocks").getAsInt(), "maxBuyNums", g.get("maxBuyNums").getAsInt(),
                "isLimitlessStock", g.get("isLimitlessStock").getAsInt(), "orderStatus", leader.orderStatus, "createTime", leader.createTime);
    }

    private void grouponRoutes() {
        s.on("/api/v1/GroupPurchase/Activity/GetList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (JsonObject g : s.groupons.values()) {
                if (g.get("grouponType").getAsInt() == r.i("grouponType") && g.get("endMillis").getAsLong() > System.currentTimeMillis()) {
                    l.add(grouponOut(g));
                }
            }
            return l;
        });
        s.on("/api/v1/GroupPurchase/Activity/GetDetail", r -> {
            JsonObject g = groupon(r.i("grouponId"));
            Map<String, Object> o = grouponOut(g);
            List<Map<String, Object>> skus = new ArrayList<>();
            for (JsonElement e : g.getAsJsonArray("skuList")) {
                JsonObject k = e.getAsJsonObject();
                skus.add(m("skuId", k.get("skuId").getAsString(), "count", 0, "goodsName", k.get("goodsName").getAsString(), "stockNums", g.get("stocks").getAsInt(),
                        "isLimitlessStock", g.get("isLimitlessStock").getAsInt() == 1, "originalPrice", k.get("originalPrice").getAsDouble(),
                        "grouponPrice", k.get("grouponPrice").getAsDouble(), "maxBuyNums", g.get("maxBuyNums").getAsInt(), "imagePath", g.get("imagePath").getAsString()));
            }
            o.put("imageList", g.get("imageList").getAsString());
            o.put("description", g.get("description").getAsString());
            o.put("maxBuyNums", g.get("maxBuyNums").getAsInt());
            o.put("grouponWay", 1);
            o.put("skuList", skus);
            return o;
        });
        s.on("/api/v1/GroupPurchase/Order/CreateOrder", r -> grouponOrder(r, false));
        s.on("/api/v1/GroupPurchase/Order/CreateEntityOrder", r -> grouponOrder(r, true));
        s.on("/api/v1/GroupPurchase/Order/EntityOrderPreview", r -> previewOut(grouponQuote(r, true)));
        s.on("/api/v1/GroupPurchase/Order/GetMyTickets", r -> {
            Order o = new Order();
            for (JsonElement e : r.a("goodsList")) {
                JsonObject x = e.getAsJsonObject();
                o.orderMoney += (x.has("price") ? x.get("price").getAsDouble() : 0) * (x.has("goodsQuantity") ? x.get("goodsQuantity").getAsInt() : 1);
            }
            return tickets(r.me(), o);
        });
        Shop.Route pay = r -> {
            Order o = order(r, "groupon");
            return result(pay(r.me(), o, r.i("paymethod"), r.s("payCardNO")));
        };
        s.on("/api/v1/GroupPurchase/Order/Payment", pay);
        s.on("/api/v1/GroupPurchase/Order/EntityOrderPayment", pay);
        s.on("/api/v1/GroupPurchase/Order/GetDetail", r -> order(r, "groupon"));
        s.on("/api/v1/GroupPurchase/Order/GetJoinGroupPurchaseOrderDetail", r -> {
            Order leader = orders.get(r.s("orderCode"));
            if (leader == null || !leader.kind.equals("groupon") || leader.leaderCode == null || !leader.leaderCode.equals(leader.orderCode)) {
                throw new Shop.Fail(-1, "拼团不存在");
            }
            return joinOut(tick(leader));
        });
        s.on("/api/v1/GroupPurchase/Order/GetMyOrderList", r -> {
            Shop.Member m = r.me();
            List<Map<String, Object>> l = new ArrayList<>();
            List<Order> all = new ArrayList<>(orders.values());
            java.util.Collections.reverse(all);
            for (Order o : all) {
                if (o.owner.equals(m.mobile) && o.kind.equals("groupon") && (r.i("grouponType") < 0 || o.grouponType == r.i("grouponType"))
                        && (r.i("orderStatus") == 99 || tick(o).orderStatus == r.i("orderStatus"))) {
                    tick(o);
                    l.add(m("orderCode", o.orderCode, "orderStatus", o.orderStatus, "grouponName", o.grouponName, "goodsName", o.goodsName, "imagePath", o.imagePath,
                            "price", o.price, "originalPrice", o.originalPrice, "quantity", o.quantity, "createTime", o.createTime, "expirtime", o.expirtime));
                }
            }
            return r.page(l);
        });
        s.on("/api/v1/GroupPurchase/Order/CancelOrder", r -> {
            Order o = order(r, "groupon");
            if (o.orderStatus == 0) {
                o.orderStatus = 5;
            } else if (o.orderStatus >= 1 && o.orderStatus <= 4) {
                o.gifts.forEach(s.gifts::remove);
                o.orderStatus = 7;
                s.refund(r.me(), o.payMethod == 3 ? o.payMoney : 0, "拼团退款");
            } else {
                throw new Shop.Fail(-1, "订单当前状态不能取消");
            }
            restock(o);
            return o.orderStatus == 7 ? "退款成功" : "订单已取消";
        });
    }

    // ---- invoices

    List<Order> invoiceable(Shop.Member m) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            tick(o);
            boolean done = o.kind.equals("groupon") ? o.orderStatus >= 1 && o.orderStatus <= 4 : o.orderStatus == 2 || o.orderStatus == 7;
            if (o.owner.equals(m.mobile) && done && !o.invoiced && o.payMoney > 0) {
                l.add(o);
            }
        }
        return l;
    }

    List<Order> picked(Shop.Req r) {
        List<Order> l = new ArrayList<>();
        List<String> ids = java.util.Arrays.asList(r.s("ids").split(","));
        for (Order o : invoiceable(r.me())) {
            if (ids.contains(String.valueOf(o.id))) {
                l.add(o);
            }
        }
        if (l.isEmpty()) {
            throw new Shop.Fail(-1, "请选择要开票的订单");
        }
        return l;
    }

    private void invoiceRoutes() {
        s.on("/api/v2/Invoice/GetUnInvoiceDetailList", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            invoiceable(r.me()).forEach(o -> l.add(m("id", o.id, "amount", o.payMoney, "createTime", o.createTime)));
            return r.page(l);
        });
        s.on("/api/v2/Invoice/PreviewInvoice", r -> {
            double sum = 0;
            for (Order o : picked(r)) {
                sum += o.payMoney;
            }
            return m("ids", r.s("ids"), "totalAmount", r2(sum));
        });
        s.on("/api/v2/Invoice/CreateInvoice", r -> {
            Shop.Member m = r.me();
            if (r.s("buyerName").isEmpty() || (r.i("invoiceType") == 1 && r.s("taxNum").isEmpty())) {
                throw new Shop.Fail(-1, "请填写发票抬头和税号");
            }
            List<Order> l = picked(r);
            double sum = 0;
            List<String> codes = new ArrayList<>();
            for (Order o : l) {
                sum += o.payMoney;
                codes.add(o.orderCode);
                o.invoiced = true;
            }
            double tax = r2(sum * 0.06 / 1.06);
            Map<String, Object> inv = m("id", ++s.seq, "orderNO", String.join(",", codes), "orderTotal", r2(sum), "invoiceType", r.i("invoiceType"),
                    "buyerName", r.s("buyerName"), "account", r.s("account"), "taxTotal", tax, "taxNum", r.s("taxNum"), "bhtaxtotal", r2(sum - tax),
                    "email", r.s("email"), "mobile", m.mobile, "smsMobile", r.s("smsMobile"), "address", r.s("address"), "remark", "", "status", 1,
                    "createTime", now(), "fpqqlsh", "FP" + s.seq, "owner", m.mobile);
            invoices.add(0, inv);
            return "开票申请已提交";
        });
        s.on("/api/v2/Invoice/GetMyInvoice", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> inv : invoices) {
                if (inv.get("owner").equals(r.me().mobile)) {
                    l.add(inv);
                }
            }
            return r.page(l);
        });
        s.on("/api/v2/Invoice/GetInvoiceDetail", r -> {
            for (Map<String, Object> inv : invoices) {
                if ((Integer) inv.get("id") == r.i("invoiceID") && inv.get("owner").equals(r.me().mobile)) {
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (String code : ((String) inv.get("orderNO")).split(",")) {
                        l.add(m("amount", orders.get(code).payMoney, "createTime", orders.get(code).createTime));
                    }
                    return l;
                }
            }
            throw new Shop.Fail(-1, "发票不存在");
        });
    }
}
