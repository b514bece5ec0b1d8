/*
 * Checks the grant results returned from a runtime permission request.
 */
package com.brivibex.caiyuntong.util;

import android.content.pm.PackageManager;

/**
 * 权限工具
 */
public class PermissionUtil {

    /**
     * 所有请求的权限都已授予时返回true
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, which Android returns when the request is interrupted, counts as not
        // granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
