package cn.jpush.android.api;

import android.content.Context;
import android.util.Pair;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (JPush push SDK, not served here): a push service with no
 * server; it keeps the alias and tags last set and answers success (0).
 */
public class JPushInterface {
    private static Pair<String, Set<String>> aliasAndTags;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Set<String> kept = new HashSet<>(tags);
        synchronized (JPushInterface.class) {
            aliasAndTags = new Pair<>(alias, kept);
        }
        if (callback != null) {
            callback.gotResult(0, alias, kept);
        }
    }

    /** 最后一次设置的别名和标签，没有设置过时为 null */
    public static synchronized Pair<String, Set<String>> getAliasAndTags() {
        return aliasAndTags;
    }
}
