// Stand-in for the community app's servers, part of CommunityApi: posts and notices, complaints and
// consultations, help requests, parameters, surveys, downloads, other members' cards, the
// wanted-to-rent board, property for sale or rent and the life services directory.
package stubs.server;

import static stubs.server.CommunityApi.*;

import com.google.gson.JsonObject;

import java.util.List;

class CommunityInfo {

    static final String POST = "id,title,content,communityid,memberid,createDate,orgid,orgName,description";
    static final String CONSULT = "id,ip,receive_id,communityid,send_date,title,descc,contents,orgid,apptime,appaccount,"
            + "createtime,createuserid,dealflag,approverflag,deleteflag,ordernumber,type,isread,begintime,endtime,"
            + "subtype,reply_date,reply_contents,reply_createaccount,assessdetail,assess";
    static final String HELP = "id,name,phone,address,title,contents,email,type,createtime,createaccount,apptime,"
            + "appaccount,rank,approverflag,dealflag,ordernumber,filepath,typeName,rcontents,replytime,comments";
    static final String SURVEY = "id,title,target,begintime,endtime,createtime,createaccount,remarks,flag,isover,orgid,"
            + "communityid,deleteflag,ordernumber,type";
    static final String DOWN = "id,title,communityid,sendDate,categoryId,headurl,createtime,createaccount,filepath,"
            + "isApp,deleteflag,ordernumber,description,contents,filesize,source,fileform,download";
    static final String NEED = "id,title,rentdetail,renttype,coutryid,provinceid,cityid,townid,address,contacts,phone,"
            + "emails,createtime,createaccount,approverflag";
    static final String TENEMENT = "id,title,descc,contents,communityid,rent,sendDate,createtime,createaccount,isApp,"
            + "deleteflag,ordernumber,headurl,tags,lon,lat,area,type,source,subType,hometype,homeptype,doorsi,doorti,"
            + "doorwa,doorch,doorzc,hometarget,homeyear,homeaddress,homeset,homearound,contactname,contactphone,payask,"
            + "coutryid,provinceid,cityid,townid";
    static final String STEWARD = "id,communityId,name,addr,phones,target,userName,type,commet,introduce,headUrl,lon,"
            + "lat,createTime,createAccount,isApp,deleteFlag,orderNumber,openurl,coutryid,provinceid,cityid,townid";
    static final String REGIONS = "coutryid,provinceid,cityid,townid";

    static void install() {
        on("releaseInfoApi", CommunityInfo::releaseInfo);
        on("AddReleaseInfoApi", CommunityInfo::addReleaseInfo);
        on("findProblem", r -> page(r, rows("posts", o -> match(p(r, "categoryId"), s(o, "categoryId"))
                && inCommunity(p(r, "communityid"), s(o, "communityid"))), o -> pick(o, POST), reply("1", "")));
        on("userConsult", CommunityInfo::consults);
        on("complaintAddApi", r -> addConsult(r, "complaint", "", "投诉已提交"));
        on("addConsult", r -> addConsult(r, "consult", p(r, "receiveid"), "咨询已提交"));
        on("ComplaintEvaluateInfo", CommunityInfo::evaluateComplaint);
        on("findParameter", r -> list(rows("parameters", o -> s(o, "type").equals(p(r, "type"))),
                o -> pick(o, "id,value,parameter_no,name"), reply("1", "")));
        on("myHelpApi", CommunityInfo::helps);
        on("helpApplyApi", CommunityInfo::addHelp);
        on("HelpApplyEvaluate", CommunityInfo::evaluateHelp);
        on("findSurveyList", r -> page(r, rows("surveys", o -> match(p(r, "type"), s(o, "type"))
                && inCommunity(p(r, "communityid"), s(o, "communityid"))), o -> pick(o, SURVEY), reply("1", "")));
        on("softwareDown", r -> {
            JsonObject head = reply("1", "");
            head.addProperty("imgUrl", base(r));
            return page(r, rows("downloads", o -> match(p(r, "categoryId"), s(o, "categoryId"))
                    && inCommunity(p(r, "communityid"), s(o, "communityid"))), o -> pick(o, DOWN), head);
        });
        on("findOtherKa", CommunityInfo::otherCards);
        on("addOtherKa", CommunityInfo::addOtherCard);
        on("mobileNeedRentAndBuy", CommunityInfo::needs);
        on("mobileNeedRentAndBuyAdd", CommunityInfo::addNeed);
        on("mobileTenementsSell", r -> {
            JsonObject head = reply("1", "");
            head.addProperty("path", base(r));
            return page(r, rows("tenements", o -> match(p(r, "subtype"), s(o, "subType"))
                    && match(p(r, "type"), s(o, "type")) && match(p(r, "housetype"), s(o, "hometype"))
                    && has(o, "title", p(r, "searchname")) && inRegion(o, p(r, "regionid"))),
                    o -> pick(o, TENEMENT), head);
        });
        on("lifeStewardApi", r -> page(r, rows("stewards", o -> inCommunity(p(r, "communityid"), s(o, "communityId"))
                && has(o, "name", p(r, "parms")) && match(p(r, "type"), s(o, "type"))), o -> {
                    JsonObject v = pick(o, "typeName,townName");
                    v.add("pc", pick(o, STEWARD));
                    return v;
                }, reply("1", "")));
    }

    static boolean inRegion(JsonObject o, String region) {
        for (String k : REGIONS.split(",")) {
            if (match(region, s(o, k))) {
                return true;
            }
        }
        return false;
    }

    // ---- posts (release info, problems, notices, merchant notices) ----

    static String releaseInfo(Request r) {
        String member = p(r, "memberId");
        boolean mine = "0".equals(p(r, "type")) && !member.isEmpty();
        return page(r, rows("posts", o -> match(p(r, "categoryId"), s(o, "categoryId"))
                && match(p(r, "orgId"), s(o, "orgid"))
                && (mine && member.equals(s(o, "memberid")) || inCommunity(p(r, "communityid"), s(o, "communityid")))),
                o -> pick(o, POST), reply("1", ""));
    }

    static String addReleaseInfo(Request r) {
        String userid = p(r, "userid");
        if (find("users", "id", userid) == null) {
            return fail("请先登录");
        }
        if (p(r, "title").isEmpty() || p(r, "content").isEmpty()) {
            return fail("标题和内容不能为空");
        }
        List<JsonObject> mine = memberCommunities(userid);
        JsonObject o = new JsonObject();
        o.addProperty("id", newId("posts", "id"));
        o.addProperty("categoryId", p(r, "categoryId"));
        o.addProperty("title", p(r, "title"));
        o.addProperty("content", p(r, "content"));
        o.addProperty("communityid", mine.isEmpty() ? "" : s(mine.get(0), "id"));
        o.addProperty("memberid", userid);
        o.addProperty("createDate", now());
        o.addProperty("orgid", p(r, "orgid"));
        add("posts", o);
        return ok("发布成功");
    }

    // ---- complaints and consultations ----

    static String consults(Request r) {
        String userid = p(r, "userid");
        if (userid.isEmpty()) {
            return fail("请先登录");
        }
        return page(r, rows("consults", o -> s(o, "createuserid").equals(userid) && match(p(r, "type"), s(o, "type"))
                && match(p(r, "orgId"), s(o, "orgid")) && match(p(r, "subtype"), s(o, "subtype"))),
                o -> pick(o, CONSULT), reply("1", ""));
    }

    static String addConsult(Request r, String type, String receiver, String done) {
        String userid = p(r, "userid");
        if (find("users", "id", userid) == null) {
            return fail("请先登录");
        }
        if (p(r, "title").isEmpty() || p(r, "contents").isEmpty()) {
            return fail("标题和内容不能为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", newId("consults", "id"));
        o.addProperty("ip", "127.0.0.1");
        o.addProperty("receive_id", receiver);
        o.addProperty("communityid", p(r, "communityid"));
        o.addProperty("send_date", now());
        for (String k : new String[] {"title", "descc", "contents", "orgid", "subtype"}) {
            o.addProperty(k, p(r, k));
        }
        o.addProperty("createtime", now());
        o.addProperty("createuserid", userid);
        o.addProperty("dealflag", "0");
        o.addProperty("approverflag", "0");
        o.addProperty("deleteflag", "0");
        o.addProperty("type", type);
        o.addProperty("isread", "0");
        add("consults", o);
        return ok(done);
    }

    static String evaluateComplaint(Request r) {
        JsonObject o = find("consults", "id", p(r, "id"));
        if (o == null) {
            return fail("记录不存在");
        }
        if (!"1".equals(s(o, "approverflag")) || "0".equals(s(o, "dealflag"))) {
            return fail("尚未处理完成，不能评价");
        }
        if (!s(o, "assess").isEmpty()) {
            return fail("已经评价过了");
        }
        if (!p(r, "rank").matches("[1-5]")) {
            return fail("请选择满意度");
        }
        o.addProperty("assess", p(r, "rank"));
        o.addProperty("assessdetail", p(r, "text"));
        return ok("评价成功");
    }

    // ---- help requests ----

    static String helps(Request r) {
        String account = p(r, "account");
        if (account.isEmpty()) {
            return fail("请先登录");
        }
        return list(rows("helps", o -> s(o, "createaccount").equals(account)), o -> {
            JsonObject v = pick(o, HELP);
            v.addProperty("typeName", paramName("rescueType", s(o, "type")));
            return v;
        }, reply("1", ""));
    }

    static String addHelp(Request r) {
        if (p(r, "title").isEmpty() || p(r, "contents").isEmpty()) {
            return fail("标题和内容不能为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", newId("helps", "id"));
        for (String k : new String[] {"name", "phone", "address", "title", "contents", "email", "type"}) {
            o.addProperty(k, p(r, k));
        }
        o.addProperty("createtime", now());
        o.addProperty("createaccount", p(r, "account"));
        o.addProperty("approverflag", "0");
        o.addProperty("dealflag", "0");
        add("helps", o);
        return ok("求助申请已提交");
    }

    static String evaluateHelp(Request r) {
        JsonObject o = find("helps", "id", p(r, "id"));
        if (o == null) {
            return fail("记录不存在");
        }
        if (!"1".equals(s(o, "approverflag")) || "0".equals(s(o, "dealflag"))) {
            return fail("尚未处理完成，不能评价");
        }
        if (s(o, "rank").matches("[1-5]")) {
            return fail("已经评价过了");
        }
        if (!p(r, "rank").matches("[1-5]")) {
            return fail("请选择满意度");
        }
        o.addProperty("rank", p(r, "rank"));
        o.addProperty("comments", p(r, "text"));
        return ok("评价成功");
    }

    // ---- other members' cards ----

    static String otherCards(Request r) {
        JsonObject u = find("users", "id", p(r, "userid"));
        JsonObject head = reply(u == null ? "0" : "1", u == null ? "请先登录" : "");
        head.addProperty("thisUserKa", s(u, "cardcode"));
        if (u == null) {
            return head.toString();
        }
        return list(rows("otherKa", o -> s(o, "uid").equals(s(u, "id"))), o -> {
            JsonObject other = find("users", "id", s(o, "otherid"));
            JsonObject v = pick(o, "id,uid,time");
            for (String k : new String[] {"cardcode", "name", "codeid", "account", "addr", "mobile"}) {
                v.addProperty(k, s(other, k));
            }
            return v;
        }, head);
    }

    static String addOtherCard(Request r) {
        JsonObject u = find("users", "id", p(r, "userid"));
        if (u == null) {
            return fail("请先登录");
        }
        JsonObject other = find("users", "account", p(r, "account"));
        if (other == null) {
            return fail("该账号不存在");
        }
        if (other == u) {
            return fail("不能添加自己的卡");
        }
        if (!s(other, "codeid").equals(p(r, "codeid"))) {
            return fail("身份证号与账号不符");
        }
        if (!rows("otherKa", o -> s(o, "uid").equals(s(u, "id")) && s(o, "otherid").equals(s(other, "id"))).isEmpty()) {
            return fail("已经添加过该成员的卡");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", newId("otherKa", "id"));
        o.addProperty("uid", s(u, "id"));
        o.addProperty("otherid", s(other, "id"));
        o.addProperty("communityid", p(r, "communityid"));
        o.addProperty("time", now());
        add("otherKa", o);
        return ok("添加成功");
    }

    // ---- wanted-to-rent / wanted-to-buy ----

    /** The board counts its pages from 0 (0, 1, 2 ... as NeedRentAndBuyActivity asks). */
    static String needs(Request r) {
        return pageFrom0(r, rows("needs", o -> match(p(r, "type"), s(o, "renttype"))
                && (has(o, "title", p(r, "searchname")) || has(o, "rentdetail", p(r, "searchname")))
                && inRegion(o, p(r, "regionid"))), o -> pick(o, NEED), reply("1", ""));
    }

    static String addNeed(Request r) {
        if (p(r, "title").isEmpty() || p(r, "rentdetail").isEmpty()) {
            return fail("标题和内容不能为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", newId("needs", "id"));
        String keys = "title,rentdetail,renttype,coutryid,provinceid,cityid,townid,address,contacts,phone,emails,"
                + "createaccount";
        for (String k : keys.split(",")) {
            o.addProperty(k, p(r, k));
        }
        o.addProperty("createtime", now());
        o.addProperty("approverflag", "0");
        add("needs", o);
        return ok("发布成功");
    }
}
