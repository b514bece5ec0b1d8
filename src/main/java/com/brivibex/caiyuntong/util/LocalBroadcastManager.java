/*
 * Wraps the support library's LocalBroadcastManager in a class of the same simple name, so callers
 * register, unregister and send in-process broadcasts through one lazily created, synchronized
 * singleton. Each method forwards directly to the wrapped manager.
 */
package com.brivibex.caiyuntong.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 进程内广播：交给支持库的 LocalBroadcastManager，匹配的接收者在主线程收到广播
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager mInstance;

    /**
     * The type is fully qualified because this class uses the same simple name.
     */
    private final android.support.v4.content.LocalBroadcastManager mManager;

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (mInstance == null) {
            // Only the context from the first call reaches the support manager; contexts passed in
            // later calls are ignored.
            mInstance = new LocalBroadcastManager(context);
        }
        return mInstance;
    }

    private LocalBroadcastManager(Context context) {
        mManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mManager.unregisterReceiver(receiver);
    }

    /**
     * 发给匹配的接收者（推送收到自定义消息时调用），有接收者时返回true
     */
    public boolean sendBroadcast(Intent intent) {
        return mManager.sendBroadcast(intent);
    }
}
