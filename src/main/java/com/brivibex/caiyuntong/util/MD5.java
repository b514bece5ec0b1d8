/*
 * Produces MD5 digests of strings as lowercase hex text; SignToken uses it for signatures.
 */
package com.brivibex.caiyuntong.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * 字符串按UTF-8编码后的MD5，32位小写十六进制
     */
    public static String getMD5ForUTF8(String str) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte print as two hex digits; for example,
                // byte -1 gives ff instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must supply MD5, so this case is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
