// Stand-in for the community app's servers, part of CommunityApi: a member's log, card records
// (footprints), property fee bills, power generating records and property repairs.
package stubs.server;

import static stubs.server.CommunityApi.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CommunityPersonal {

    static final String LOG = "id,datail,create_time,actiontype,usertype,type,ip";
    static final String FOOTPRINT = "pname,id,userid,cardcode,log_date,terminalid,terminalcode,terminalname,terminaltype,"
            + "terminaldec,terminaldetail,createtime,createaccount,type,subtype,money,status,transsn,communityid";
    static final String BILL = "id,chargeid,chargecode,times,orgid,charge,community_floorid,type,comments,datetype,"
            + "plantype,starttime,endtime,palystate,approverflag,deleteflag,createtime,createaccount,price,chargetype,name";
    static final String GENERATING = "id,user_id,community_id,community_name,createtime,generating,imgurl1,imgurl2,"
            + "apptime,appaccount,appid,type,remark";
    static final String REPAIR = "id,title,contents,communityid,source,createtime,type,addDate,repairDate,createuserid,"
            + "results,dousername,dophone";

    static void install() {
        on("findLog", r -> p(r, "account").isEmpty() ? fail("请先登录")
                : page(r, rows("logs", o -> s(o, "account").equals(p(r, "account")) && has(o, "datail", p(r, "find"))),
                        o -> pick(o, LOG), reply("1", "")));
        on("findFootprint", CommunityPersonal::footprints);
        on("findPayment", r -> p(r, "userid").isEmpty() ? fail("请先登录")
                : page(r, rows("bills", o -> s(o, "userid").equals(p(r, "userid"))
                        && match(p(r, "sqid"), s(o, "communityid"))
                        && match(p(r, "palystate"), s(o.getAsJsonObject("pc"), "palystate"))), o -> {
                            JsonObject v = pick(o, "ppname,floorName,shopName");
                            v.add("pc", pick(o.getAsJsonObject("pc"), BILL));
                            return v;
                        }, reply("1", "")));
        on("findGenerating", r -> {
            JsonObject head = reply(p(r, "userid").isEmpty() ? "0" : "1", p(r, "userid").isEmpty() ? "请先登录" : "");
            head.addProperty("patn", base(r));
            return p(r, "userid").isEmpty() ? head.toString()
                    : page(r, rows("generatings", o -> s(o, "user_id").equals(p(r, "userid"))),
                            o -> pick(o, GENERATING), head);
        });
        on("addGenerating", CommunityPersonal::addGenerating);
        on("propertyMaintainApi", r -> p(r, "userid").isEmpty() ? fail("请先登录")
                : pageFrom0(r, rows("repairs", o -> s(o, "createuserid").equals(p(r, "userid"))
                        && match(p(r, "communityid"), s(o, "communityid")) && match(p(r, "source"), s(o, "source"))), o -> {
                            JsonObject v = new JsonObject();
                            v.addProperty("typeName", paramName("repairsParame", s(o, "type")));
                            v.addProperty("rankName", paramName("evaluateParame", s(o, "rank")));
                            v.add("pc", pick(o, REPAIR));
                            return v;
                        }, reply("1", "")));
        on("propertyMaintainAddApi", CommunityPersonal::addRepair);
        on("mobileUploadPhoto", CommunityPersonal::repairPhotos);
        on("mobilePropertRepairEvaluate", CommunityPersonal::evaluateRepair);
    }

    /** Adds a line to the member's log. */
    static void log(String account, String text, String actiontype) {
        JsonObject o = new JsonObject();
        o.addProperty("id", newId("logs", "id"));
        o.addProperty("account", account);
        o.addProperty("datail", text);
        o.addProperty("create_time", now());
        o.addProperty("actiontype", actiontype);
        o.addProperty("usertype", "2");
        o.addProperty("type", "1");
        o.addProperty("ip", "127.0.0.1");
        add("logs", o);
    }

    static String footprints(Request r) {
        String userid = p(r, "userid");
        if (userid.isEmpty()) {
            return fail("请先登录");
        }
        String from = millis(p(r, "startTime"));
        String to = millis(p(r, "endTime"));
        return page(r, rows("footprints", o -> s(o, "userid").equals(userid) && match(p(r, "type"), s(o, "type"))
                && match(p(r, "Kaid"), s(o, "cardcode"))
                && (from == null || Long.parseLong(s(o, "log_date")) >= Long.parseLong(from))
                && (to == null || Long.parseLong(s(o, "log_date")) < Long.parseLong(to) + 86400000L)),
                o -> pick(o, FOOTPRINT), reply("1", ""));
    }

    static String addGenerating(Request r) {
        String userid = p(r, "userid");
        if (find("users", "id", userid) == null) {
            return fail("请先登录");
        }
        JsonObject c = find("communities", "id", p(r, "communityid"));
        if (c == null) {
            return fail("请先加入社区");
        }
        if (!p(r, "generating").matches("\\d+(\\.\\d+)?")) {
            return fail("发电量不正确");
        }
        if (!p(r, "id").isEmpty()) {
            // A new amount for one's own record still submitted or returned; it goes back for review.
            JsonObject o = find("generatings", "id", p(r, "id"));
            if (o == null || !s(o, "user_id").equals(userid)) {
                return fail("发电记录不存在");
            }
            if ("1".equals(s(o, "type")) || "3".equals(s(o, "type"))) {
                return fail("该记录已审核，不能修改");
            }
            o.addProperty("generating", p(r, "generating"));
            o.addProperty("type", "0");
            for (String k : new String[] {"apptime", "appaccount", "appid", "remark"}) {
                o.remove(k);
            }
            return ok("修改成功，请等待审核");
        }
        String id = newId("generatings", "id");
        String img1 = save(r, "file1", "generating/" + id);
        if (img1 == null) {
            return fail("图片不能为空！");
        }
        String img2 = save(r, "file2", "generating/" + id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_id", userid);
        o.addProperty("community_id", s(c, "id"));
        o.addProperty("community_name", s(c, "name"));
        o.addProperty("createtime", now());
        o.addProperty("generating", p(r, "generating"));
        o.addProperty("imgurl1", img1);
        o.addProperty("imgurl2", img2 == null ? "" : img2);
        o.addProperty("type", "0");
        add("generatings", o);
        return ok("提交成功，请等待审核");
    }

    static String addRepair(Request r) {
        JsonObject head = reply("0", "");
        head.addProperty("goodsid", "");
        String userid = p(r, "userid");
        String addDate = millis(p(r, "addDate"));
        if (find("users", "id", userid) == null) {
            head.addProperty("info", "请先登录");
        } else if (p(r, "communityid").isEmpty()) {
            head.addProperty("info", "请先加入社区");
        } else if (p(r, "title").isEmpty() || p(r, "type").isEmpty()) {
            head.addProperty("info", "标题和类型不能为空");
        } else if (addDate == null) {
            head.addProperty("info", "日期不正确");
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("id", newId("repairs", "id"));
            for (String k : new String[] {"title", "contents", "communityid", "type"}) {
                o.addProperty(k, p(r, k));
            }
            o.addProperty("source", "0");
            o.addProperty("createtime", now());
            o.addProperty("addDate", addDate);
            o.addProperty("createuserid", userid);
            add("repairs", o);
            head.addProperty("status", "1");
            head.addProperty("info", "报修已提交");
            head.addProperty("goodsid", s(o, "id"));
        }
        return head.toString();
    }

    static String repairPhotos(Request r) {
        JsonObject o = find("repairs", "id", p(r, "goodsid"));
        if (o == null) {
            return fail("报修记录不存在");
        }
        int n = 0;
        for (int i = 1; i <= 2; i++) {
            String name = save(r, "file" + i, "repair/" + s(o, "id"));
            if (name != null) {
                if (!o.has("photos")) {
                    o.add("photos", new JsonArray());
                }
                o.getAsJsonArray("photos").add(name);
                n++;
            }
        }
        return n == 0 ? fail("请选择图片") : ok("图片上传成功");
    }

    static String evaluateRepair(Request r) {
        JsonObject o = find("repairs", "id", p(r, "id"));
        if (o == null || !s(o, "createuserid").equals(p(r, "userid"))) {
            return fail("报修记录不存在");
        }
        if (!"3".equals(s(o, "source"))) {
            return fail("维修尚未完成，不能评价");
        }
        if (paramName("evaluateParame", p(r, "rank")).isEmpty()) {
            return fail("请选择满意度");
        }
        o.addProperty("rank", p(r, "rank"));
        o.addProperty("evaluate", p(r, "evaluate"));
        o.addProperty("source", "4");
        return ok("评价成功");
    }
}
