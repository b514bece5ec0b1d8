/*
 * Forwards custom push messages to the main screen in-process while it is in the foreground,
 * copying the message text and its extras into a new intent. Messages that arrive while
 * MainActivity.isForeground is false are dropped here, as is every other push action.
 */
package com.brivibex.caiyuntong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.caiyuntong.activity.MainActivity;
import com.brivibex.caiyuntong.util.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息：主界面在前台时，经 LocalBroadcastManager 转给主界面的 MessageReceiver
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && MainActivity.isForeground) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
