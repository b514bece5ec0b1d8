/*
 * Registers handlers on BackendServer for account endpoints and static pages, keeping records as
 * Gson objects in the server's shared arrays (accounts, companies, versions, signs, feedback), so
 * later calls and tests see each change. Handlers read form fields through r.f and answer with ok
 * or fail; successful log-ins reply through loginReply. The choosing set links userSmsLogin's code
 * 3 reply to userLoginByQydn, which accepts only a phone number placed there.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.*;

/**
 * Stands in for the server's account endpoints: SMS codes, sign-up, the three log-ins,
 * forgotten and changed passwords, phone and user-info changes, sub-accounts, feedback, the update
 * check and its package, log-out, signing requests (addSign/getSign), the address and industry
 * lists, and the terms, intro, about and share pages. /stub/version?sjlx=1&rjbb=N publishes version N.
 */
class AccountApi {

    // 登录回复里加密的签约字段
    static final String[] ENCRYPTED = {"frdb", "sfzhm", "bgdh", "sjhm", "czhm", "qq", "email", "yyzz"};

    // editUserInfo 改到企业上的字段
    private static final List<String> COMPANY_FIELDS = Arrays.asList("grtx", "sfdm", "sfmc", "csdm", "csmc", "hydm", "hymc", "hymldm");

    static void register(BackendServer s) {
        // 收到 "3"（多个企业）后可以选企业登录的手机号
        Set<String> choosing = new HashSet<>();

        s.api("sendMsg", false, r -> {
            if (r.f("dlzh").length() != 11) {
                return fail("请输入正确的手机号");
            }
            s.sendSms(r.f("dlzh"));
            return ok();
        });
        s.api("userRegist/1", false, r -> {
            if (find(s.arr("accounts"), "dlzzh", r.f("dlzzh")) != null) {
                return fail("该登录账号已被注册");
            }
            if (!s.checkSms(r.f("dlzh"), r.f("dxyzm"))) {
                return fail("验证码错误");
            }
            JsonObject c = pick(record(r), "gsmc", "nsrsbh");
            c.addProperty("khbm", s.nextId("companies", "khbm", "KH"));
            for (String k : new String[]{"yxkhbm", "grtx", "hydm", "hymc", "hymldm", "sfdm", "sfmc", "csdm", "csmc"}) {
                c.addProperty(k, "");
            }
            s.arr("companies").add(c);
            JsonObject a = pick(record(r), "dlzzh", "dlzh", "dlmm", "yhmc", "tjrdm");
            a.addProperty("id", Integer.parseInt(s.nextId("accounts", "id", "")));
            a.addProperty("khbm", str(c, "khbm"));
            a.addProperty("zhlb", "1");
            a.addProperty("fzh", "");
            a.addProperty("zcrq", today());
            s.arr("accounts").add(a);
            return ok();
        });
        s.api("userLogin/1", false, r -> {
            JsonObject a = find(s.arr("accounts"), "dlzzh", r.f("dlzzh"));
            if (a == null || !str(a, "dlmm").equals(r.f("dlmm"))) {
                return fail("账号或密码错误");
            }
            return loginReply(s, a);
        });
        s.api("userSmsLogin/1", false, r -> {
            List<JsonObject> list = where(s.arr("accounts"), "dlzh", r.f("dlzh"));
            if (list.isEmpty()) {
                return fail("该手机号未注册");
            }
            if (!s.checkSms(r.f("dlzh"), r.f("dxyzm"))) {
                return fail("验证码错误");
            }
            if (list.size() == 1) {
                return loginReply(s, list.get(0));
            }
            choosing.add(r.f("dlzh"));
            JsonArray data = new JsonArray();
            for (JsonObject a : list) {
                data.add(notSigned(s, a));
            }
            JsonObject o = ok("data", data);
            o.addProperty("code", "3");
            return o;
        });
        s.api("userLoginByQydn/1", false, r -> {
            JsonObject a = find(s.arr("accounts"), "dlzzh", r.f("dlzzh"));
            if (a == null || !choosing.contains(r.f("dlzh")) || !str(a, "dlzh").equals(r.f("dlzh"))
                    || !str(a, "khbm").equals(r.f("khbm"))) {
                return fail("请重新登录");
            }
            return loginReply(s, a);
        });
        s.api("userGetPassWord", false, r -> {
            List<JsonObject> list = where(s.arr("accounts"), "dlzh", r.f("dlzh"));
            if (list.isEmpty()) {
                return fail("该手机号未注册");
            }
            if (!s.checkSms(r.f("dlzh"), r.f("dxyzm"))) {
                return fail("验证码错误");
            }
            for (JsonObject a : list) {
                a.addProperty("dlmm", r.f("dlmm"));
            }
            return ok();
        });
        s.api("editPassWord", true, r -> {
            JsonObject a = find(s.arr("accounts"), "dlzzh", r.f("dlzzh"));
            if (a == null || !str(a, "dlmm").equals(r.f("dlmm"))) {
                return fail("原密码错误");
            }
            a.addProperty("dlmm", r.f("xdlmm"));
            return ok();
        });
        s.api("editMobilePhone", true, r -> {
            JsonObject a = find(s.arr("accounts"), "id", r.f("id"));
            if (a == null || !str(a, "dlzh").equals(r.f("dlzh"))) {
                return fail("原手机号不正确");
            }
            if (r.f("xdlzh").length() != 11) {
                return fail("请输入正确的新手机号");
            }
            // 验证码发往新手机号
            if (!s.checkSms(r.f("xdlzh"), r.f("dxyzm"))) {
                return fail("验证码错误");
            }
            a.addProperty("dlzh", r.f("xdlzh"));
            return ok();
        });
        s.api("editUserInfo", true, r -> {
            JsonObject a = find(s.arr("accounts"), "id", r.f("id"));
            if (a == null) {
                return fail("用户不存在");
            }
            JsonObject other = find(s.arr("accounts"), "dlzzh", r.f("dlzzh"));
            if (r.f.containsKey("dlzzh") && other != null && other != a) {
                return fail("该登录账号已存在");
            }
            JsonObject c = s.company(str(a, "khbm"));
            for (Map.Entry<String, String> e : r.f.entrySet()) {
                if (e.getKey().equals("dlzzh") || e.getKey().equals("yhmc")) {
                    a.addProperty(e.getKey(), e.getValue());
                } else if (COMPANY_FIELDS.contains(e.getKey())) {
                    c.addProperty(e.getKey(), e.getValue());
                }
            }
            return ok();
        });
        s.api("getZzhList", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.arr("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "fzh").equals(r.f("dlzzh")) && str(a, "zhlb").equals("0")) {
                    JsonObject o = pick(a, "id", "dlzzh", "fzh");
                    o.addProperty("khmc", str(a, "yhmc"));
                    data.add(o);
                }
            }
            return ok("data", data);
        });
        s.api("addZzh", true, r -> {
            JsonObject parent = find(s.arr("accounts"), "dlzzh", r.f("fzh"));
            if (parent == null) {
                return fail("主账号不存在");
            }
            if (find(s.arr("accounts"), "dlzzh", r.f("dlzzh")) != null) {
                return fail("该登录账号已存在");
            }
            JsonObject a = pick(record(r), "dlzzh", "dlmm", "fzh");
            a.addProperty("id", Integer.parseInt(s.nextId("accounts", "id", "")));
            a.addProperty("yhmc", r.f("khmc"));
            a.addProperty("dlzh", "");
            a.addProperty("khbm", str(parent, "khbm"));
            a.addProperty("zhlb", "0");
            a.addProperty("zcrq", today());
            s.arr("accounts").add(a);
            return ok();
        });
        s.api("deleteById", true, r -> {
            JsonObject a = find(s.arr("accounts"), "id", r.f("id"));
            if (a == null || !str(a, "zhlb").equals("0")) {
                return fail("只能删除子账号");
            }
            s.arr("accounts").remove(a);
            return ok();
        });
        s.api("editZzh", true, r -> {
            JsonObject a = find(s.arr("accounts"), "id", r.f("id"));
            if (a == null) {
                return fail("账号不存在");
            }
            a.addProperty("dlmm", r.f("dlmm"));
            return ok();
        });
        s.api("addFeedback", true, r -> {
            // 反馈原样记下，附上账户与时间
            JsonObject o = record(r);
            o.addProperty("dlzzh", str(r.account, "dlzzh"));
            o.addProperty("khbm", str(r.account, "khbm"));
            o.addProperty("fksj", now());
            s.arr("feedback").add(o);
            return ok();
        });
        s.api("getSolftVersion/1", false, r -> {
            JsonObject v = find(s.arr("versions"), "sjlx", r.f("sjlx"));
            return v == null ? fail("未找到更新") : ok("data", pick(v, "rjbb", "xzdz", "gxsm"));
        });
        s.api("logOut", true, r -> {
            s.logout(r.f("appkey"));
            return ok();
        });
        s.api("addSign", true, r -> {
            if (r.f("gsmc").length() == 0) {
                return fail("请填写企业名称");
            }
            // 申请原样记下，补上编号、机构、专管会计与状态；此后该企业算已签约
            JsonObject o = record(r);
            String khbm = str(r.account, "khbm");
            JsonObject agency = s.agency(r.f("dljgbm"));
            agency = agency == null ? s.arr("agencies").get(0).getAsJsonObject() : agency;
            String zydm = str(agency.getAsJsonArray("staff").get(0).getAsJsonObject(), "zydm");
            o.addProperty("id", s.nextId("signs", "id", "QY"));
            o.addProperty("khbm", khbm);
            o.addProperty("dljgbm", str(agency, "dljgbm"));
            o.addProperty("khflDm", "01");
            o.addProperty("zydm", zydm);
            o.addProperty("zt", "待审核");
            o.addProperty("sqsj", now());
            JsonArray pg = new JsonArray();
            JsonObject p = new JsonObject();
            p.addProperty("zydm", zydm);
            p.addProperty("pgjsmc", "主办会计");
            pg.add(p);
            o.add("pg", pg);
            s.arr("signs").add(o);
            JsonObject c = s.company(khbm);
            c.addProperty("gsmc", r.f("gsmc"));
            if (r.f("nsrsbh").length() > 0) {
                c.addProperty("nsrsbh", r.f("nsrsbh"));
            }
            return ok();
        });
        s.api("getSign", true, r -> {
            String khbm = r.f("khbm").length() > 0 ? r.f("khbm") : str(r.account, "khbm");
            JsonArray data = new JsonArray();
            for (JsonObject sign : where(s.arr("signs"), "khbm", khbm)) {
                JsonObject o = sign.deepCopy();
                o.remove("pg");
                o.addProperty("dljgmc", str(s.agency(str(o, "dljgbm")), "mc"));
                data.add(o);
            }
            return ok("data", data);
        });
        s.api("getProvincesCities", false, r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.arr("provinces")) {
                JsonObject p = e.getAsJsonObject();
                JsonArray mc = new JsonArray();
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    mc.add(str(c.getAsJsonObject(), "csmc") + "&" + str(c.getAsJsonObject(), "csdm") + "&"
                            + str(p, "sfdm") + "&" + str(p, "sfmc"));
                }
                JsonObject o = pick(p, "sfdm", "sfmc");
                o.add("mc", mc);
                data.add(o);
            }
            return ok("data", data);
        });
        s.api("getIndustryType", false, r -> {
            // 按首字母分组
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonElement e : s.arr("industries")) {
                JsonObject h = e.getAsJsonObject();
                groups.computeIfAbsent(str(h, "szm"), k -> new JsonArray())
                        .add(str(h, "hymc") + "&" + str(h, "hydm") + "&" + str(h, "hymldm"));
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("szm", g.getKey());
                o.add("mc", g.getValue());
                data.add(o);
            }
            return ok("data", data);
        });

        s.page("/mobilPhoneAgreement.jsp", r -> page(s, "terms", ""));
        s.page("/introduction.jsp", r -> page(s, "intro", ""));
        s.page("/mobileAboutMe.jsp", r -> page(s, "about",
                "<p>当前版本：" + str(find(s.arr("versions"), "sjlx", "1"), "rjbb") + "</p>"
                        + "<p><a href=\"/mobilPhoneAgreement.jsp\">服务条款</a></p>"));
        s.page("/mobilereg.jsp", r -> page(s, "share",
                "<p><a href=\"" + str(find(s.arr("versions"), "sjlx", "1"), "xzdz") + "\">下载财运通</a></p>"));
        s.page("/stub/version", r -> {
            // 发布版本：sjlx 的 rjbb 改为给定值
            find(s.arr("versions"), "sjlx", r.f("sjlx")).addProperty("rjbb", r.f("rjbb"));
            return text("text/plain", "ok");
        });
        s.page("/download/", r -> {
            // 更新包：版本记录里 xzdz 指向的文件，内容为带版本号的 zip
            for (JsonElement e : s.arr("versions")) {
                if (str(e.getAsJsonObject(), "xzdz").endsWith("/download/" + r.f("path"))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(out)) {
                        zip.putNextEntry(new ZipEntry("version.txt"));
                        zip.write(str(e.getAsJsonObject(), "rjbb").getBytes(StandardCharsets.UTF_8));
                    }
                    return new Object[]{"application/vnd.android.package-archive", out.toByteArray()};
                }
            }
            return null;
        });
    }

    /** 登录成功的回复：会话、未签约信息（账户与企业）和签约信息 */
    static JsonObject loginReply(BackendServer s, JsonObject a) throws Exception {
        JsonObject reply = ok();
        s.login(a, reply);
        reply.add("notsigned", notSigned(s, a));
        JsonObject sign = s.sign(str(a, "khbm"));
        JsonObject signed = new JsonObject();
        signed.addProperty("id", str(sign, "id"));
        signed.addProperty("khflDm", str(sign, "khflDm"));
        if (sign != null) {
            signed.addProperty("dljgBm", str(sign, "dljgbm"));
            signed.addProperty("zydm", str(sign, "zydm"));
            signed.addProperty("gsmc", str(sign, "gsmc"));
            signed.addProperty("nsrsbh", str(sign, "nsrsbh"));
            for (String k : ENCRYPTED) {
                signed.addProperty(k, enc(str(sign, k)));
            }
        }
        reply.add("signed", signed);
        return reply;
    }

    /** 账户与其企业的基本信息（登录的 notsigned，也是 "3" 的列表项） */
    static JsonObject notSigned(BackendServer s, JsonObject a) throws Exception {
        JsonObject c = s.company(str(a, "khbm"));
        JsonObject o = pick(a, "khbm", "yhmc", "dlzh", "dlzzh", "zhlb");
        o.add("id", a.get("id"));
        for (String k : new String[]{"gsmc", "nsrsbh", "grtx", "yxkhbm", "hymc", "sfmc"}) {
            o.addProperty(k, str(c, k));
        }
        o.addProperty("zcrq", ms(str(a, "zcrq")));
        return o;
    }

    private static Object[] page(BackendServer s, String key, String extra) {
        JsonObject p = s.state.getAsJsonObject("pages").getAsJsonObject(key);
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : p.getAsJsonArray("body")) {
            sb.append("<p>").append(e.getAsString()).append("</p>");
        }
        return html(str(p, "title"), sb + extra);
    }
}
