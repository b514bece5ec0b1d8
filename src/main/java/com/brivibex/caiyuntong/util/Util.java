/*
 * Static helpers with no shared state: AES encryption of text to Base64 and back, Gson parsing
 * shortcuts, image paths and names from the home page JSON array, network and date queries, money
 * formatting, emoji detection, app version lookup and chat logout. aesEncrypt and aesDecrypt
 * round-trip only because both use the same key constant. getHomeImageArray and getHomeNameArray
 * both go through getHomeArray and getNullKey, so missing fields come back as empty strings.
 */
package com.brivibex.caiyuntong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.brivibex.caiyuntong.Constant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 工具类
 */
public class Util {

    /**
     * AES加密（密钥 Constant.AESC_TYPE），结果为Base64文本；失败返回""
     */
    public static String aesEncrypt(String str) {
        try {
            // ECB with PKCS5 padding uses no IV, so the same text and key always give the same
            // output.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key bytes must be 16, 24 or 32 long, or init throws and the method returns empty
            // text.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constant.AESC_TYPE.getBytes("UTF-8"), "AES"));
            // NO_WRAP keeps the Base64 output on a single line, the form that aesDecrypt decodes.
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * AES解密 aesEncrypt 的结果；失败返回""
     */
    public static String aesDecrypt(String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Constant.AESC_TYPE.getBytes("UTF-8"), "AES"));
            // Bad Base64, a wrong key or broken padding all end in the catch and give empty text.
            return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 文本转JsonObject；不是JSON对象时返回null
     */
    public static JsonObject getGsonObject(String str) {
        try {
            // Invalid JSON throws, and so does a root that is not an object, such as an array;
            // both cases become null.
            return JsonParser.parseString(str).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取字段的文本值；字段不存在或为null时返回""
     */
    public static String getNullKey(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        // Numbers and booleans come back as text, so 12 gives "12"; nested objects and arrays come
        // back as JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * JSON对象文本的键值对（Map.Entry<String, JsonElement>），按原顺序
     */
    public static Iterator<Map.Entry<String, JsonElement>> getJsonEntries(String str) {
        // Unlike getGsonObject, this method throws on invalid input or a root that is not an
        // object.
        return JsonParser.parseString(str).getAsJsonObject().entrySet().iterator();
    }

    /**
     * 文本转JsonArray
     */
    public static JsonArray strToJsonArray(String str) {
        return JsonParser.parseString(str).getAsJsonArray();
    }

    /**
     * 首页图片数组：每个元素的图片路径 TPLJ；数组为null时返回空数组
     */
    public static String[] getHomeImageArray(JsonArray array) {
        return getHomeArray(array, "TPLJ");
    }

    /**
     * 首页名称数组：每个元素的名称 TPMC；数组为null时返回空数组
     */
    public static String[] getHomeNameArray(JsonArray array) {
        return getHomeArray(array, "TPMC");
    }

    private static String[] getHomeArray(JsonArray array, String key) {
        if (array == null) {
            return new String[0];
        }
        // Results keep the array order, so the image and name arrays built from one array line up
        // index by index.
        String[] args = new String[array.size()];
        for (int i = 0; i < args.length; i++) {
            // Each element must be a JSON object, or getAsJsonObject throws.
            args[i] = getNullKey(array.get(i).getAsJsonObject(), key);
        }
        return args;
    }

    /**
     * 是否有可用网络
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null info, and so a false result.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 毫秒时间按格式输出
     */
    public static String getDateTime(long time, String pattern) {
        // Formats in the device's default time zone; Locale.CHINA affects only localized text such
        // as month or weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份 1-12
     */
    public static int getMonth() {
        // Calendar.MONTH is zero-based, so January is 0 before the +1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 金额显示：千分位、两位小数，如 "1234.5" -> "1,234.50"；不是数字时原样返回
     */
    public static String parseNumber(String str) {
        try {
            // US symbols fix the separators as a comma and a dot, whatever the device locale is.
            DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
            format.setRoundingMode(RoundingMode.HALF_UP);
            // BigDecimal keeps the decimal text exact, so 2.345 rounds half up to 2.35. Null or
            // non-numeric text throws and is returned unchanged.
            return format.format(new BigDecimal(str.trim()));
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 两位小数，不带千分位，如 1234.5 -> "1234.50"
     */
    public static String doubleToString(double d) {
        // String.valueOf gives the shortest decimal text, so 1.005 rounds to 1.01 instead of
        // following its slightly smaller binary value.
        return new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 是否是表情等非普通字符（含代理对的一半）
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // The allowed set is NUL, tab, line feed, carriage return and the ranges 0x20-0xD7FF and
        // 0xE000-0xFFFD. Surrogates (0xD800-0xDFFF), which encode characters beyond the basic
        // plane such as many emoji, fall outside this set and return true.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
    }

    /**
     * 当前版本名
     */
    public static String getAppVersion(Context context) {
        try {
            // Any lookup failure, including an unknown package, gives empty text.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 退出环信
     */
    public static void LoginOutHuanXin() {
        // The true argument asks the EMClient SDK to unbind the device token as part of logout.
        EMClient.getInstance().logout(true);
    }
}
