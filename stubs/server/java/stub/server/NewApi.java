// Stand-in for the app server's NetworkApi generation (form posts to api/<MIMO constant name>, answers
// {code, msg, data}, code 800/801 with title/description/isForced when a notice is set); checks
// consumerKey/consumerSecret and that the userId sent is a signed-in user. Also the OSS token and callbacks.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stub.server.MimoServer.Fail;
import stub.server.MimoServer.Req;

import static stub.server.OldApi.obj;
import static stub.server.Store.s;

class NewApi {
    /** Called by the OSS SDK or the object store, not by the app's forms: no consumer key. */
    private static final List<String> OSS = Arrays.asList("GETOSSTOKEN_URL", "GETOSSCALLBACK_URL", "GETOSSMISHARECALLBACK_URL");
    /** List filters of ORDERLIST_URL's type; any other type lists every order. */
    private static final Map<String, List<Integer>> LIST_TYPES = new HashMap<>();
    static {
        LIST_TYPES.put("noPay", Arrays.asList(Store.UNPAID));
        LIST_TYPES.put("making", Arrays.asList(Store.PAID, Store.MAKING));
        LIST_TYPES.put("waitReceipt", Arrays.asList(Store.SHIPPED));
        LIST_TYPES.put("received", Arrays.asList(Store.RECEIVED));
    }

    private final Store store;

    NewApi(Store store) { this.store = store; }

    JsonObject handle(String name, Req r) {
        if (OSS.contains(name)) return oss(name, r);
        JsonObject res = new JsonObject();
        try {
            boolean old = name.equals("HQORDERURL"); // the format screen posts it with the old API's names
            if (!r.p(old ? "consumer_key" : "consumerKey").equals(Store.KEY) || !r.p(old ? "consumer_secret" : "consumerSecret").equals(Store.SECRET)) throw new Fail(400, "consumer key错误");
            if (store.notice != null) return store.notice.deepCopy();
            String uid = r.p.containsKey("userId") ? s(store.user(r.p("userId"), null), "userId") : null;
            Object data = call(name, r, uid);
            if (name.equals("HQORDERURL")) return (JsonObject) data;
            res.addProperty("code", 200);
            res.addProperty("msg", "成功");
            res.add("data", MimoServer.GSON.toJsonTree(data));
        } catch (Fail f) {
            res.addProperty("code", f.code);
            res.addProperty("msg", f.getMessage());
        }
        return res;
    }

    private Object call(String name, Req r, String uid) {
        switch (name) {
            case "LOGIN_URL": {
                JsonObject u = store.login(r.p("openId"), r.p("nickName"), r.p("headImgUrl"));
                return obj("userId", s(u, "userId"), "nickName", s(u, "nickName"), "headImgUrl", s(u, "headImgUrl"));
            }
            case "GETTHEME": {
                JsonObject themes = store.settings.getAsJsonObject("themes");
                JsonElement t = themes.has(r.p("productType")) ? themes.get(r.p("productType")) : themes.get("default");
                return obj("bookTypes", t.toString());
            }
            case "CREATEWORK_URL":
            case "INSERT_DESIGN_DATA":
            case "UPDATEWORKS_URL": {
                JsonArray works = new JsonArray();
                String param = name.equals("CREATEWORK_URL") ? "orderInfo" : "works";
                for (JsonElement w : r.json(param).getAsJsonObject().getAsJsonArray("works")) {
                    works.add(store.saveWork(need(uid), w.getAsJsonObject(), !name.equals("UPDATEWORKS_URL")));
                }
                if (works.size() == 0) throw new Fail(400, "没有作品");
                return obj("workId", Integer.parseInt(s(works.get(0).getAsJsonObject(), "workId")), "works", works);
            }
            case "INSERTPHOTOPRINT_URL": {
                JsonObject w = r.json("orderInfo").getAsJsonObject().getAsJsonArray("works").get(0).getAsJsonObject();
                w.addProperty("workId", r.need("workId"));
                JsonArray works = new JsonArray();
                works.add(store.saveWork(need(uid), w, false));
                return obj("works", works);
            }
            case "GET_WORKID": {
                JsonObject info = r.json("prodInfo").getAsJsonObject();
                if (store.product(info) == null) throw new Fail(404, "产品不存在");
                JsonObject w = obj("prodId", s(info, "prodId"), "prodType", s(info, "prodType"), "prodInfo", info);
                return obj("workId", Integer.parseInt(s(store.saveWork(need(uid), w, true), "workId")));
            }
            case "GET_FORMAT": {
                JsonObject info = r.json("prodInfo").getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement t : store.settings.getAsJsonArray("templates")) {
                    JsonObject d = t.getAsJsonObject().getAsJsonObject("templateData");
                    if (s(d, "prodId").equals(s(info, "prodId")) && s(d, "sizeId").equals(s(info, "sizeId"))) list.add(t);
                }
                if (list.size() == 0) throw new Fail(404, "无模板数据");
                return list;
            }
            case "RESOURCE_DETAIL": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.settings.getAsJsonArray("resources")) {
                    JsonObject res = e.getAsJsonObject();
                    if (s(res, "prodType").equals(r.p("prodType")) && (r.p("groupId").isEmpty() || s(res, "groupId").equals(r.p("groupId")))) list.add(res);
                }
                return list;
            }
            case "PRODUCT_LIST_URL": return store.products.values();
            case "PRODUCT_DETAIL_V2": {
                JsonObject p = store.products.get(r.need("prodId"));
                if (p == null) throw new Fail(404, "产品不存在");
                return p;
            }
            case "PRODUCTPRICEURL": {
                JsonArray list = new JsonArray();
                for (JsonObject p : store.products.values()) list.add(obj("prodId", s(p, "prodId"), "price", p.get("prices")));
                return list;
            }
            case "GET_ACTIVITY": return store.settings.get("activity");
            case "GET_CLOUD_CONFIGS": return store.settings.get("cloudConfigs");
            case "SPECIALACTIVITY_URL": return store.settings.get("specialActivity");
            case "GET_CALENDAR_DATE_INFO": return store.settings.get("calendarDates");
            case "SHOPCART_URL": {
                // The cart's prices, and the add-on products (additions) it offers.
                JsonObject q = store.quote(need(uid), r.json("prodInfo"), null, "");
                q.add("additions", store.settings.get("additions"));
                return q;
            }
            case "INITORDER_URL": return store.quote(need(uid), r.json("orderInfos"), addressId(r), r.p("promotion"));
            case "SUBMITORDER_URL": return order(store.submit(need(uid), r.json("orderInfos"), addressId(r), r.p("promotion"), r.p("payType")));
            case "PAYORDER_URL": {
                // Parameters for the payment SDK stand-ins; the order stays unpaid until a test moves it.
                JsonObject o = store.order(uid, r.need("orderId"));
                if (o.get("state").getAsInt() != Store.UNPAID) throw new Fail(409, "订单不是待支付状态");
                String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                String prepay = "wx" + s(o, "orderId") + stamp;
                // Real WeChat app pay gets prepayId from its order service and signs the sorted
                // key=value parameters with the merchant key, and a real Alipay order string
                // carries app_id, biz_content and a signature; here the prepay id and sign are
                // built from the order alone, and the Alipay string holds only three unsigned
                // fields.
                Object payData = r.p("payType").equals("1")
                        ? obj("appId", "wxstub", "timestamp", stamp, "nonceStr", Store.md5(prepay.getBytes()).substring(0, 16),
                        "sign", Store.md5((prepay + s(o, "payMoney")).getBytes()).toUpperCase(), "prepayId", prepay,
                        "partnerId", "1900000000", "package", "Sign=WXPay")
                        : "out_trade_no=" + s(o, "orderCode") + "&total_amount=" + s(o, "payMoney") + "&subject=" + s(o, "orderCode");
                return obj("orderId", s(o, "orderId"), "payData", payData);
            }
            case "ORDERCANCEL_URL": {
                JsonObject o = store.order(uid, r.need("orderId"));
                store.cancel(o);
                return order(o);
            }
            case "ORDERENSURERECEIPT_URL": {
                JsonObject o = store.order(uid, r.need("orderId"));
                store.confirmReceipt(o);
                return order(o);
            }
            case "ORDERLIST_URL": {
                JsonArray list = new JsonArray();
                List<Integer> states = LIST_TYPES.get(r.p("type"));
                for (JsonObject o : store.orders(need(uid))) if (states == null || states.contains(o.get("state").getAsInt())) list.add(order(o));
                return obj("orderList", list);
            }
            case "ORDERDETAIL_URL": return order(store.order(uid, r.need("orderId")));
            case "LOGISTICS_URL": {
                JsonObject o = store.order(uid, r.need("orderId"));
                return obj("showapi_res_body", obj("mailNo", s(o, "expressNum"), "data", store.express(o, true)));
            }
            case "HQORDERURL": {
                // The shares of the books of the type asked (bookType 1 hard, 2 soft cover) and the day of the newest one.
                JsonArray list = new JsonArray();
                String time = Store.today();
                synchronized (store) {
                    for (JsonObject sh : store.shares) {
                        for (JsonElement e : store.order(null, s(sh, "OrderId")).getAsJsonArray("productList")) {
                            JsonObject l = e.getAsJsonObject();
                            if (s(l, "workId").equals(s(sh, "WorkId")) && s(store.products.get(s(l, "prodId")), "bookType").equals(r.p("type"))) {
                                list.add(sh);
                                time = s(sh, "Creatime").substring(0, 10);
                            }
                        }
                    }
                }
                return obj("Success", true, "Msg", "成功", "Level", 0,
                        "Data", obj("IsPastShareOrder", false, "ShareOrderTime", time, "MIShareOrderList", list));
            }
            case "ORDERSHAREGET_URL": return share(store, r.need("orderId"), r.need("workId"));
            case "ORDERSHAREADD_URL": {
                JsonObject sh = r.json("miShareOrderData").getAsJsonObject();
                JsonObject o = store.order(need(uid), s(sh, "OrderId"));
                sh.addProperty("Id", store.newId());
                sh.addProperty("UserId", uid);
                sh.addProperty("OrderCode", s(o, "orderCode"));
                sh.addProperty("Creatime", Store.now());
                sh.addProperty("NickName", s(store.users.get(uid), "nickName"));
                sh.addProperty("HeadImgUrl", s(store.users.get(uid), "headImgUrl"));
                for (JsonElement img : sh.has("miShareOrderImageList") ? sh.getAsJsonArray("miShareOrderImageList") : new JsonArray()) {
                    img.getAsJsonObject().addProperty("ImgUrl", s(img.getAsJsonObject(), "Url"));
                }
                synchronized (store) {
                    store.shares.add(sh);
                }
                return sh;
            }
            case "ADDRESS_LIST_URL": return store.addresses(need(uid));
            case "ADDRESS_ADD_URL":
            case "ADDRESS_UPDATE_URL": {
                Map<String, String> f = new HashMap<>();
                for (String k : new String[]{"country", "province", "city", "area", "address", "linkPhone", "linkName", "isDefault"}) f.put(k, r.p(k));
                return store.saveAddress(need(uid), name.equals("ADDRESS_ADD_URL") ? null : r.need("addressId"), f);
            }
            case "ADDRESS_DELETE": store.removeAddress(need(uid), r.need("addressId")); return null;
            case "GETPRPMOTION_URL": return store.activate(need(uid), r.need("promontionCode"));
            case "GETPRPMOTIONLIST_URL": {
                // The coupon screen sorts by state "1" available, "2" used, "3" expired.
                JsonArray list = new JsonArray();
                for (JsonObject p : store.promotions(need(uid))) {
                    JsonObject c = p.deepCopy();
                    c.addProperty("state", s(p, "state").equals("1") ? "2" : s(p, "endDate").compareTo(Store.today()) < 0 ? "3" : "1");
                    list.add(c);
                }
                return list;
            }
            case "GETMYPROMOTIONLIST_URL": {
                JsonObject q = store.quote(need(uid), r.json("orderInfos"), null, "");
                JsonArray list = new JsonArray();
                for (JsonObject p : store.promotions(uid)) {
                    double off = store.discount(p, q);
                    if (off >= 0) {
                        JsonObject c = p.deepCopy();
                        c.addProperty("discountPrice", off);
                        list.add(c);
                    }
                }
                return list;
            }
            case "UPLOAD_DOWNLOADINFO_URL": {
                JsonObject info = r.json("uploadData").getAsJsonObject();
                info.addProperty("userId", need(uid));
                info.addProperty("prodType", r.p("prodType"));
                synchronized (store) {
                    store.downloadInfos.add(info);
                }
                return null;
            }
            case "CHECKISUPLOAD_URL": {
                JsonArray list = new JsonArray();
                for (JsonElement e : r.json("md5s").getAsJsonObject().getAsJsonArray("values")) {
                    String md5 = s(e.getAsJsonObject(), "md5"), workId = s(e.getAsJsonObject(), "workId");
                    list.add(obj("workId", workId, "uniqueValue", md5, "isUpload", store.isUploaded(need(uid), workId, md5)));
                }
                return list;
            }
            default: throw new Fail(404, "没有这个接口: " + name);
        }
    }

    /** The STS token the OSS SDK's credential provider fetches, and the callbacks the object store would make. */
    private JsonObject oss(String name, Req r) {
        if (name.equals("GETOSSTOKEN_URL")) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String token = Store.md5(String.valueOf(System.nanoTime()).getBytes());
            // Real STS issues keys from the cloud's token service with a chosen lifetime; here the
            // key id, secret and token are hashes of the current nanosecond count that belong to
            // no account, and they always expire one hour after the request.
            return obj("StatusCode", 200, "AccessKeyId", "STS.stub" + token.substring(0, 8), "AccessKeySecret", token,
                    "SecurityToken", "stub-" + token, "Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        }
        if (name.equals("GETOSSCALLBACK_URL") && !r.p("md5Name").isEmpty()) store.markUploaded(r.p("userId"), r.p("workId"), r.p("md5Name"));
        return obj("Status", "OK");
    }

    static JsonObject share(Store store, String orderId, String workId) {
        synchronized (store) {
            for (JsonObject sh : store.shares) if (s(sh, "OrderId").equals(orderId) && s(sh, "WorkId").equals(workId)) return sh;
        }
        throw new Fail(404, "没有晒单");
    }

    private static String need(String uid) {
        if (uid == null) throw new Fail(401, "登录已失效，请重新登录");
        return uid;
    }

    /** The address param: an address id, or an address object holding one. */
    private static String addressId(Req r) {
        String a = r.p("address").trim();
        return a.startsWith("{") ? s(r.json("address").getAsJsonObject(), "addressId") : a;
    }

    /** An order as Order_New / OrderDetail_New read it; the works of a received order may be shared (1) or are (2). */
    private JsonObject order(JsonObject o) {
        JsonObject a = o.getAsJsonObject("address");
        JsonArray details = new JsonArray();
        int total = 0, shared = 0, state = o.get("state").getAsInt();
        for (JsonElement e : o.getAsJsonArray("productList")) {
            JsonObject l = e.getAsJsonObject();
            int count = l.get("count").getAsInt();
            total += count;
            boolean had = false;
            synchronized (store) {
                for (JsonObject sh : store.shares) had |= s(sh, "OrderId").equals(s(o, "orderId")) && s(sh, "WorkId").equals(s(l, "workId"));
            }
            if (had) shared++;
            details.add(obj("ordDetId", s(o, "orderId") + details.size(), "workId", s(l, "workId").isEmpty() ? 0 : Integer.parseInt(s(l, "workId")),
                    "prodType", s(l, "prodType"), "prodName", s(l, "prodName"), "sizeName", s(l, "name"), "pageNum", (int) Store.d(l, "page"),
                    "count", count, "countText", "x" + count, "detMoney", s(l, "money"), "coverImgUrl", s(l, "coverImgUrl"),
                    "isHadShareOrder", had ? 1 : 0, "itemShareState", state != Store.RECEIVED ? 0 : had ? 2 : 1));
        }
        return obj("ordId", s(o, "orderId"), "orderCode", s(o, "orderCode"), "orderState", state, "createDate", o.get("createDate").getAsLong(),
                "linkName", s(a, "linkName"), "linkPhone", Long.parseLong(s(a, "linkPhone")), "country", s(a, "country"),
                "province", s(a, "province"), "city", s(a, "city"), "area", s(a, "area"), "address", s(a, "address"),
                "totalMoney", o.get("totalMoney").getAsDouble(), "orderDetailList", details, "payMoney", o.get("payMoney").getAsDouble(),
                "diliveryFee", o.get("diliveryFee").getAsDouble(), "discountPrice", o.get("discountPrice").getAsDouble(),
                "canBuyAgain", state == Store.RECEIVED ? 1 : 0, "manufactureTimeText", Store.makingEnds(s(o, "time2")), "orderTotalCount", total,
                "orderShareState", state != Store.RECEIVED ? 0 : shared < details.size() ? 1 : 2);
    }
}
