package com.brivibex.caiyuntong.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 进程内广播。应用里没有发送方（推送消息不经这里转发），所以登记和注销的接收者不会收到广播
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager mInstance;

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalBroadcastManager();
        }
        return mInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
    }
}
