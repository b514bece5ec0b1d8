/*
 * Every new message is posted, vibrated and sounded without checking any user setting, unlike
 * EaseUI, whose notifier asks its settings provider whether notifying, sound and vibration are
 * allowed.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for EaseUI's EaseNotifier (HuanXin chat UI kit, not served here): posts one system
 * notification for new chat messages, built from the info provider, and vibrates / plays a tone.
 */
public class EaseNotifier {
    public static final int NOTIFY_ID = 341;
    static final String CHANNEL_ID = "chat_message";

    private final Set<String> fromUsers = new HashSet<>();
    private int messageNum;
    private long lastToneTime;
    private EaseNotificationInfoProvider infoProvider;

    public interface EaseNotificationInfoProvider {
        /** 通知栏显示的文字，返回 null 用默认值 */
        String getDisplayedText(EMMessage message);

        /** 汇总文字，返回 null 用默认值 */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    public synchronized void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        infoProvider = provider;
    }

    /** 一条新消息：发通知 */
    public synchronized void onNewMsg(EMMessage message) {
        fromUsers.add(message.getFrom());
        messageNum++;
        sendNotification(message);
    }

    /** 多条新消息：notify 为 true 时按最后一条发通知，并震动提示 */
    public void onNewMesg(List<EMMessage> messages, boolean notify) {
        if (messages.isEmpty()) {
            return;
        }
        EMMessage last = messages.get(messages.size() - 1);
        synchronized (this) {
            for (EMMessage message : messages) {
                fromUsers.add(message.getFrom());
                messageNum++;
            }
            if (notify) {
                sendNotification(last);
            }
        }
        vibrateAndPlayTone(last);
    }

    /** 清空计数并取消通知（打开聊天界面时调用） */
    public synchronized void reset() {
        fromUsers.clear();
        messageNum = 0;
        Context context = EaseUI.getInstance().getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }

    private synchronized void sendNotification(EMMessage message) {
        Context context = EaseUI.getInstance().getContext();
        EaseNotificationInfoProvider provider = infoProvider;
        String text = provider != null ? provider.getDisplayedText(message) : null;
        if (text == null) {
            text = message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, context);
        }
        String latest = provider != null ? provider.getLatestText(message, fromUsers.size(), messageNum) : null;
        if (latest == null) {
            latest = fromUsers.size() + "个联系人，发来" + messageNum + "条消息";
        }
        String title = provider != null ? provider.getTitle(message) : null;
        if (title == null) {
            title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
        int icon = provider != null ? provider.getSmallIcon(message) : 0;
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        Intent intent = provider != null ? provider.getLaunchIntent(message) : null;
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSubText(latest)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    /** 震动并播放提示音，一秒内只提示一次 */
    public void vibrateAndPlayTone(EMMessage message) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - lastToneTime < 1000) {
                return;
            }
            lastToneTime = now;
        }
        Context context = EaseUI.getInstance().getContext();
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 180, 80, 120}, -1);
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
