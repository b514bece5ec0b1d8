package com.brivibex.caiyuntong.util;

import android.util.Base64;

import com.brivibex.caiyuntong.Constant;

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
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constant.AESC_TYPE.getBytes("UTF-8"), "AES"));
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
            return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
