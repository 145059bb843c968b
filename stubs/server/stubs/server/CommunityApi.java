// Stand-in for the community app's servers (the *.example hosts under /api/ that the activity/
// screens post to; StubServer routes by path and ignores the host). Users, communities, posts,
// complaints, repairs, goods, carts, orders and the rest live in memory, seeded from
// stubs/data/community.json; every answer is computed from the request and that store.
// Nothing here ever makes a payment: every payment and recharge endpoint answers "未支付".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Answers the community app's API calls from an in-memory JSON store read from community.json,
 * which reset reloads; install registers each handler with StubServer by its path name, wrapped so
 * that the handlers run one at a time under LOCK. Handlers read trimmed parameters with p, look
 * records up with rows and find, and reply with a status/info object, with any records listed as
 * datas.
 */
public class CommunityApi {

    static final int PAGE_SIZE = 10;
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject data;
    private static final Map<String, byte[]> uploads = new HashMap<>();

    static final String PROFILE = "id,cardtype,birthday,cardcode,sex,compname,phone,headimg,codeid,addr,pwd,details,"
            + "email,name,account,m_reg_time,qq,mobile";
    static final String COMMUNITY = "id,name,orgid,addr,commet,introduce,pdate,headurl,lon,lat,createtime,createaccount,"
            + "isApp,deleteflag,ordernumber,isverify,addbymember,coutryid,provinceid,cityid,townid,area,ridgepole,"
            + "household,developers";
    static final String HOUSE = "id,pid,communityid,name,code,commet,introduce,pdate,headurl,lon,lat,createtime,"
            + "createaccount,approverflag,deleteflag,ordernumber,type,seq,area,communityname";
    static final String[] EDITABLE = {"codeid", "cardcode", "name", "mobile", "email", "qq", "addr", "sex", "birthday", "pwd"};

    /** The live store, as in stubs/data/community.json: arrays users (password, money...), members
     *  (state "1" applied, "2" approved), communities, houses, posts, consults (complaints and
     *  consultations), parameters, helps, surveys, downloads, otherKa, needs, tenements, stewards,
     *  logs, footprints, bills, generatings, repairs, categories, goods, comments, cart, regions,
     *  addresses, shippings, orders; object vcodes (mobile to last code). Tests may read and change it. */
    public static JsonObject data() {
        synchronized (LOCK) {
            if (data == null) {
                reset();
            }
            return data;
        }
    }

    /** Files uploaded so far (head images, generating and repair photos), by the relative name
     *  the store keeps (URLs are http://host/upload/ + name). */
    public static Map<String, byte[]> uploads() {
        return uploads;
    }

    public static void reset() {
        synchronized (LOCK) {
            try (Reader in = Files.newBufferedReader(StubServer.dataFile("community.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(in).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read community.json: " + e, e);
            }
            uploads.clear();
        }
    }

    public static void install() {
        data();
        on("mobileLogin", CommunityApi::login);
        on("findPersoanlInfo", CommunityApi::profile);
        on("changeMyInfo", CommunityApi::changeInfo);
        on("updateMyInfo", CommunityApi::headImage);
        on("mobileVerificationCodeApi", CommunityApi::verificationCode);
        on("findCommunityList", CommunityApi::myCommunities);
        on("mobileCommunityList", r -> page(r, rows("communities", c -> has(c, "name", p(r, "parm"))),
                c -> pick(c, COMMUNITY), reply("1", "")));
        on("getApiFindCommunityHouseList", CommunityApi::houses);
        on("communityAdd", CommunityApi::joinCommunity);
        CommunityInfo.install();
        CommunityPersonal.install();
        CommunityShop.install();
    }

    // ---- login and profile ----

    static String login(Request r) {
        String account = p(r, "account");
        String password = p(r, "password");
        if (account.isEmpty() || password.isEmpty()) {
            return fail("请输入账号和密码");
        }
        JsonObject u = find("users", "account", account);
        if (u == null || !password.equals(s(u, "password"))) {
            return fail("账号或密码错误");
        }
        List<JsonObject> mine = memberCommunities(s(u, "id"));
        JsonObject d = new JsonObject();
        d.addProperty("userid", s(u, "id"));
        d.addProperty("useraccount", account);
        d.addProperty("userheadimg", url(r, s(u, "headimg")));
        d.addProperty("user_money", s(u, "money"));
        d.addProperty("user_name", s(u, "name"));
        d.addProperty("pay_points", s(u, "pay_points"));
        d.addProperty("communityid", mine.isEmpty() ? "" : s(mine.get(0), "id"));
        d.addProperty("communityName", mine.isEmpty() ? "" : s(mine.get(0), "name"));
        CommunityPersonal.log(account, "用户登录", "4");
        JsonObject o = reply("1", "登录成功");
        o.add("datas", d);
        return o.toString();
    }

    static String profile(Request r) {
        JsonObject u = find("users", "id", p(r, "userid"));
        if (u == null) {
            return fail("请先登录");
        }
        JsonObject d = pick(u, PROFILE);
        d.addProperty("headimg", url(r, s(u, "headimg")));
        d.addProperty("pwd", "");
        JsonObject o = reply("1", "获取个人信息成功");
        o.add("datas", d);
        return o.toString();
    }

    static String changeInfo(Request r) {
        JsonObject u = find("users", "id", p(r, "userid"));
        if (u == null) {
            return fail("请先登录");
        }
        String field = null;
        // When several editable fields are sent, the last one in EDITABLE order wins, and only
        // that one is changed.
        for (String f : EDITABLE) {
            if (r.param(f) != null) {
                field = f;
            }
        }
        if (field == null) {
            return fail("没有要修改的内容");
        }
        String value = p(r, field);
        if ("pwd".equals(field)) {
            if (!s(u, "password").equals(p(r, "oldPwd"))) {
                return fail("原密码错误");
            }
            if (value.isEmpty()) {
                return fail("密码不能为空");
            }
            field = "password";
        }
        u.addProperty(field, value);
        CommunityPersonal.log(s(u, "account"), "修改个人信息", "1");
        return ok("修改成功");
    }

    static String headImage(Request r) {
        JsonObject u = find("users", "id", p(r, "userid"));
        if (u == null) {
            return fail("请先登录");
        }
        String name = save(r, "file", "head/" + s(u, "id"));
        if (name == null) {
            return fail("请选择头像图片");
        }
        u.addProperty("headimg", name);
        return ok("头像上传成功");
    }

    static String verificationCode(Request r) {
        String mobile = p(r, "mobile");
        if (!mobile.matches("\\d{11}")) {
            return fail("请输入11位数的手机号码！");
        }
        // The code goes back in the reply as vcode and is kept under the mobile in vcodes, so no
        // message is sent anywhere.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        obj("vcodes").addProperty(mobile, code);
        JsonObject o = reply("1", "验证码已发送");
        o.addProperty("vcode", code);
        return o.toString();
    }

    // ---- communities ----

    static List<JsonObject> memberCommunities(String userid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows("members", m -> s(m, "userid").equals(userid) && "2".equals(s(m, "state")))) {
            JsonObject c = find("communities", "id", s(m, "communityid"));
            if (c != null && !out.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    static String myCommunities(Request r) {
        if (find("users", "id", p(r, "userid")) == null) {
            return fail("请先登录");
        }
        List<JsonObject> mine = memberCommunities(p(r, "userid"));
        if (mine.isEmpty()) {
            return fail("您还没有加入社区");
        }
        return list(mine, c -> pick(c, "id,name"), reply("1", "获取社区成功"));
    }

    static String houses(Request r) {
        String pid = p(r, "pid").isEmpty() ? "0" : p(r, "pid");
        JsonObject c = find("communities", "id", p(r, "communityid"));
        if (c == null) {
            return fail("社区不存在");
        }
        return page(r, rows("houses", h -> s(h, "communityid").equals(s(c, "id")) && s(h, "pid").equals(pid)
                        && has(h, "name", p(r, "parm"))),
                h -> {
                    JsonObject o = pick(h, HOUSE);
                    o.addProperty("communityname", s(c, "name"));
                    return o;
                }, reply("1", ""));
    }

    static String joinCommunity(Request r) {
        String userid = p(r, "userid");
        if (find("users", "id", userid) == null) {
            return fail("请先登录");
        }
        JsonObject h = find("houses", "id", p(r, "LPid"));
        if (h == null || !s(h, "communityid").equals(p(r, "communityid"))
                || !("3".equals(s(h, "type")) || "4".equals(s(h, "type")))) {
            return fail("请选择房屋或商铺");
        }
        if (!rows("members", m -> s(m, "userid").equals(userid) && s(m, "houseid").equals(s(h, "id"))).isEmpty()) {
            return fail("您已经申请过该房屋");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", newId("members", "id"));
        m.addProperty("userid", userid);
        m.addProperty("communityid", s(h, "communityid"));
        m.addProperty("houseid", s(h, "id"));
        m.addProperty("account", p(r, "account"));
        m.addProperty("state", "1");
        m.addProperty("time", now());
        add("members", m);
        return ok("申请已提交，请等待审核");
    }

    // ---- helpers shared by the Community* classes ----

    static void on(String name, StubServer.Handler handler) {
        // Each routed handler holds LOCK, the lock data() and reset() also take, so routed
        // requests and resets do not interleave.
        StubServer.route(name, r -> {
            synchronized (LOCK) {
                return handler.handle(r);
            }
        });
    }

    static JsonArray array(String name) {
        JsonArray a = data.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            data.add(name, a);
        }
        return a;
    }

    static JsonObject obj(String name) {
        JsonObject o = data.getAsJsonObject(name);
        if (o == null) {
            o = new JsonObject();
            data.add(name, o);
        }
        return o;
    }

    static List<JsonObject> rows(String name, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject find(String name, String key, String value) {
        // An empty value finds nothing, so a missing id parameter gives null rather than a record
        // whose key is empty.
        List<JsonObject> found = rows(name, o -> !value.isEmpty() && value.equals(s(o, key)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a record in front, so lists show the newest first. */
    static void add(String name, JsonObject record) {
        // The array is rebuilt and put back under its name, so a JsonArray taken from array(name)
        // before this call no longer reflects the store.
        JsonArray a = new JsonArray();
        a.add(record);
        a.addAll(array(name));
        data.add(name, a);
    }

    static boolean remove(String name, String key, String value) {
        JsonObject o = find(name, key, value);
        return o != null && array(name).remove(o);
    }

    static String newId(String name, String key) {
        long max = 0;
        for (JsonObject o : rows(name, o -> true)) {
            try {
                max = Math.max(max, Long.parseLong(s(o, key)));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        // For ids 3, 7 and "x" this gives "8"; with no numeric id it gives "1".
        return String.valueOf(max + 1);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String p(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v.trim();
    }

    /** An empty wanted value matches everything. */
    static boolean match(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    /** Records with no community belong to every community. */
    static boolean inCommunity(String wanted, String value) {
        return wanted.isEmpty() || value.isEmpty() || wanted.equals(value);
    }

    static boolean has(JsonObject o, String key, String text) {
        return text.isEmpty() || s(o, key).contains(text);
    }

    static JsonObject pick(JsonObject o, String keys) {
        JsonObject out = new JsonObject();
        for (String k : keys.split(",")) {
            JsonElement e = o.get(k);
            out.add(k, e == null ? new JsonPrimitive("") : e);
        }
        return out;
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A "yyyy-MM-dd" (or "yyyy-M-d") date as epoch milliseconds, or null. */
    static String millis(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-M-d").parse(date).getTime());
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject reply(String status, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        return o;
    }

    static String ok(String info) {
        return reply("1", info).toString();
    }

    static String fail(String info) {
        return reply("0", info).toString();
    }

    /** The whole list as datas, into the given reply. */
    static String list(List<JsonObject> rows, Function<JsonObject, JsonObject> view, JsonObject head) {
        JsonArray datas = new JsonArray();
        for (JsonObject o : rows) {
            datas.add(view.apply(o));
        }
        if (s(head, "info").isEmpty()) {
            head.addProperty("info", rows.isEmpty() ? "暂无数据" : "加载成功");
        }
        head.add("datas", datas);
        return head.toString();
    }

    /** One page of the list: pages 0 and 1 are the first, PAGE_SIZE rows each. */
    static String page(Request r, List<JsonObject> rows, Function<JsonObject, JsonObject> view, JsonObject head) {
        return page(r, rows, view, head, 1);
    }

    /** One page of a list whose screen counts its pages 0, 1, 2 ...: PAGE_SIZE rows each. */
    static String pageFrom0(Request r, List<JsonObject> rows, Function<JsonObject, JsonObject> view, JsonObject head) {
        return page(r, rows, view, head, 0);
    }

    private static String page(Request r, List<JsonObject> rows, Function<JsonObject, JsonObject> view,
            JsonObject head, int first) {
        int n = first;
        try {
            n = Math.max(first, Integer.parseInt(p(r, "page")));
        } catch (NumberFormatException ignored) {
            // no page: the first
        }
        // With first 1 and page 3, rows 20 to 29 are shown; a page below first is raised to first,
        // and a page past the end leaves part empty, which gives 没有更多数据了.
        int from = Math.min(rows.size(), (n - first) * PAGE_SIZE);
        List<JsonObject> part = rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
        if (s(head, "info").isEmpty()) {
            head.addProperty("info", !part.isEmpty() ? "加载成功" : n == first ? "暂无数据" : "没有更多数据了");
        }
        return list(part, view, head);
    }

    /** Keeps an uploaded file; returns its relative name, or null when the part is absent. */
    static String save(Request r, String field, String prefix) {
        byte[] bytes = r.files.get(field);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Files are numbered by how many are kept since the last reset, so user 5's head image is
        // head/5-3.jpg when two files are already kept.
        String name = prefix + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, bytes);
        return name;
    }

    /** Base URL of stored images, under the host the request came to. */
    static String base(Request r) {
        return "http://" + r.host + "/upload/";
    }

    static String url(Request r, String name) {
        // Stored names that already start with http pass through unchanged; others get the
        // request's host through base.
        return name.isEmpty() || name.startsWith("http") ? name : base(r) + name;
    }

    /** The name of a findParameter entry of this type and value. */
    static String paramName(String type, String value) {
        List<JsonObject> found = rows("parameters", o -> s(o, "type").equals(type) && s(o, "value").equals(value));
        return found.isEmpty() ? "" : s(found.get(0), "name");
    }
}
