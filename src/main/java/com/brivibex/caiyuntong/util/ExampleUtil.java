/*
 * Provides a blank-string check that treats whitespace-only text as empty.
 */
package com.brivibex.caiyuntong.util;

/**
 * 推送消息工具
 */
public class ExampleUtil {

    /**
     * null、空串或只有空白时返回true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
