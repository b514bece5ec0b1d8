package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseUI's EaseUI (HuanXin chat UI kit, not served here): holds the app context, the
 * notifier, the user profile provider and the chat activities now shown.
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private final List<Activity> activityList = new ArrayList<>();
    private final EaseNotifier notifier = new EaseNotifier();
    private EaseUserProfileProvider userProvider;
    private Context appContext;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static EaseUI getInstance() {
        return instance;
    }

    /** 在 Application.onCreate 中调用，通知要用到这个 Context */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized Context getContext() {
        return appContext;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public synchronized void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProvider = provider;
    }

    public synchronized EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /** 聊天界面在 onResume 中调用 */
    public synchronized void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    /** 聊天界面在 onPause 中调用 */
    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public synchronized boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }
}
