package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (JPush push SDK, not served here): a push service in this
 * process. It keeps the alias and tags last set (answering success, 0), and pushMessage, the push
 * server's side, hands a custom message for one of them to the app as the SDK does.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static Pair<String, Set<String>> aliasAndTags;
    private static Context appContext;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Set<String> kept = new HashSet<>(tags);
        synchronized (JPushInterface.class) {
            aliasAndTags = new Pair<>(alias, kept);
            appContext = context.getApplicationContext();
        }
        if (callback != null) {
            callback.gotResult(0, alias, kept);
        }
    }

    /** 最后一次设置的别名和标签，没有设置过时为 null */
    public static synchronized Pair<String, Set<String>> getAliasAndTags() {
        return aliasAndTags;
    }

    /**
     * The push server sends a custom message to a tag or an alias. When it is the alias or one of
     * the tags the app last set, the app gets it: a broadcast with JPush's action, the message and
     * its extras, for the receivers guarded by the app's JPUSH_MESSAGE permission. Returns whether
     * it was delivered; a message for other tags reaches nobody.
     */
    public static boolean pushMessage(String audience, String message, String extras) {
        Context context;
        synchronized (JPushInterface.class) {
            if (aliasAndTags == null || audience.isEmpty()
                    || !(audience.equals(aliasAndTags.first) || aliasAndTags.second.contains(audience))) {
                return false;
            }
            context = appContext;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
        return true;
    }
}
