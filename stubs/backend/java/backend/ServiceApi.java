package backend;

import com.brivibex.caiyuntong.util.MD5;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static backend.BackendServer.*;

/**
 * Stands in for the server's service endpoints: businesses and their steps, cooperation
 * requests, loan requests, payment accounts and payment set-up (WeChat, Alipay), order details and
 * the receipt page, contracts, the accountant, dispatched staff and evaluations. /stub/paid?ddbh=
 * stands in for the payment platform's notice that an order was paid.
 */
class ServiceApi {

    static void register(BackendServer s) {
        s.api("getBusinessList", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonObject b : where(s.arr("businesses"), "khbm", r.f("khbm"))) {
                if (r.f("dljgbm").length() == 0 || str(b, "dljgbm").equals(r.f("dljgbm"))) {
                    // 进度与状态由各步骤算出
                    JsonArray steps = b.getAsJsonArray("steps");
                    int done = 0;
                    String current = "";
                    for (JsonElement st : steps) {
                        boolean finished = str(st.getAsJsonObject(), "blztdm").equals("001");
                        done += finished ? 1 : 0;
                        current = current.length() == 0 && !finished ? str(st.getAsJsonObject(), "bzname") : current;
                    }
                    JsonObject o = pick(b, "rwid", "ywmc", "sqrq", "slrq");
                    o.addProperty("wcl", steps.size() == 0 ? 0 : done * 100 / steps.size());
                    o.addProperty("blzt", str(b, "slrq").length() == 0 ? "未受理" : done == steps.size() ? "已完成" : "办理中");
                    o.addProperty("dqbzmc", current.length() > 0 || steps.size() == 0 ? current
                            : str(steps.get(steps.size() - 1).getAsJsonObject(), "bzname"));
                    data.add(o);
                }
            }
            return ok("data", data);
        });
        s.api("getBusinessDetail", true, r -> {
            JsonObject b = find(s.arr("businesses"), "rwid", r.f("rwid"));
            if (b == null) {
                return fail("业务不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("steps")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                String code = str(o, "blztdm");
                o.addProperty("blzt", code.equals("001") ? "已完成" : code.equals("002") ? "办理中" : "未开始");
                data.add(o);
            }
            return ok("data", data);
        });
        s.api("getBusinessType", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : where(s.arr("businessTypes"), "dljgbm", r.f("dljgbm"))) {
                data.add(pick(t, "SFXMDM", "SFXMMC", "FYZK", "SJSF", "SFBZ"));
            }
            return ok("data", data);
        });
        s.api("addCooperation", true, r -> {
            if (r.f("ywlxdm").length() == 0) {
                return fail("请选择业务类型");
            }
            JsonObject o = record(r);
            o.addProperty("tjsj", now());
            s.arr("cooperation").add(o);
            // 合作申请成为一项未受理的业务："B#002,C#003" -> "B、C"
            JsonObject b = pick(o, "khbm", "dljgbm");
            b.addProperty("rwid", s.nextId("businesses", "rwid", "RW"));
            b.addProperty("ywmc", r.f("ywlxdm").replaceAll("#\\d+", "").replace(",", "、"));
            b.addProperty("sqrq", today());
            b.addProperty("slrq", "");
            b.add("steps", new JsonArray());
            s.arr("businesses").add(b);
            return ok();
        });
        s.api("selectywlxrxx", true, r -> {
            JsonObject p = find(s.arr("loanProducts"), "key", r.f("key"));
            return p == null ? fail("暂无业务联系人") : ok("data", pick(p, "ywlxrxm", "ywlxrsjh", "fkyh"));
        });
        s.api("queryQydjzclx", true, r -> ok("data", s.arr("registrationTypes")));
        s.api("saveXydsq", true, r -> {
            if (r.f("sqdkje").length() == 0) {
                return fail("请填写贷款金额");
            }
            JsonObject o = record(r);
            o.addProperty("id", s.nextId("loans", "id", "DK"));
            o.addProperty("zt", "待审核");
            o.addProperty("sqsj", now());
            s.arr("loans").add(o);
            // 系统消息里告知已受理
            JsonObject m = new JsonObject();
            m.addProperty("khbm", r.f("khbm"));
            m.addProperty("xxlxMc", "贷款申请");
            m.addProperty("xxtxJj", "您的" + r.f("sqdkje") + "元贷款申请已提交");
            m.addProperty("xxtxNr", "<p>您的贷款申请（" + r.f("qymc") + "，" + r.f("sqdkje") + "元，" + r.f("sqqx")
                    + "个月）已提交，放款银行：" + r.f("fkyh") + "，业务联系人：" + r.f("ywlxrxm") + "。</p>");
            m.addProperty("lrrq", now());
            s.arr("systemMessages").add(m);
            return ok("data", pick(o, "ywlxrxm", "ywlxrsjh", "fkyh"));
        });
        s.api("getPaymentAccount", true, r -> {
            JsonObject p = find(s.arr("paymentAccounts"), "dljgbm", r.f("dljgbm"));
            return p == null ? fail("暂无支付方式")
                    : ok("data", pick(p, "alipay", "weipay", "bankpay", "YH_KHH", "YH_YHHM", "YH_YHZH"));
        });
        s.api("pay/weixinPay", true, r -> {
            JsonObject order = find(s.arr("orders"), "DDBH", r.f("out_trade_no"));
            String error = payError(order, r.f("total_amount").equals(String.valueOf(Math.round(num(order, "JFJE") * 100))));
            if (error != null) {
                return fail(error);
            }
            JsonObject p = find(s.arr("paymentAccounts"), "dljgbm", r.f("dljg_bm"));
            JsonObject reply = ok();
            reply.addProperty("mch_id", str(p, "mch_id"));
            // The prepay id is made up locally from a random UUID with a "wx" prefix, whereas
            // WeChat Pay issues it from its unified order API, so the app receives an id WeChat
            // never created.
            reply.addProperty("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Signs with an uppercased MD5 of the reply's JSON text. WeChat Pay's MD5 signature
            // instead covers the parameters sorted as key=value pairs joined by &, with the
            // merchant's API key appended.
            reply.addProperty("sign", MD5.getMD5ForUTF8(reply.toString()).toUpperCase());
            s.arr("payments").add(payment(r, reply.get("prepay_id").getAsString()));
            return reply;
        });
        s.api("pay/Alipay", true, r -> {
            JsonObject order = find(s.arr("orders"), "DDBH", r.f("out_trade_no"));
            String error = payError(order, Math.abs(Double.parseDouble("0" + r.f("total_amount")) - num(order, "JFJE")) < 0.005);
            if (error != null) {
                return fail(error);
            }
            JsonObject p = find(s.arr("paymentAccounts"), "dljgbm", r.f("dljg_bm"));
            String info = "app_id=" + str(p, "alipay_appid") + "&biz_content={\"out_trade_no\":\"" + r.f("out_trade_no")
                    + "\",\"total_amount\":\"" + r.f("total_amount") + "\",\"subject\":\"" + r.f("subject")
                    + "\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now() + "&version=1.0";
            JsonObject reply = ok();
            // Appends an MD5 hex digest even though the string declares sign_type=RSA2. Alipay
            // expects a Base64 RSA-SHA256 signature there, with the values URL-encoded, and this
            // string does neither.
            reply.addProperty("key", info + "&sign=" + MD5.getMD5ForUTF8(info));
            s.arr("payments").add(payment(r, ""));
            return reply;
        });
        // Marks the named order paid on any request to this page, with no signature or amount
        // check. Alipay and WeChat Pay instead send signed payment notices that the receiver
        // verifies.
        s.page("/stub/paid", r -> {
            JsonObject order = find(s.arr("orders"), "DDBH", r.f("ddbh"));
            if (order == null) {
                return null;
            }
            order.addProperty("DDZT", "1");
            order.addProperty("FKSJ", now());
            return text("text/plain", "ok");
        });
        s.api("getOrderDetail", true, r -> {
            JsonObject o = find(s.arr("orders"), "DDBH", r.f("ddbh"));
            if (o == null) {
                return fail("订单不存在");
            }
            JsonObject item = pick(o, "DDBH", "DDZT", "DDMC", "FWXM_MC", "TJSJ", "FKSJ");
            item.addProperty("GSMC", str(s.company(str(o, "khbm")), "gsmc"));
            item.addProperty("JFJE", num(o, "JFJE"));
            JsonArray data = new JsonArray();
            data.add(item);
            return ok("data", data);
        });
        s.page("/receipt.jsp", r -> {
            JsonObject o = find(s.arr("orders"), "DDBH", r.f("ddbh"));
            if (o == null || !str(o, "DDZT").equals("1")) {
                return html("我的收据", "<p>未找到该订单的收据</p>");
            }
            return html("收据", "<table>"
                    + "<tr><td>付款单位</td><td>" + str(s.company(str(o, "khbm")), "gsmc") + "</td></tr>"
                    + "<tr><td>订单编号</td><td>" + str(o, "DDBH") + "</td></tr>"
                    + "<tr><td>收费项目</td><td>" + str(o, "DDMC") + "（" + str(o, "FWXM_MC") + "）</td></tr>"
                    + "<tr><td>金额</td><td>￥" + money(num(o, "JFJE")) + "</td></tr>"
                    + "<tr><td>付款时间</td><td>" + str(o, "FKSJ") + "</td></tr>"
                    + "<tr><td>收款单位</td><td>" + str(s.agency(str(o, "dljgbm")), "mc") + "</td></tr></table>");
        });
        s.api("getContractList", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : where(s.arr("contracts"), "khbm", r.f("khbm"))) {
                if (str(c, "dljgbm").equals(r.f("dljgbm"))) {
                    data.add(pick(c, "htbh", "qdrq", "htnr"));
                }
            }
            return ok("data", data);
        });
        s.api("getContractDetail", true, r -> {
            JsonObject c = find(s.arr("contracts"), "htbh", r.f("htbh"));
            if (c == null) {
                return fail("合同不存在");
            }
            JsonObject data = pick(c, "htbh", "qdrq", "htnr");
            data.addProperty("gsmc", str(s.company(str(c, "khbm")), "gsmc"));
            data.addProperty("dljgmc", str(s.agency(str(c, "dljgbm")), "mc"));
            return ok("data", data);
        });
        s.api("getMyAccountant", true, r -> {
            JsonObject st = s.staff(r.f("kjbm"));
            if (st == null) {
                return fail("暂无专管会计");
            }
            JsonObject data = new JsonObject();
            data.addProperty("kjmc", str(st, "ygxm"));
            data.addProperty("ygtx", str(st, "ygtx"));
            data.addProperty("sjhm", enc(str(st, "yddh")));
            return ok("data", data);
        });
        s.api("getDispatching", true, r -> {
            JsonObject sign = s.sign(r.f("khbm"));
            JsonArray data = new JsonArray();
            if (sign != null && str(sign, "dljgbm").equals(r.f("dljgbm"))) {
                for (JsonElement e : sign.getAsJsonArray("pg")) {
                    JsonObject st = s.staff(str(e.getAsJsonObject(), "zydm"));
                    JsonObject o = pick(e.getAsJsonObject(), "zydm", "pgjsmc");
                    o.addProperty("khbm", r.f("khbm"));
                    o.addProperty("dljgbm", r.f("dljgbm"));
                    o.addProperty("ygxm", str(st, "ygxm"));
                    o.addProperty("grtx", str(st, "ygtx"));
                    data.add(o);
                }
            }
            return ok("data", data);
        });
        s.api("addEvaluate", true, r -> {
            if (s.staff(r.f("zydm")) == null) {
                return fail("服务人员不存在");
            }
            JsonObject o = record(r);
            o.addProperty("pjsj", now());
            s.arr("evaluations").add(o);
            return ok();
        });
    }

    /** 不能支付的原因，能支付为 null */
    private static String payError(JsonObject order, boolean amountMatches) {
        return order == null ? "订单不存在" : str(order, "DDZT").equals("1") ? "订单已支付"
                : !amountMatches ? "支付金额与订单不符" : null;
    }

    private static JsonObject payment(Req r, String prepayId) {
        JsonObject o = record(r);
        o.addProperty("prepay_id", prepayId);
        o.addProperty("cjsj", now());
        return o;
    }
}
