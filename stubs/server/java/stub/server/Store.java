// Stand-in for the app server's data and rules: users and their tokens, products and prices, promotions,
// addresses, works, orders and their states, uploaded photos. One state shared by both API generations.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.server.MimoServer.Fail;

/**
 * Parses one JSON string into in-memory maps and lists. These hold the shared state, and most
 * methods that touch it are synchronized. quote prices the items from the product table, adds
 * delivery and applies a promotion; submit stores that quote as an unpaid order and marks the
 * promotion used. Order state changes go through cancel, confirmReceipt or advanceOrder, then
 * setState, which stamps a time per state and sets expressUpdated. express builds tracking lines
 * from those times, and its seen flag clears expressUpdated.
 */
class Store {
    static final String KEY = "YOUR_CONSUMER_KEY", SECRET = "YOUR_CONSUMER_SECRET";
    /** Order states as the app reads them: unpaid, paid, in production, shipped, received, cancelled. */
    static final int UNPAID = 0, PAID = 1, MAKING = 2, SHIPPED = 3, RECEIVED = 4, CANCELLED = 99;

    final JsonObject settings;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> promotions = new ArrayList<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    final Map<String, JsonObject> works = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> shares = new ArrayList<>();
    final List<JsonObject> downloadInfos = new ArrayList<>();
    final Map<String, byte[]> objects = new HashMap<>();
    /** Uploaded photos as "userId/workId/md5". */
    final java.util.Set<String> uploaded = new java.util.HashSet<>();
    JsonObject notice;
    private int nextId = 1000;

    Store(String data) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        settings = d.getAsJsonObject("settings");
        for (JsonElement e : d.getAsJsonArray("products")) products.put(s(e.getAsJsonObject(), "prodId"), e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("promotions")) promotions.add(e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("users")) users.put(s(e.getAsJsonObject(), "userId"), e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("addresses")) addresses.put(s(e.getAsJsonObject(), "addressId"), e.getAsJsonObject());
        if (d.has("notice")) notice = d.getAsJsonObject("notice");
    }

    synchronized String newId() { return String.valueOf(++nextId); }

    // ---- users ----

    synchronized JsonObject login(String openId, String nickName, String headImgUrl) {
        if (openId.isEmpty()) throw new Fail(401, "登录失败：缺少openId");
        JsonObject user = null;
        for (JsonObject u : users.values()) if (s(u, "openId").equals(openId)) user = u;
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", newId());
            user.addProperty("openId", openId);
            users.put(s(user, "userId"), user);
        }
        if (!nickName.isEmpty()) user.addProperty("nickName", nickName);
        if (!headImgUrl.isEmpty()) user.addProperty("headImgUrl", headImgUrl);
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    /** The user of a call: the id must be known and, where the generation sends one, the token must be its own. */
    synchronized JsonObject user(String userId, String token) {
        JsonObject u = users.get(userId);
        if (u == null || (token != null && !token.equals(s(u, "token")))) throw new Fail(401, "登录已失效，请重新登录");
        return u;
    }

    synchronized void setNotice(int code, String title, String description, boolean forced) {
        if (code == 0) { notice = null; return; }
        notice = new JsonObject();
        notice.addProperty("code", code);
        notice.addProperty("msg", title.isEmpty() ? (code == 800 ? "升级提示" : "维护公告") : title);
        notice.addProperty("title", title.isEmpty() ? (code == 800 ? "升级提示" : "维护公告") : title);
        notice.addProperty("description", description);
        notice.addProperty("isForced", forced);
    }

    // ---- addresses ----

    synchronized List<JsonObject> addresses(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : addresses.values()) if (s(a, "userId").equals(userId)) list.add(a);
        return list;
    }

    synchronized JsonObject address(String userId, String addressId) {
        JsonObject a = addresses.get(addressId);
        if (a == null || !s(a, "userId").equals(userId)) throw new Fail(404, "地址不存在");
        return a;
    }

    /** Adds (addressId null) or updates an address, stored only once valid; a default one makes the user's others non-default. */
    synchronized JsonObject saveAddress(String userId, String addressId, Map<String, String> fields) {
        JsonObject a = addressId == null ? new JsonObject() : address(userId, addressId).deepCopy();
        for (Map.Entry<String, String> f : fields.entrySet()) a.addProperty(f.getKey(), f.getValue());
        if (s(a, "linkName").isEmpty() || s(a, "linkPhone").isEmpty() || s(a, "address").isEmpty()) throw new Fail(400, "收货人、电话和地址不能为空");
        if (!s(a, "linkPhone").matches("\\d{5,15}")) throw new Fail(400, "电话号码格式错误");
        if (addressId == null) {
            a.addProperty("addressId", newId());
            a.addProperty("userId", userId);
        }
        addresses.put(s(a, "addressId"), a);
        if (s(a, "isDefault").equals("1")) {
            for (JsonObject o : addresses(userId)) if (o != a) o.addProperty("isDefault", "0");
        }
        return a;
    }

    synchronized void removeAddress(String userId, String addressId) {
        addresses.remove(s(address(userId, addressId), "addressId"));
    }

    // ---- promotions ----

    synchronized JsonObject promotionByCode(String code) {
        for (JsonObject p : promotions) if (s(p, "code").equalsIgnoreCase(code.trim())) return p;
        throw new Fail(404, "优惠码不存在");
    }

    /** A code activates once, and only for the user who activates it. */
    synchronized JsonObject activate(String userId, String code) {
        JsonObject p = promotionByCode(code);
        if (!s(p, "userId").isEmpty()) throw new Fail(409, "该优惠码已被激活");
        if (s(p, "endDate").compareTo(today()) < 0) throw new Fail(410, "该优惠码已过期");
        p.addProperty("userId", userId);
        p.addProperty("activeTime", now());
        p.addProperty("state", "0");
        return p;
    }

    synchronized List<JsonObject> promotions(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : promotions) if (s(p, "userId").equals(userId)) list.add(p);
        return list;
    }

    /** The amount a promotion takes off a quote, or -1 when it does not apply to it. */
    double discount(JsonObject p, JsonObject quote) {
        double total = d(quote, "totalMoney");
        if (!s(p, "state").equals("0") || s(p, "endDate").compareTo(today()) < 0 || total < d(p, "minPrice")) return -1;
        String prodId = s(p, "prodId");
        if (!prodId.isEmpty() && !prodId.equals("0")) {
            boolean match = false;
            for (JsonElement i : quote.getAsJsonArray("productList")) match |= s(i.getAsJsonObject(), "prodId").equals(prodId);
            if (!match) return -1;
        }
        double off;
        switch (s(p, "type")) {
            case "1": off = total * (100 - d(p, "discount")) / 100; break;      // discount in tenths: 85 means 8.5折
            case "3": off = d(quote, "diliveryFee"); break;                      // free delivery
            default: off = Math.min(d(p, "price"), total);                       // money off
        }
        if (d(p, "maxPrice") > 0) off = Math.min(off, d(p, "maxPrice"));
        return round(off);
    }

    /** The product an item names: by its id, or by the newer API's product and size id (PROD0002, S0003) as settings.productIds maps them. */
    JsonObject product(JsonObject info) {
        String id = first(info, "prodId", "ProductId");
        JsonElement mapped = settings.getAsJsonObject("productIds").get(id + "_" + first(info, "sizeId"));
        return products.get(mapped == null ? id : mapped.getAsString());
    }

    // ---- works ----

    /** Stores a work for the user: a new one gets an id, an existing one must be the user's; fields sent replace stored ones. */
    synchronized JsonObject saveWork(String userId, JsonObject sent, boolean mayCreate) {
        String workId = s(sent, "workId").isEmpty() ? s(sent, "WorkId") : s(sent, "workId");
        JsonObject w = workId.isEmpty() || workId.equals("0") ? null : works.get(workId);
        if (w != null && !s(w, "userId").equals(userId)) throw new Fail(403, "作品不属于该用户");
        if (w == null) {
            if (!mayCreate) throw new Fail(404, "作品不存在");
            w = new JsonObject();
            w.addProperty("workId", workId.isEmpty() || workId.equals("0") ? newId() : workId);
            w.addProperty("userId", userId);
            w.addProperty("createTime", now());
            w.addProperty("version", 0);
            works.put(s(w, "workId"), w);
        }
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            if (!e.getKey().equals("workId") && !e.getKey().equals("WorkId") && !e.getKey().equals("userId")) w.add(e.getKey(), e.getValue());
        }
        if (w.has("version") && !sent.has("version")) w.addProperty("version", w.get("version").getAsInt() + 1);
        w.addProperty("updateTime", now());
        return w;
    }

    synchronized JsonObject work(String workId) { return works.get(workId); }

    synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes);
        String[] parts = key.split("/");
        // photo/<userId>/<workId>/<md5>_print.<ext>, the key the app builds for a work's photo
        if (parts.length == 4 && parts[0].equals("photo")) markUploaded(parts[1], parts[2], parts[3].split("[_.]")[0]);
    }

    synchronized byte[] object(String key) { return objects.get(key); }

    synchronized void markUploaded(String userId, String workId, String md5) { uploaded.add(userId + "/" + workId + "/" + md5); }

    synchronized boolean isUploaded(String userId, String workId, String md5) {
        if (workId != null) return uploaded.contains(userId + "/" + workId + "/" + md5);
        for (String u : uploaded) if (u.startsWith(userId + "/") && u.endsWith("/" + md5)) return true;
        return false;
    }

    // ---- orders ----

    /**
     * Prices the items sent (a JSON array, or an object holding one under works/Works) from the product table and
     * the quantities: each line's unit price is the product's price under the first key it has of priceKey,
     * binding_paper_page_color, sizeId_paperId, default.
     */
    synchronized JsonObject quote(String userId, JsonElement infos, String addressId, String promotionCode) {
        JsonArray items = infos.isJsonArray() ? infos.getAsJsonArray()
                : infos.getAsJsonObject().has("works") ? infos.getAsJsonObject().getAsJsonArray("works")
                : infos.getAsJsonObject().getAsJsonArray("Works");
        if (items == null || items.size() == 0) throw new Fail(400, "订单中没有商品");
        JsonArray lines = new JsonArray();
        double total = 0;
        for (JsonElement e : items) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            String workId = first(sent, "workId", "WorkId");
            JsonObject w = workId.isEmpty() ? null : works.get(workId);
            if (w != null && !s(w, "userId").equals(userId)) throw new Fail(403, "作品不属于该用户");
            JsonObject info = merged(w, sent);
            JsonObject product = product(info);
            if (product == null) throw new Fail(404, "产品不存在: " + first(info, "prodId", "ProductId"));
            String prodId = s(product, "prodId");
            JsonObject prices = product.getAsJsonObject("prices");
            String price = null;
            for (String key : new String[]{s(info, "priceKey"),
                    first(info, "binding", "Binding") + "_" + first(info, "paper", "Paper", "paperId") + "_" + first(info, "page", "Page") + "_" + first(info, "color", "Color"),
                    first(info, "sizeId") + "_" + first(info, "paperId"), "default"}) {
                if (price == null && prices.has(key)) price = prices.get(key).getAsString();
            }
            if (price == null) throw new Fail(404, "产品价格不存在: " + prodId);
            int count = Math.max(1, (int) Double.parseDouble(first(info, "count", "Count").isEmpty() ? "1" : first(info, "count", "Count")));
            double money = round(Double.parseDouble(price) * count);
            total += money;
            line.addProperty("workId", workId);
            line.addProperty("resId", s(info, "resId"));
            line.addProperty("prodId", prodId);
            line.addProperty("prodType", first(info, "prodType").isEmpty() ? s(product, "prodType") : first(info, "prodType"));
            line.addProperty("prodName", s(product, "prodName"));
            line.addProperty("name", first(info, "name", "Name"));
            line.addProperty("page", first(info, "page", "Page"));
            line.addProperty("price", price);
            line.addProperty("count", count);
            line.addProperty("money", money);
            line.addProperty("coverImgUrl", first(info, "coverImgUrl"));
            for (String k : new String[]{"Binding", "Cover", "Paper", "Color"}) line.addProperty(k, first(info, k, k.toLowerCase()));
            lines.add(line);
        }
        JsonObject q = new JsonObject();
        q.add("productList", lines);
        q.addProperty("totalMoney", round(total));
        q.addProperty("diliveryFee", total >= d(settings, "freeDeliveryFrom") ? 0 : d(settings, "deliveryFee"));
        double off = 0;
        if (!promotionCode.isEmpty()) {
            JsonObject p = promotionByCode(promotionCode);
            if (!s(p, "userId").equals(userId)) throw new Fail(403, "该优惠码不属于该用户");
            off = discount(p, q);
            if (off < 0) throw new Fail(409, "该优惠码不能用于此订单");
            q.addProperty("promotionCode", s(p, "code"));
        }
        q.addProperty("discountPrice", off);
        q.addProperty("payMoney", round(Math.max(0, total + d(q, "diliveryFee") - off)));
        if (addressId != null && !addressId.isEmpty()) q.add("address", address(userId, addressId));
        return q;
    }

    /** Submits a quote as an unpaid order; its promotion is used up. */
    synchronized JsonObject submit(String userId, JsonElement infos, String addressId, String promotionCode, String payType) {
        if (addressId == null || addressId.isEmpty()) throw new Fail(400, "请选择收货地址");
        JsonObject o = quote(userId, infos, addressId, promotionCode);
        String id = newId();
        o.addProperty("orderId", id);
        o.addProperty("orderCode", "MO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.addProperty("userId", userId);
        o.addProperty("state", UNPAID);
        o.addProperty("createDate", System.currentTimeMillis());
        o.addProperty("payType", payType);
        orders.put(id, o);
        if (!promotionCode.isEmpty()) {
            JsonObject p = promotionByCode(promotionCode);
            p.addProperty("state", "1");
            p.addProperty("useTime", now());
        }
        return o;
    }

    /** An order of the user (userId null: any user's, for calls that send only the order id). */
    synchronized JsonObject order(String userId, String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null) for (JsonObject x : orders.values()) if (s(x, "orderCode").equals(orderId)) o = x;
        if (o == null || (userId != null && !s(o, "userId").equals(userId))) throw new Fail(404, "订单不存在");
        return o;
    }

    synchronized List<JsonObject> orders(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) if (s(o, "userId").equals(userId)) list.add(0, o);
        return list;
    }

    /** The app may cancel an unpaid order, and confirm receipt of a shipped one. */
    synchronized void cancel(JsonObject o) {
        if (o.get("state").getAsInt() != UNPAID) throw new Fail(409, "只有未支付的订单可以撤销");
        setState(o, CANCELLED);
    }

    synchronized void confirmReceipt(JsonObject o) {
        if (o.get("state").getAsInt() != SHIPPED) throw new Fail(409, "订单尚未发货");
        setState(o, RECEIVED);
    }

    /** Test-only: payment, production, shipping and receipt, each only from the state before it. */
    synchronized void advanceOrder(String orderId, int state) {
        JsonObject o = order(null, orderId);
        int from = o.get("state").getAsInt();
        boolean ok = state == PAID ? from == UNPAID : state == MAKING ? from == PAID
                : state == SHIPPED ? from == PAID || from == MAKING : state == RECEIVED && from == SHIPPED;
        if (!ok) throw new Fail(409, "订单状态不能从 " + from + " 变为 " + state);
        if (state == SHIPPED) o.addProperty("expressNum", "SF" + s(o, "orderId") + "0001");
        setState(o, state);
    }

    private void setState(JsonObject o, int state) {
        o.addProperty("state", state);
        o.addProperty("time" + state, now());
        if (state == SHIPPED || state == RECEIVED) o.addProperty("expressUpdated", true);
    }

    /** Tracking lines from the order's state: none before shipping. */
    synchronized JsonArray express(JsonObject o, boolean seen) {
        JsonArray trace = new JsonArray();
        int state = o.get("state").getAsInt();
        if (state == RECEIVED) trace.add(traceLine(s(o, "time4"), "已签收"));
        if (state == SHIPPED || state == RECEIVED) trace.add(traceLine(s(o, "time3"), "已发货，运单号 " + s(o, "expressNum")));
        if (trace.size() == 0) throw new Fail(404, "暂无物流信息");
        if (seen) o.addProperty("expressUpdated", false);
        return trace;
    }

    private static JsonObject traceLine(String time, String context) {
        JsonObject l = new JsonObject();
        l.addProperty("time", time);
        l.addProperty("context", context);
        return l;
    }

    // ---- helpers ----

    private static JsonObject merged(JsonObject work, JsonObject sent) {
        JsonObject m = new JsonObject();
        if (work != null) {
            for (Map.Entry<String, JsonElement> e : work.entrySet()) m.add(e.getKey(), e.getValue());
            JsonElement info = work.get("prodInfo");
            if (info != null && info.isJsonObject()) for (Map.Entry<String, JsonElement> e : info.getAsJsonObject().entrySet()) m.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) m.add(e.getKey(), e.getValue());
        return m;
    }

    static String first(JsonObject o, String... names) {
        for (String n : names) if (!s(o, n).isEmpty()) return s(o, n);
        return "";
    }

    static String s(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String name) {
        String v = s(o, name);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** When making ends, as a shop says it: three days after the order went into production; empty before that. */
    static String makingEnds(String started) {
        if (started.isEmpty()) return "";
        try {
            Date end = new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(started).getTime() + 3 * 24 * 3600 * 1000L);
            return "预计" + new SimpleDateFormat("M月d日").format(end) + "制作完成";
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
