/*
 * Keeps a static list of live activities, so code can close every open screen of one class without
 * holding references to those screens itself.
 */
package com.brivibex.caiyuntong.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的界面登记（BaseActivity 创建时登记、销毁时移除）
 */
public class CoreUtils {

    private static final List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭该类的所有已打开界面
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        // Iterates over a copy so that removals made while finishing cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            // Exact class match, so subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
