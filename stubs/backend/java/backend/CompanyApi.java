package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.*;

/**
 * Stands in for the server's company endpoints: company file, the three statements,
 * expected tax and its yearly chart, expense statistics, the order list, and the start and home
 * images.
 */
class CompanyApi {

    static void register(BackendServer s) {
        s.api("getUserInfo", true, r -> {
            JsonObject c = s.company(r.f("khbm"));
            if (c == null) {
                return fail("未找到企业信息");
            }
            JsonObject sign = s.sign(r.f("khbm"));
            JsonObject data = pick(c, "gsmc", "nsrsbh", "grtx", "hymc", "sfmc", "csmc");
            for (String k : AccountApi.ENCRYPTED) {
                data.addProperty(k, enc(str(sign, k)));
            }
            return ok("data", data);
        });
        s.api("getAssets", true, r -> statement(s, r, "zcfzb"));
        s.api("getProfit", true, r -> statement(s, r, "lrb"));
        s.api("getCash", true, r -> statement(s, r, "xjllb"));
        s.api("getYjsf", true, r -> {
            // 报税期内的税款按税种汇总；没有税款时答无数据
            List<YearMonth> months = period(r.f("bsq"));
            if (months.isEmpty()) {
                return fail("请选择报税期");
            }
            Map<String, Double> byItem = new LinkedHashMap<>();
            double total = 0;
            for (JsonObject t : where(s.arr("taxes"), "khbm", r.f("khbm"))) {
                if (months.contains(YearMonth.parse(str(t, "ssq")))) {
                    byItem.merge(str(t, "zsxm"), num(t, "skje"), Double::sum);
                    total += num(t, "skje");
                }
            }
            if (byItem.isEmpty()) {
                return fail("该报税期暂无税费数据");
            }
            JsonArray sbmx = new JsonArray();
            for (Map.Entry<String, Double> e : byItem.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("ZSXM_MC", e.getKey());
                o.addProperty("SKJE", money(e.getValue()));
                sbmx.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("YJSF", money(total));
            data.addProperty("bsq", r.f("bsq"));
            data.add("sbmx", sbmx);
            return ok("data", data);
        });
        s.api("getYjsfDetail", true, r -> {
            // 今年与去年：按月（001）为截至本月（去年为截至去年本月）的 12 个月，按季（002）为该年 4 个季度的税款合计
            boolean quarter = r.f("sbzqdm").equals("002");
            JsonObject data = new JsonObject();
            int year = LocalDate.now().getYear();
            List<JsonObject> taxes = where(s.arr("taxes"), "khbm", r.f("khbm"));
            for (int y = year - 1; y <= year; y++) {
                JsonArray list = new JsonArray();
                for (int i = 1; i <= (quarter ? 4 : 12); i++) {
                    YearMonth ym = YearMonth.of(y, LocalDate.now().getMonthValue()).minusMonths(12 - i);
                    String bsq = quarter ? y + "年第" + i + "季度" : ym.getYear() + "年" + String.format("%02d", ym.getMonthValue()) + "月";
                    List<YearMonth> months = period(bsq);
                    double sum = 0;
                    for (JsonObject t : taxes) {
                        sum += months.contains(YearMonth.parse(str(t, "ssq"))) ? num(t, "skje") : 0;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("BSQ", bsq);
                    o.addProperty("SKJE", money(sum));
                    list.add(o);
                }
                data.add(String.valueOf(y), list);
            }
            return ok("data", data);
        });
        s.api("getCostType", true, r -> {
            // 区间：有止日按起止日；只有起日按其所在月；都没有为全部
            LocalDate from = day(r.f("ddsjq"));
            LocalDate to = day(r.f("ddsjz"));
            if (from != null && to == null) {
                to = YearMonth.from(from).atEndOfMonth();
                from = from.withDayOfMonth(1);
            }
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            double total = 0;
            for (JsonObject x : where(s.arr("expenses"), "khbm", r.f("khbm"))) {
                LocalDate d = LocalDate.parse(str(x, "rq"));
                if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
                    groups.computeIfAbsent(str(x, "fylx"), k -> new ArrayList<>()).add(x);
                    total += num(x, "jfje");
                }
            }
            JsonArray data = new JsonArray();
            for (List<JsonObject> g : groups.values()) {
                JsonArray mx = new JsonArray();
                double sum = 0;
                for (JsonObject x : g) {
                    JsonObject m = new JsonObject();
                    m.addProperty("tjsj", str(x, "rq"));
                    m.addProperty("jfje", money(num(x, "jfje")));
                    mx.add(m);
                    sum += num(x, "jfje");
                }
                JsonObject o = pick(g.get(0), "fylx", "fylxMc");
                o.addProperty("zjfje", money(sum));
                o.addProperty("fyzb", money(sum * 100 / total) + "%");
                o.add("mx", mx);
                data.add(o);
            }
            JsonObject reply = ok("data", data);
            reply.addProperty("zfy", money(total));
            return reply;
        });
        s.api("getOrderList", true, r -> {
            LocalDate month = day(r.f("ddyf"));
            LocalDate from = day(r.f("ddsjq"));
            LocalDate to = day(r.f("ddsjz"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : where(s.arr("orders"), "khbm", r.f("khbm"))) {
                LocalDate d = LocalDate.parse(str(o, "TJSJ").substring(0, 10));
                if ((r.f("dljgbm").length() == 0 || str(o, "dljgbm").equals(r.f("dljgbm")))
                        && (r.f("zfzt").length() == 0 || str(o, "DDZT").equals(r.f("zfzt")))
                        && (month == null || YearMonth.from(d).equals(YearMonth.from(month)))
                        && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
                        && str(o, "DDBH").contains(r.f("ddbh"))
                        && (str(o, "DDBH") + str(o, "DDMC") + str(o, "FWXM_MC")).contains(r.f("gjc"))) {
                    list.add(o);
                }
            }
            list.sort((a, b) -> str(b, "TJSJ").compareTo(str(a, "TJSJ")));
            JsonArray data = new JsonArray();
            for (JsonObject o : list) {
                JsonObject item = pick(o, "DDBH", "DDMC", "FWXM_MC", "TJSJ", "FKSJ");
                item.addProperty("JFJE", num(o, "JFJE"));
                item.addProperty("DDZT", str(o, "DDZT").equals("1"));
                data.add(item);
            }
            return ok("data", data);
        });
        s.api("getBootDiagram", false, r -> {
            JsonObject data = new JsonObject();
            data.addProperty("TPLJ", str(s.state.getAsJsonObject("images"), "start"));
            return ok("data", data);
        });
        s.api("getButtonIcon", false, r -> ok("data", s.state.getAsJsonObject("images").getAsJsonObject("home")));
    }

    /** 报表：各组的行次取该月数；资产负债表另附上年末数，利润表另附本年累计，现金流量表只给本年累计 */
    private static JsonObject statement(BackendServer s, Req r, String kind) {
        JsonObject months = s.state.getAsJsonObject("statements").getAsJsonObject(r.f("khbm"));
        if (r.f("sjdy").length() != 6) {
            return fail("请选择报表月份");
        }
        YearMonth ym = YearMonth.of(Integer.parseInt(r.f("sjdy").substring(0, 4)), Integer.parseInt(r.f("sjdy").substring(4)));
        if (months == null || !months.has(ym.toString()) || !months.getAsJsonObject(ym.toString()).has(kind)) {
            return fail("该月暂无报表数据");
        }
        JsonObject rows = s.state.getAsJsonObject("statementRows").getAsJsonObject(kind);
        JsonObject reply = ok();
        for (String part : new String[]{"jbxx", "bczl"}) {
            JsonArray out = new JsonArray();
            for (JsonElement group : rows.getAsJsonArray(part)) {
                JsonObject o = new JsonObject();
                for (JsonElement row : group.getAsJsonArray()) {
                    String h = row.getAsString();
                    double yearToDate = 0;
                    for (int m = 1; m <= ym.getMonthValue(); m++) {
                        yearToDate += figure(months, ym.withMonth(m), kind, h);
                    }
                    String value = kind.equals("xjllb") ? money(yearToDate) : money(figure(months, ym, kind, h)) + "&"
                            + money(kind.equals("zcfzb") ? figure(months, YearMonth.of(ym.getYear() - 1, 12), kind, h) : yearToDate);
                    o.addProperty(h, value);
                }
                out.add(o);
            }
            reply.add(part, out);
        }
        return reply;
    }

    private static double figure(JsonObject months, YearMonth ym, String kind, String row) {
        JsonObject m = months.getAsJsonObject(ym.toString());
        return m == null || !m.has(kind) ? 0 : num(m.getAsJsonObject(kind), row);
    }

    /** 报税期文本的月份："2024年03月"、"2024年第1季度"、"2024年上半年"/"下半年"、"2024年" */
    static List<YearMonth> period(String bsq) {
        List<YearMonth> list = new ArrayList<>();
        Matcher m = Pattern.compile("(\\d{4})年(?:(\\d{1,2})月|第(\\d)季度|(上|下)半年)?").matcher(bsq);
        if (!m.matches()) {
            return list;
        }
        int first = 1, last = 12;
        if (m.group(2) != null) {
            first = last = Integer.parseInt(m.group(2));
        } else if (m.group(3) != null) {
            last = Integer.parseInt(m.group(3)) * 3;
            first = last - 2;
        } else if (m.group(4) != null) {
            first = m.group(4).equals("上") ? 1 : 7;
            last = first + 5;
        }
        for (int i = first; i <= last; i++) {
            list.add(YearMonth.of(Integer.parseInt(m.group(1)), i));
        }
        return list;
    }
}
