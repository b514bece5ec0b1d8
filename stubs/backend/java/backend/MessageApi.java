package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

/**
 * Stands in for the server's message endpoints: the agency's staff list, the
 * customer-service chat, notices and their read marks, system messages, and service notices with
 * their details.
 */
class MessageApi {

    static void register(BackendServer s) {
        s.api("getAgencyStaffList", true, r -> {
            JsonObject agency = s.agency(r.f("dljgbm"));
            if (agency == null) {
                return fail("未找到服务机构");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : agency.getAsJsonArray("staff")) {
                JsonObject st = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("ZYDM", str(st, "zydm"));
                o.addProperty("ZYXM", str(st, "ygxm"));
                o.addProperty("YGTX", str(st, "ygtx"));
                o.addProperty("YDDH", enc(str(st, "yddh")));
                data.add(o);
            }
            return ok("data", data);
        });
        s.api("getLtxx", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : where(s.arr("chat"), "khbm", r.f("khbm"))) {
                if (str(c, "dljgbm").equals(r.f("dljgbm"))) {
                    data.add(pick(c, "lyxx", "fssj", "fsrid"));
                }
            }
            JsonObject reply = ok("data", data);
            reply.addProperty("qytx", str(s.agency(r.f("dljgbm")), "qytx"));
            return reply;
        });
        s.api("addMessages", true, r -> {
            if (r.f("lyxx").length() == 0) {
                return fail("请输入内容");
            }
            JsonObject o = pick(record(r), "dljgbm", "fsrid", "lyxx");
            o.addProperty("khbm", r.f("fsrid"));
            o.addProperty("fssj", now());
            s.arr("chat").add(o);
            return ok();
        });
        s.api("updatextgg", true, r -> {
            JsonObject n = find(s.arr("notices"), "TZTGID", r.f("ggid"));
            if (n == null) {
                return fail("公告不存在");
            }
            JsonArray read = n.getAsJsonArray("read");
            if (!read.contains(new JsonPrimitive(str(r.account, "khbm")))) {
                read.add(str(r.account, "khbm"));
            }
            return ok();
        });
        s.api("queryxtgg", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : where(s.arr("notices"), "dljgbm", r.f("dljgbm"))) {
                if (str(n, "khfldm").length() == 0 || str(n, "khfldm").equals(r.f("khfldm"))) {
                    list.add(n);
                }
            }
            list.sort((a, b) -> str(b, "FBRQ").compareTo(str(a, "FBRQ")));
            JsonArray data = new JsonArray();
            for (JsonObject n : list) {
                JsonObject o = pick(n, "TZTGID", "TZTGBT", "nr", "TZTGNR");
                o.addProperty("FBRQ", ms(str(n, "FBRQ")));
                o.addProperty("YDZT_DM", n.getAsJsonArray("read").contains(new JsonPrimitive(r.f("zydm"))));
                data.add(o);
            }
            return ok("data", data);
        });
        s.api("getMsgReminder", true, r -> {
            List<JsonObject> list = where(s.arr("systemMessages"), "khbm", "");
            list.addAll(where(s.arr("systemMessages"), "khbm", str(r.account, "khbm")));
            list.sort((a, b) -> str(b, "lrrq").compareTo(str(a, "lrrq")));
            JsonArray data = new JsonArray();
            for (JsonObject m : list) {
                JsonObject o = pick(m, "xxtxNr", "xxtxJj", "xxlxMc");
                o.addProperty("lrrq", ms(str(m, "lrrq")));
                data.add(o);
            }
            return ok("data", data);
        });
        s.api("getFwtzList", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : where(s.arr("serviceNotices"), "khbm", r.f("khbm"))) {
                if (str(n, "dljgbm").equals(r.f("dljgbm"))) {
                    list.add(n);
                }
            }
            list.sort((a, b) -> str(b, "xxfsrq").compareTo(str(a, "xxfsrq")));
            JsonArray data = new JsonArray();
            for (JsonObject n : list) {
                data.add(pick(n, "id", "fwtzlxdm", "fwtzlxmc", "dljgbm", "zydm", "khbm", "xxbm", "xxnr", "xxfsrq"));
            }
            return ok("data", data);
        });
        s.api("getFwtzXq", true, r -> {
            JsonObject n = find(s.arr("serviceNotices"), "xxbm", r.f("xxbm"));
            if (n == null) {
                return fail("通知不存在");
            }
            return ok("data", details(s, n, r.f("fwtzlxdm")));
        });
    }

    /** 服务通知的明细行：派工、申报、报表、收费取自状态，其余为通知自带的 mx */
    private static JsonArray details(BackendServer s, JsonObject n, String type) {
        JsonArray rows = new JsonArray();
        String khbm = str(n, "khbm");
        String ssq = str(n, "ssq");
        if (type.equals("02")) {
            JsonObject sign = s.sign(khbm);
            for (JsonElement e : sign == null ? new JsonArray() : sign.getAsJsonArray("pg")) {
                JsonObject o = new JsonObject();
                o.addProperty("YGXM", str(s.staff(str(e.getAsJsonObject(), "zydm")), "ygxm"));
                o.addProperty("PGJS_MC", str(e.getAsJsonObject(), "pgjsmc"));
                rows.add(o);
            }
        } else if (type.equals("07") || type.equals("08")) {
            for (JsonObject t : where(s.arr("taxes"), "khbm", khbm)) {
                if (str(t, "ssq").equals(ssq)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("SBZQ_MC", "月报");
                    o.addProperty("BSR", str(s.staff(str(n, "zydm")), "ygxm"));
                    o.addProperty("BSQ", ssq.replace("-", "年") + "月");
                    o.addProperty("SKJE", money(num(t, "skje")));
                    o.addProperty("ZSXM_MC", str(t, "zsxm"));
                    rows.add(o);
                }
            }
        } else if (type.equals("09")) {
            JsonObject months = s.state.getAsJsonObject("statements").getAsJsonObject(khbm);
            JsonObject m = months == null ? null : months.getAsJsonObject(ssq);
            JsonObject o = new JsonObject();
            o.addProperty("ZCFZB_TXBZ", String.valueOf(m != null && m.has("zcfzb")));
            o.addProperty("LRB_TXBZ", String.valueOf(m != null && m.has("lrb")));
            o.addProperty("XJLLB_TXBZ", String.valueOf(m != null && m.has("xjllb")));
            rows.add(o);
        } else if (type.equals("05") || type.equals("06")) {
            for (JsonObject d : where(s.arr("orders"), "khbm", khbm)) {
                if (type.equals("06") && !str(d, "DDZT").equals("1")) {
                    continue;// 费用确认只列已付的订单
                }
                JsonObject o = new JsonObject();
                o.addProperty("SFNF", str(d, "TJSJ").substring(0, 4));
                o.addProperty("SFXM_MC", str(d, "FWXM_MC"));
                o.addProperty("SFSJ", str(d, "TJSJ").substring(0, 10));
                o.addProperty("YSK", money(num(d, "JFJE")));
                o.addProperty("SJSK", money(str(d, "DDZT").equals("1") ? num(d, "JFJE") : 0));
                o.addProperty("QTSF", money(0));
                rows.add(o);
            }
        } else if (n.has("mx")) {
            rows = n.getAsJsonArray("mx");
        }
        return rows;
    }
}
