package com.hyphenate.util;

import android.util.Log;

/** Stand-in for HuanXin's EMLog (HuanXin chat SDK, not served here): writes to the Android log. */
public class EMLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
