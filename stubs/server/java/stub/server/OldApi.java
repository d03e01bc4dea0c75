// Stand-in for the app server's first API generation (form posts to XiaoMiUserInfo/* and XiaoMiUserCenter/*,
// answers {Success, Msg, Level, Data}); checks consumer_key/consumer_secret and user_id + oauth_token.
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

import stub.server.MimoServer.Fail;
import stub.server.MimoServer.Req;

import static stub.server.Store.s;

/**
 * Checks the consumer key and secret on each call, then resolves the caller from user_id and
 * oauth_token, except for the three calls listed in PUBLIC. It dispatches by call name to Store
 * and reshapes Store's JSON into this generation's field names. The result goes under Data with
 * Success true. A Fail thrown anywhere in this process, including an unknown name, becomes Success
 * false with its message. Level 0 is added either way.
 */
class OldApi {
    private static final List<String> PUBLIC = Arrays.asList("Login", "AcquireProductPrice", "ActivatePictureUrl");
    private static final Map<Integer, String> STATE_NAMES = new HashMap<>();
    static {
        STATE_NAMES.put(0, "未支付"); STATE_NAMES.put(1, "已支付"); STATE_NAMES.put(2, "相册制作");
        STATE_NAMES.put(3, "发货"); STATE_NAMES.put(4, "签收"); STATE_NAMES.put(99, "已撤销");
    }

    private final Store store;

    OldApi(Store store) { this.store = store; }

    JsonObject handle(String name, Req r) {
        JsonObject res = new JsonObject();
        try {
            if (!r.p("consumer_key").equals(Store.KEY) || !r.p("consumer_secret").equals(Store.SECRET)) throw new Fail(400, "consumer key错误");
            String uid = PUBLIC.contains(name) ? null : s(store.user(r.p("user_id"), r.p("oauth_token")), "userId");
            res.add("Data", MimoServer.GSON.toJsonTree(call(name, r, uid)));
            res.addProperty("Success", true);
            res.addProperty("Msg", "成功");
        } catch (Fail f) {
            res.addProperty("Success", false);
            res.addProperty("Msg", f.getMessage());
        }
        res.addProperty("Level", 0);
        return res;
    }

    private Object call(String name, Req r, String uid) {
        switch (name) {
            case "Login": {
                JsonObject u = store.login(r.p("openId"), r.p("nickName"), r.p("headImgUrl"));
                return obj("oauth_token", s(u, "token"), "user_id", s(u, "userId"));
            }
            case "AcquireProductPrice": {
                JsonArray list = new JsonArray();
                for (JsonObject p : store.products.values()) list.add(obj("ProductId", s(p, "prodId"), "Price", p.get("prices").toString()));
                return list;
            }
            case "ActivatePictureUrl": return store.settings.get("pictures");
            case "AcquireOrderList": {
                JsonArray list = new JsonArray();
                List<JsonObject> orders = store.orders(uid);
                int begin = Integer.parseInt(r.p("beginPage").isEmpty() ? "0" : r.p("beginPage"));
                int count = Integer.parseInt(r.p("pageCount").isEmpty() ? "100" : r.p("pageCount"));
                for (int i = begin * count; i < Math.min(orders.size(), (begin + 1) * count); i++) list.add(order(orders.get(i)));
                return obj("OrderList", list);
            }
            case "AcquireOrderDetails": {
                JsonObject o = store.order(uid, r.need("orderId"));
                JsonObject d = order(o);
                JsonObject a = o.getAsJsonObject("address");
                d.addProperty("Address", s(a, "province") + s(a, "city") + s(a, "area") + s(a, "address"));
                d.addProperty("AddressId", s(a, "addressId"));
                d.addProperty("UserName", s(a, "linkName"));
                d.addProperty("Phone", s(a, "linkPhone"));
                d.addProperty("DiliveryFee", s(o, "diliveryFee"));
                d.addProperty("SumSystemDiscountPrice", s(o, "discountPrice"));
                d.addProperty("SumOriginalPrice", s(o, "totalMoney"));
                d.addProperty("ProductMoney", s(o, "totalMoney"));
                d.addProperty("OrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.get("createDate").getAsLong())));
                d.addProperty("ExpressNum", s(o, "expressNum"));
                d.add("WorksList", d.get("OrderDetailList"));
                return d;
            }
            case "CancelOrderById": store.cancel(store.order(uid, r.need("orderId"))); return null;
            case "ConfirmDelivery": store.confirmReceipt(store.order(uid, r.need("orderCode"))); return null;
            case "ExpressDetails": return obj("data", store.express(store.order(uid, r.need("orderCode")), true));
            case "ExpressIsUpdate":
                if (!s(store.order(uid, r.need("orderCode")), "expressUpdated").equals("true")) throw new Fail(404, "物流无更新");
                return null;
            case "AcquirePromotionList": return obj("PromotionList", coupons(store.promotions(uid)));
            case "ActivatePromotion": return obj("PromotionList", coupons(Arrays.asList(store.activate(uid, r.need("promotion_code")))));
            case "MatchingPromotionCode": {
                JsonObject q = store.quote(uid, r.json("OrderInfos"), null, "");
                JsonObject best = null;
                for (JsonObject p : store.promotions(uid)) if (store.discount(p, q) > (best == null ? 0 : store.discount(best, q))) best = p;
                if (best == null) throw new Fail(404, "没有可用的优惠券");
                return obj("PromotionCode", s(best, "code"));
            }
            case "ActivatePromoCode": {
                JsonObject q = store.quote(uid, r.json("OrderInfos"), null, r.need("PromotionCode"));
                boolean delivery = s(store.promotionByCode(r.p("PromotionCode")), "type").equals("3");
                return obj("UpgradePrice", delivery ? "0" : s(q, "discountPrice"), "deliveryFeeDiscount", delivery ? s(q, "discountPrice") : "0");
            }
            case "SubmitOrder": {
                JsonObject o = store.submit(uid, r.json("OrderInfos"), r.p("address_id"), r.p("PromotionCode"), r.p("payType"));
                return obj("OrderId", s(o, "orderId"), "OrderCode", s(o, "orderCode"), "TotalMoney", s(o, "payMoney"));
            }
            case "AcquireDeliveryAddress": {
                JsonArray list = new JsonArray();
                for (JsonObject a : store.addresses(uid)) {
                    list.add(obj("Id", s(a, "addressId"), "UserName", s(a, "linkName"), "Phone", s(a, "linkPhone"),
                            "Address", s(a, "province") + "$" + s(a, "city") + "$" + s(a, "area") + "$" + s(a, "address"),
                            "Sort", s(a, "isDefault").equals("1") ? 1 : -1));
                }
                return list;
            }
            case "AddDeliveryAddress":
            case "UpdateDeliveryAddress": {
                // Address is "province$city$area$detail", as AcquireDeliveryAddress answers it.
                String[] parts = (r.need("Address") + "$$$").split("[$]", -1);
                Map<String, String> f = new HashMap<>();
                f.put("linkName", r.p("UserName"));
                f.put("linkPhone", r.p("Phone"));
                f.put("country", "中国");
                f.put("province", parts[0]);
                f.put("city", parts[1]);
                f.put("area", parts[2]);
                f.put("address", parts[3]);
                f.put("isDefault", r.p("Sort").equals("1") ? "1" : "0");
                JsonObject a = store.saveAddress(uid, name.startsWith("Add") ? null : r.need("address_id"), f);
                return obj("Id", s(a, "addressId"));
            }
            case "RemoveDeliveryAddress": store.removeAddress(uid, r.need("address_id")); return null;
            case "CreateWork":
            case "UpdateXmlText": {
                JsonArray works = new JsonArray();
                for (JsonElement w : r.json("OrderInfos").getAsJsonObject().getAsJsonArray("Works")) {
                    works.add(store.saveWork(uid, w.getAsJsonObject(), name.equals("CreateWork")));
                }
                return obj("WorkId", Integer.parseInt(s(works.get(0).getAsJsonObject(), "workId")));
            }
            case "CheckPhotoIsUploaded": {
                JsonArray list = new JsonArray();
                for (JsonElement md5 : r.json("photoList").getAsJsonArray()) {
                    list.add(obj("UniqueValue", md5.getAsString(), "IsUploaded", store.isUploaded(uid, null, md5.getAsString())));
                }
                return list;
            }
            case "UploadPhoto": {
                byte[] file = r.files.get("path");
                if (file == null || file.length == 0) throw new Fail(400, "没有上传文件");
                String md5 = r.need("uniqueValue");
                store.putObject("photo/" + uid + "/" + r.need("workId") + "/" + md5 + "_print.jpg", file);
                return obj("UniqueValue", md5);
            }
            case "PrepareWeChatPayData": {
                // Parameters for the payment SDK stand-in; the order stays unpaid.
                JsonObject o = payable(uid, r.need("orderId"));
                String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                String prepay = "wx" + s(o, "orderId") + stamp;
                return obj("appid", "wxstub", "partnerid", "1900000000", "prepayid", prepay, "package", "Sign=WXPay",
                        "noncestr", Store.md5(prepay.getBytes()).substring(0, 16), "timestamp", stamp,
                        "sign", Store.md5((prepay + s(o, "payMoney")).getBytes()).toUpperCase());
            }
            case "BuildRequestParams": {
                JsonObject o = payable(uid, r.need("orderId"));
                return obj("requestParams", "out_trade_no=" + s(o, "orderCode") + "&total_amount=" + s(o, "payMoney") + "&subject=" + s(o, "orderCode"));
            }
            case "AcquireMIShareOrder": return NewApi.share(store, r.need("orderId"), r.need("workId"));
            default: throw new Fail(404, "没有这个接口: " + name);
        }
    }

    private JsonObject payable(String uid, String orderId) {
        JsonObject o = store.order(uid, orderId);
        if (o.get("state").getAsInt() != Store.UNPAID) throw new Fail(409, "订单不是待支付状态");
        return o;
    }

    private static JsonObject order(JsonObject o) {
        int state = o.get("state").getAsInt();
        JsonArray details = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("productList")) {
            JsonObject l = e.getAsJsonObject();
            details.add(obj("WorksId", s(l, "workId"), "ProductType", s(l, "prodId"), "Count", s(l, "count"), "Name", s(l, "name"),
                    "ProductName", s(l, "prodName"), "TotalMoney", s(l, "money"), "Binding", s(l, "Binding"), "Cover", s(l, "Cover"),
                    "Paper", s(l, "Paper"), "Page", s(l, "page"), "CoverImgUrl", s(l, "coverImgUrl"), "IshadShareOrder", "0"));
        }
        return obj("Id", s(o, "orderId"), "OrderCode", s(o, "orderCode"), "TotalMoney", s(o, "payMoney"), "DiliveryType", "1",
                "DiliveryTypeName", "快递", "SendStatus", state >= 3 && state < 99 ? "1" : "0", "SendStatusName", state >= 3 && state < 99 ? "已发货" : "未发货",
                "PayStatus", state == 0 || state == 99 ? "0" : "1", "PayStatusName", state == 0 ? "未支付" : state == 99 ? "已撤销" : "已支付",
                "RefundStatus", "0", "OrderStatus", String.valueOf(state), "OrderStatusName", STATE_NAMES.get(state),
                "GetTimeStamp", s(o, "createDate"), "OrderDetailList", details);
    }

    private static JsonArray coupons(List<JsonObject> promotions) {
        JsonArray list = new JsonArray();
        for (JsonObject p : promotions) {
            list.add(obj("UserId", s(p, "userId"), "Name", s(p, "name"), "PromotionId", s(p, "promotionId"), "PromotionCode", s(p, "code"),
                    "StartTime", s(p, "beginDate"), "EndTime", s(p, "endDate"), "UseTime", s(p, "useTime"), "Status", s(p, "state"),
                    "Code", s(p, "code"), "CreaterId", "0", "CreateTime", s(p, "beginDate"), "Discount", s(p, "discount"),
                    "Introduce", s(p, "description"), "Pages", "", "PrintType", "", "ProductType", s(p, "prodId"), "Remark", "",
                    "Repeat", "0", "Type", s(p, "type"), "UpdateTime", s(p, "activeTime"), "WorksId", ""));
        }
        return list;
    }

    /** A JSON object from name/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], MimoServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
