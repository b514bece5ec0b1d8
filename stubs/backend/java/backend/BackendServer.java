package backend;

import com.brivibex.caiyuntong.util.SignToken;
import com.brivibex.caiyuntong.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the company's server (Constant.HOST) and the Aliyun OSS object store, over HTTP on
 * loopback. Core: dispatch, sessions, request signs, SMS codes, OSS objects and the seed state; the
 * endpoints live in AccountApi, CompanyApi, ServiceApi and MessageApi.
 */
public class BackendServer {

    /** 一次接口请求：表单字段、查询参数与会话账户 */
    public static class Req {
        public final Map<String, String> f;
        public final JsonObject account;

        Req(Map<String, String> f, JsonObject account) {
            this.f = f;
            this.account = account;
        }

        /** 字段值，缺省为 "" */
        public String f(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }
    }

    /** 接口：返回 JSON 应答 */
    public interface Api {
        JsonObject call(Req r) throws Exception;
    }

    /** GET 页面或文件：返回 {内容类型, 字节}，null 为 404 */
    public interface Page {
        Object[] get(Req r) throws Exception;
    }

    private static final String[] SEEDS = {"account", "company", "service", "message"};

    public final String base;
    public JsonObject state;
    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    // appkey -> {token, 账户 id}
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    // OSS 对象：/bucket/key -> {内容类型, 字节}
    private final Map<String, Object[]> objects = new HashMap<>();
    private final Random random = new Random();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        reset();
        AccountApi.register(this);
        CompanyApi.register(this);
        ServiceApi.register(this);
        MessageApi.register(this);
        page("/stub/sms", r -> text("text/plain", smsCodes.get(r.f("dlzh"))));
        page("/stub/state", r -> text("application/json", state.toString()));
        page("/stub/reset", r -> {
            reset();
            return text("text/plain", "ok");
        });
        page("/img", r -> new Object[]{"image/png", png(r.f("path"))});
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * 测试用：每个 JVM 只启动一次（跨类加载器以系统属性 caiyuntong.host 为准：已设就不再启动），
     * 返回基址，并把 caiyuntong.host 与（未设时）caiyuntong.oss.endpoint 指向它。port 0 为任选空闲端口。
     * 须在 Constant 与 OSSConfigure 载入之前调用。
     */
    public static String start(int port) throws IOException {
        synchronized (System.getProperties()) {
            String host = System.getProperty("caiyuntong.host");
            if (host == null) {
                host = new BackendServer(port).base;
                System.setProperty("caiyuntong.host", host);
            }
            if (System.getProperty("caiyuntong.oss.endpoint") == null) {
                System.setProperty("caiyuntong.oss.endpoint", host);
            }
            return host;
        }
    }

    /** 测试用：把已启动的服务器的状态恢复为种子数据（经由 HTTP，跨类加载器可用） */
    public static void reset(String host) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/stub/reset").openConnection();
        c.getInputStream().close();
    }

    /** 单独运行：端口取第一个参数，或系统属性 caiyuntong.backend.port，缺省 8090 */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("caiyuntong.backend.port", 8090);
        BackendServer server = new BackendServer(port);
        System.out.println("backend at " + server.base + " (OSS endpoint too)");
    }

    /** 载入种子数据：各文件顶层键并为一个状态 */
    public synchronized void reset() {
        JsonObject s = new JsonObject();
        for (String name : SEEDS) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name + ".json")) {
                String text = new String(readAll(in), StandardCharsets.UTF_8).replace("${host}", base);
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(dates(text)).getAsJsonObject().entrySet()) {
                    s.add(e.getKey(), e.getValue());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        state = s;
        sessions.clear();
        smsCodes.clear();
        objects.clear();
    }

    /** 种子里的相对日期：${d-3} 三天前 yyyy-MM-dd，${m-1} 上月 yyyy-MM，${y-1} 去年 */
    private static String dates(String text) {
        Matcher m = Pattern.compile("\\$\\{([dmy])([-+]?\\d+)}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            String v = m.group(1).equals("d") ? LocalDate.now().plusDays(n).toString()
                    : m.group(1).equals("m") ? YearMonth.now().plusMonths(n).toString()
                    : String.valueOf(LocalDate.now().getYear() + n);
            m.appendReplacement(sb, v);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** 登记接口；path 为 /caiyunMobile/ 之后的部分，needSign 表示需验签 */
    public void api(String path, boolean needSign, Api api) {
        apis.put("/caiyunMobile/" + path, api);
        signed.put("/caiyunMobile/" + path, needSign);
    }

    /** 登记 GET 页面；以 path 开头的请求都交给它（?后的参数与 path 余下部分 "path" 作字段） */
    public void page(String path, Page page) {
        pages.put(path, page);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (apis.containsKey(path)) {
                f.putAll(form(new String(body, StandardCharsets.UTF_8)));
                JsonObject account = null;
                if (signed.get(path)) {
                    account = checkSign(f);
                    if (account == null) {
                        reply(ex, 200, "application/json;charset=UTF-8",
                                fail("2", "登录超时，请重新登录").toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                JsonObject json = apis.get(path).call(new Req(f, account));
                System.out.println("backend " + path + " " + f + " -> " + json);
                reply(ex, 200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method)) {
                // OSS PutObject（路径式：/bucket/key）
                objects.put(path, new Object[]{ex.getRequestHeaders().getFirst("Content-Type"), body});
                // Any PUT whose path is not a registered endpoint is stored in this stub without
                // checking the Authorization header or whether the bucket exists, whereas OSS
                // verifies the request signature and rejects an unsigned write unless the bucket
                // allows anonymous writes.
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
                System.out.println("backend OSS put " + path + " (" + body.length + " bytes)");
                reply(ex, 200, null, new byte[0]);
            } else if (objects.containsKey(path)) {
                Object[] o = objects.get(path);
                reply(ex, 200, (String) o[0], (byte[]) o[1]);
            } else {
                Object[] page = null;
                for (Map.Entry<String, Page> e : pages.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        f.put("path", path.substring(e.getKey().length()));
                        page = e.getValue().get(new Req(f, null));
                        break;
                    }
                }
                if (page == null) {
                    // A GET for an object that was never put ends here as a plain-text 404 reading
                    // "not found" in this stub, or is served by a page whose path prefix matches
                    // it, whereas OSS answers a missing key with a 404 XML error whose code is
                    // NoSuchKey.
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, (String) page[0], (byte[]) page[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 验签：按 appkey 找会话，以其 token 对除 appkey、sign 外的字段重算签名；返回会话账户或 null */
    private JsonObject checkSign(Map<String, String> f) throws Exception {
        String[] session = sessions.get(f.get("appkey"));
        if (session == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>(f);
        map.remove("appkey");
        map.remove("sign");
        String sign = SignToken.createSign(map, true, "token=" + session[0] + "&");
        return sign.equals(f.get("sign")) ? find(arr("accounts"), "id", session[1]) : null;
    }

    /** 新会话：应答里加 appkey 与 AES 加密的 token */
    public void login(JsonObject account, JsonObject reply) {
        String appkey = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(appkey, new String[]{token, str(account, "id")});
        reply.addProperty("appkey", appkey);
        reply.addProperty("token", Util.aesEncrypt(token));
    }

    /** 结束 appkey 的会话 */
    public void logout(String appkey) {
        sessions.remove(appkey);
    }

    /** 发短信验证码：按手机号生成，写入日志 */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("backend SMS to " + phone + ": " + code);
        return code;
    }

    /** 核对并用掉验证码 */
    public boolean checkSms(String phone, String code) {
        if (code.length() == 0 || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    // ---- 各接口共用的小工具 ----

    /** 状态里的数组，没有就建一个 */
    public JsonArray arr(String key) {
        if (!state.has(key)) {
            state.add(key, new JsonArray());
        }
        return state.getAsJsonArray(key);
    }

    /** 企业（khbm） */
    public JsonObject company(String khbm) {
        return find(arr("companies"), "khbm", khbm);
    }

    /** 企业最近的签约申请（khbm），未签约为 null */
    public JsonObject sign(String khbm) {
        JsonObject last = null;
        for (JsonElement e : arr("signs")) {
            last = str(e.getAsJsonObject(), "khbm").equals(khbm) ? e.getAsJsonObject() : last;
        }
        return last;
    }

    /** 代理机构（dljgbm） */
    public JsonObject agency(String dljgbm) {
        return find(arr("agencies"), "dljgbm", dljgbm);
    }

    /** 机构员工（zydm），在各机构里找 */
    public JsonObject staff(String zydm) {
        for (JsonElement e : arr("agencies")) {
            JsonObject o = find(e.getAsJsonObject().getAsJsonArray("staff"), "zydm", zydm);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /** 数组里 key 等于 value 的第一个对象 */
    public static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 数组里 key 等于 value 的全部对象 */
    public static List<JsonObject> where(JsonArray array, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** 对象的字段文本，缺失或 null 为 "" */
    public static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    public static double num(JsonObject o, String key) {
        String s = str(o, key);
        return s.length() == 0 ? 0 : Double.parseDouble(s);
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        return o;
    }

    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    public static JsonObject fail(String message) {
        return fail("0", message);
    }

    public static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** 请求的业务字段（去掉 appkey、sign、timestamp），用来原样记下一次提交 */
    public static JsonObject record(Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.f.entrySet()) {
            if (!e.getKey().equals("appkey") && !e.getKey().equals("sign") && !e.getKey().equals("timestamp")) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    /** 复制对象的若干字段 */
    public static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(from, k));
        }
        return o;
    }

    /** AES 加密（Constant.AESC_TYPE） */
    public static String enc(String s) {
        return Util.aesEncrypt(s);
    }

    /** 金额文本，两位小数 */
    public static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** "yyyy-MM-dd[ HH:mm:ss]" 的毫秒数 */
    public static long ms(String date) throws Exception {
        return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(date).getTime();
    }

    /** 宽松解析 "2024-3-01" / "2024-03-01"；空或不合法为 null */
    public static LocalDate day(String s) {
        String[] p = s.trim().split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    /** 新编号：数组里 idKey 的最大数字加一，有前缀时补足 10 位 */
    public String nextId(String arrayKey, String idKey, String prefix) {
        long max = 0;
        for (JsonElement e : arr(arrayKey)) {
            max = Math.max(max, Long.parseLong("0" + str(e.getAsJsonObject(), idKey).replaceAll("\\D", "")));
        }
        return prefix.length() == 0 ? String.valueOf(max + 1) : prefix + String.format("%010d", max + 1);
    }

    /** 图片：按名字取色的纯色 PNG */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 160; y++) {
                img.setRGB(x, y, name.hashCode() & 0xffffff | (y < 16 ? 0xffffff : 0x404040));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** HTML 页面 */
    public static Object[] html(String title, String body) {
        return text("text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>");
    }

    public static Object[] text(String type, String s) {
        return s == null ? null : new Object[]{type, s.getBytes(StandardCharsets.UTF_8)};
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        if (raw != null && raw.length() > 0) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                f.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
