/*
 * Reads the system navigation bar height from the platform's internal dimension resource, which is
 * looked up by name at runtime.
 */
package com.brivibex.caiyuntong.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 底部虚拟导航栏
 */
public class NavUtils {

    /**
     * 导航栏高度（px），系统没有该尺寸时为0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no resource with that name.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
