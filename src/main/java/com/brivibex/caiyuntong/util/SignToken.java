/*
 * Builds request signatures: the parameters are sorted by key and joined as key=value pairs after
 * a prefix, and the result is hashed with MD5.getMD5ForUTF8.
 */
package com.brivibex.caiyuntong.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名
 */
public class SignToken {

    /**
     * 参数按键名排序后以 key=value 用 & 连接（encode 为 true 时值做URL编码），前面加上 prefix，再取MD5
     */
    public static String createSign(Map<String, String> params, boolean encode, String prefix)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(prefix);
        // TreeMap sorts the keys by natural order, so the signature does not depend on the
        // iteration order of the caller's map.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // A length greater than the prefix means a pair is already written, which avoids a
            // leading &. Example: prefix k with {b=2, a=1} gives ka=1&b=2.
            if (sb.length() > prefix.length()) {
                sb.append("&");
            }
            // A null value is signed as empty text; for example, a=null contributes a=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append("=").append(encode ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return MD5.getMD5ForUTF8(sb.toString());
    }
}
