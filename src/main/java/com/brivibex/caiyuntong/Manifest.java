/*
 * Holds custom permission name strings, each prefixed with the app's package name.
 */
package com.brivibex.caiyuntong;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.brivibex.caiyuntong.permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE = "com.brivibex.caiyuntong.permission.JPUSH_MESSAGE";
    }
}
