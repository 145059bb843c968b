// Stand-in for the community app's shop servers, part of CommunityApi: goods and their categories,
// pictures and reviews, the cart, receiving addresses and regions, delivery ways and orders.
// Payment stand-in: the card payment, fee payment and recharge always answer "未支付" (status 0);
// no order or bill ever becomes paid through this server.
package stubs.server;

import static stubs.server.CommunityApi.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class CommunityShop {

    static final String GOODS = "id,addTime,appAccount,appName,appTime,catId,clickCount,goodsBrief,goodsImgGT,goodsDesc,"
            + "goodsNumber,goodsSn,goodsThumb,goodsWeight,marketPrice,name,orgId,promoteEndDate,promotePrice,"
            + "promoteStartDate,sellerNote,shopPrice,sortOrder,creatername,saleCount,commentStar,accountBuy,orgName,"
            + "goodsImg,isReal";
    static final String COMMENT = "gid,name,goodsImg,comments,star,cid,username,account,ctime";
    static final String ADDRESS = "address_id,user_id,consignee,email,address,zipcode,tel,mobile,sign_building,best_time";
    static final String SHIPPING = "shipping_id,shipping_code,shipping_name,shipping_desc,insure,support_cod,enabled,"
            + "shop_id,create_time,shipping_order";
    static final String UNPAID = "支付未完成：本服务暂不能付款，未支付";

    static void install() {
        on("mobileshopping", r -> page(r, rows("goods", g -> inCategories(s(g, "catId"), p(r, "pid"))
                && has(g, "name", p(r, "text"))), g -> {
                    JsonObject v = pick(g, GOODS);
                    for (String k : new String[] {"goodsThumb", "goodsImg", "goodsImgGT"}) {
                        v.addProperty(k, url(r, s(g, k).isEmpty() ? s(g, "goodsThumb") : s(g, k)));
                    }
                    return v;
                }, reply("1", "")));
        on("getGoodsClassify", r -> {
            String pid = p(r, "pid").isEmpty() ? "0" : p(r, "pid");
            return list(rows("categories", c -> s(c, "pid").equals(pid)), c -> pick(c, "id,name"), reply("1", ""));
        });
        on("getgoodsimglist", r -> {
            JsonObject g = find("goods", "id", p(r, "gid"));
            List<JsonObject> imgs = new ArrayList<>();
            for (String name : (g != null && g.has("imgs") ? s(g, "imgs") : s(g, "goodsThumb")).split(",")) {
                if (name.isEmpty()) {
                    continue;
                }
                JsonObject v = new JsonObject();
                v.addProperty("goodsImg", url(r, name));
                imgs.add(v);
            }
            return g == null ? fail("商品不存在") : list(imgs, v -> v, reply("1", ""));
        });
        // One goods item's reviews; with no gid, the reviews the given account wrote (PersonalEvaluateActivity).
        on("mobileGoodsInfoEvaluate", r -> page(r, rows("comments", c -> p(r, "gid").isEmpty()
                ? !p(r, "account").isEmpty() && s(c, "account").equals(p(r, "account"))
                : s(c, "gid").equals(p(r, "gid"))), c -> {
            JsonObject v = pick(c, COMMENT);
            v.addProperty("goodsImg", url(r, s(c, "goodsImg")));
            return v;
        }, reply("1", "")));
        on("mobileGoodsEvaluateAdd", CommunityShop::addComment);
        on("mobileGoodsAddToCar", CommunityShop::addToCart);
        on("mobileShoppingCar", r -> p(r, "userid").isEmpty() ? fail("请先登录")
                : page(r, cart(p(r, "userid"), p(r, "gid")), c -> cartRow(r, c, false), reply("1", "")));
        on("mobileOrderCarGoods", r -> {
            JsonObject head = reply("1", "");
            head.addProperty("path", base(r));
            return page(r, cart(p(r, "userid"), p(r, "gid")), c -> cartRow(r, c, true), head);
        });
        on("mobileChangeGoodsSum", r -> {
            JsonObject c = find("cart", "recId", p(r, "recId"));
            if (c == null || !p(r, "sum").matches("[1-9]\\d{0,4}")) {
                return fail(c == null ? "购物车中没有该商品" : "商品数量有误");
            }
            c.addProperty("goodsNumber", p(r, "sum"));
            return ok("修改成功");
        });
        on("mobileDeleteOrderGoods", r -> remove("cart", "recId", p(r, "recId")) ? ok("删除成功")
                : fail("购物车中没有该商品"));
        on("mobileFindUserGoodsAddress", r -> p(r, "userid").isEmpty() ? fail("请先登录")
                : list(rows("addresses", a -> s(a, "user_id").equals(p(r, "userid"))), a -> {
                    JsonObject v = pick(a, ADDRESS);
                    StringBuilder names = new StringBuilder();
                    for (String k : new String[] {"country", "province", "city", "district"}) {
                        names.append(s(find("regions", "id", s(a, k)), "name"));
                    }
                    v.addProperty("districtName", names.toString());
                    return v;
                }, reply("1", "")));
        on("mobileDelectReceivingAddress", r -> remove("addresses", "address_id", p(r, "aId")) ? ok("删除成功")
                : fail("收货地址不存在"));
        on("mobileOrederFindAddress", r -> list(rows("regions", g -> s(g, "pid").equals(p(r, "id"))
                && s(g, "type").equals(p(r, "type"))), g -> pick(g, "id,name,pid,seq,type,ordersort"), reply("1", "")));
        on("mobileOrederAddReceivingAddress", CommunityShop::addAddress);
        on("mobileFindGoodsSendType", r -> page(r, rows("shippings", g -> s(g, "shop_id").equals(p(r, "orgid"))),
                g -> pick(g, SHIPPING), reply("1", "")));
        on("mobileCreateGoodsOrder", r -> createOrder(r, p(r, "userid"), cart(p(r, "userid"), p(r, "gids")),
                p(r, "addr"), p(r, "ships"), p(r, "lMsn")));
        on("mobileCreateGoodsOrderBuyNow", r -> {
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", p(r, "gId"));
            item.addProperty("goodsNumber", p(r, "gNum"));
            return createOrder(r, p(r, "mId"), Arrays.asList(item), p(r, "addr"), p(r, "ship"), p(r, "lmsn"));
        });
        on("mobileMyGoodsList", r -> p(r, "userid").isEmpty() ? fail("请先登录")
                : page(r, rows("orders", o -> s(o, "userId").equals(p(r, "userid"))
                        && (p(r, "oStatus").isEmpty() || p(r, "oStatus").contains(s(o, "orderStatus")))
                        && (p(r, "pStatus").isEmpty() || p(r, "pStatus").contains(s(o, "payStatus")))),
                        o -> pick(o, "orderId,orderSn,goodsNumber,goodsAmount,orderStatus,payStatus,shippingStatus"),
                        reply("1", "")));
        // Payments: refused, nothing is paid.
        on("MoblieCardWsreduce", r -> fail(UNPAID));
        on("mobilePayCharge", r -> fail(UNPAID));
        on("mobileRecharge", r -> fail(UNPAID));
    }

    /** Whether a category is one of the listed ids ("3, 7"), or below one; an empty list takes all. */
    static boolean inCategories(String catId, String pids) {
        if (pids.isEmpty() || "all".equals(pids)) {
            return true;
        }
        List<String> wanted = new ArrayList<>();
        for (String id : pids.split(",")) {
            wanted.add(id.trim());
        }
        for (String id = catId; !id.isEmpty() && !"0".equals(id); id = s(find("categories", "id", id), "pid")) {
            if (wanted.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** The user's cart rows, only those of the listed goods ids when ids are given. */
    static List<JsonObject> cart(String userid, String gids) {
        List<String> ids = new ArrayList<>();
        for (String id : gids.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return rows("cart", c -> !userid.isEmpty() && s(c, "userId").equals(userid)
                && (ids.isEmpty() || ids.contains(s(c, "goodsId"))));
    }

    static JsonObject cartRow(Request r, JsonObject c, boolean relative) {
        JsonObject g = find("goods", "id", s(c, "goodsId"));
        JsonObject v = new JsonObject();
        v.addProperty("goodImg", relative ? s(g, "goodsThumb") : url(r, s(g, "goodsThumb")));
        v.addProperty("goodBrief", s(g, "goodsBrief"));
        v.addProperty("orgName", s(g, "orgName"));
        v.addProperty("orgId", s(g, "orgId"));
        JsonObject sc = pick(c, "recId,goodsId,goodsNumber,userId,sessionId");
        sc.addProperty("goodsName", s(g, "name"));
        sc.addProperty("goodsPrice", s(g, "shopPrice"));
        sc.addProperty("marketPrice", s(g, "marketPrice"));
        sc.addProperty("goodsSn", s(g, "goodsSn"));
        sc.addProperty("isReal", s(g, "isReal"));
        sc.addProperty("isGift", "0");
        sc.addProperty("parentId", "0");
        sc.addProperty("recType", "0");
        v.add("sc", sc);
        return v;
    }

    static String addToCart(Request r) {
        String userid = p(r, "mid");
        if (find("users", "id", userid) == null) {
            return fail("请先登录");
        }
        JsonObject g = find("goods", "id", p(r, "gid"));
        if (g == null) {
            return fail("商品不存在");
        }
        if (!p(r, "sum").matches("[1-9]\\d{0,4}")) {
            return fail("商品数量有误，请检查");
        }
        List<JsonObject> had = cart(userid, s(g, "id"));
        int sum = Integer.parseInt(p(r, "sum")) + (had.isEmpty() ? 0 : Integer.parseInt(s(had.get(0), "goodsNumber")));
        if (sum > Integer.parseInt(s(g, "goodsNumber"))) {
            return fail("库存不足");
        }
        JsonObject c = had.isEmpty() ? new JsonObject() : had.get(0);
        if (had.isEmpty()) {
            c.addProperty("recId", newId("cart", "recId"));
            c.addProperty("userId", userid);
            c.addProperty("goodsId", s(g, "id"));
            c.addProperty("sessionId", p(r, "sid"));
            add("cart", c);
        }
        c.addProperty("goodsNumber", String.valueOf(sum));
        return ok("已加入购物车");
    }

    static String addComment(Request r) {
        JsonObject g = find("goods", "id", p(r, "gid"));
        if (g == null) {
            return fail("商品不存在");
        }
        if (p(r, "account").isEmpty()) {
            return fail("请先登录");
        }
        if (!p(r, "star").matches("[0-5]") || p(r, "comment").isEmpty()) {
            return fail("请填写评价内容和星级");
        }
        JsonObject c = new JsonObject();
        c.addProperty("cid", newId("comments", "cid"));
        c.addProperty("gid", s(g, "id"));
        c.addProperty("oid", p(r, "oid"));
        c.addProperty("name", s(g, "name"));
        c.addProperty("goodsImg", s(g, "goodsThumb"));
        c.addProperty("comments", p(r, "comment"));
        c.addProperty("star", p(r, "star"));
        c.addProperty("username", p(r, "name"));
        c.addProperty("account", p(r, "account"));
        c.addProperty("ctime", now());
        add("comments", c);
        return ok("评价成功");
    }

    static String addAddress(Request r) {
        if (find("users", "id", p(r, "userid")) == null) {
            return fail("请先登录");
        }
        if (p(r, "consignee").isEmpty() || p(r, "mobile").isEmpty() || p(r, "address").isEmpty()) {
            return fail("请填写完整的收货信息");
        }
        JsonObject a = new JsonObject();
        a.addProperty("address_id", newId("addresses", "address_id"));
        a.addProperty("user_id", p(r, "userid"));
        for (String k : "country,province,city,district,address,zipcode,consignee,mobile".split(",")) {
            a.addProperty(k, p(r, k));
        }
        add("addresses", a);
        return ok("添加成功");
    }

    /** Makes an unpaid order of the given items ({goodsId, goodsNumber}); cart rows are taken out of the cart. */
    static String createOrder(Request r, String userid, List<JsonObject> items, String addr, String ships, String note) {
        if (find("users", "id", userid) == null) {
            return fail("请先登录");
        }
        JsonObject address = find("addresses", "address_id", addr);
        if (address == null || !s(address, "user_id").equals(userid)) {
            return fail("请选择收货地址");
        }
        if (items.isEmpty()) {
            return fail("请选择商品");
        }
        String id = newId("orders", "orderId");
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        JsonArray goods = new JsonArray();
        for (JsonObject item : items) {
            JsonObject g = find("goods", "id", s(item, "goodsId"));
            if (g == null || !s(item, "goodsNumber").matches("[1-9]\\d{0,4}")) {
                return fail("商品数量有误，请检查");
            }
            JsonObject line = pick(item, "goodsId,goodsNumber");
            line.addProperty("goodsName", s(g, "name"));
            line.addProperty("goodsPrice", s(g, "shopPrice"));
            goods.add(line);
            count += Integer.parseInt(s(item, "goodsNumber"));
            amount = amount.add(new BigDecimal(s(g, "shopPrice")).multiply(new BigDecimal(s(item, "goodsNumber"))));
        }
        BigDecimal shipping = BigDecimal.ZERO;
        for (String ship : ships.split(",")) {
            JsonObject way = find("shippings", "shipping_id", ship.trim().split("_")[0]);
            if (way != null) {
                shipping = shipping.add(new BigDecimal(s(way, "insure")));
            }
        }
        for (JsonObject item : items) {
            array("cart").remove(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderId", id);
        o.addProperty("orderSn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Long.parseLong(id)));
        o.addProperty("userId", userid);
        o.addProperty("goodsNumber", String.valueOf(count));
        o.addProperty("goodsAmount", amount.toPlainString());
        o.addProperty("shippingFee", shipping.toPlainString());
        o.addProperty("orderStatus", "0");
        o.addProperty("payStatus", "0");
        o.addProperty("shippingStatus", "0");
        o.addProperty("pay", p(r, "pay"));
        o.addProperty("addressId", addr);
        o.addProperty("ships", ships);
        o.addProperty("postscript", note);
        o.addProperty("addTime", now());
        o.add("goods", goods);
        add("orders", o);
        JsonObject out = reply("1", "订单提交成功");
        out.addProperty("mobile", s(address, "mobile"));
        out.addProperty("oId", id);
        return out.toString();
    }
}
