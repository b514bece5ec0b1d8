/*
 * Looks up one key in the huanxin_share preferences file and falls back to the caller's default
 * when the key is absent.
 */
package com.brivibex.caiyuntong.huanxin.util;

import android.content.Context;

/**
 * 环信用户信息的 SharedPreferences 读取
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "huanxin_share";

    /**
     * 取保存的值，没有时返回给定的默认值
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // getAll returns the value in its stored type, so callers cast it to whatever was saved.
        Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultObject;
    }
}
