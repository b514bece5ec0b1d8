/*
 * Sending only files the message into both accounts' in-memory conversations and tells local
 * listeners, unlike the HuanXin SDK, which sends it through its server.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for HuanXin's EMChatManager (HuanXin chat SDK, not served here): keeps every account's
 * one-to-one conversations in memory and hands messages for the logged-in account to the listeners
 * on the main thread.
 */
public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    // 账号 -> 对方账号 -> 会话
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** 消息进入双方的会话；收件人是本机登录账号时，在主线程通知监听者 */
    public void sendMessage(final EMMessage message) {
        String from = message.getFrom();
        String to = message.getTo();
        conversation(from, to).add(message, false);
        if (!to.equals(from)) {
            conversation(to, from).add(message, true);
            if (to.equals(EMClient.getInstance().getCurrentUser())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<EMMessage> messages = new ArrayList<>();
                        messages.add(message);
                        for (EMMessageListener listener : listeners) {
                            listener.onMessageReceived(messages);
                        }
                    }
                });
            }
        }
    }

    /** 当前账号与 username 的会话，没有时新建（不会返回 null） */
    public EMConversation getConversation(String username) {
        // A missing conversation is created here, where the SDK's one-argument getConversation
        // gives null.
        return conversation(EMClient.getInstance().getCurrentUser(), username);
    }

    /** 当前账号所有有消息的会话，键为对方账号 */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> all = new HashMap<>();
        Map<String, EMConversation> own = conversations.get(EMClient.getInstance().getCurrentUser());
        if (own != null) {
            for (EMConversation conversation : own.values()) {
                if (conversation.getLastMessage() != null) {
                    all.put(conversation.conversationId(), conversation);
                }
            }
        }
        return all;
    }

    private synchronized EMConversation conversation(String account, String peer) {
        Map<String, EMConversation> own = conversations.get(account);
        if (own == null) {
            own = new HashMap<>();
            conversations.put(account, own);
        }
        EMConversation conversation = own.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            own.put(peer, conversation);
        }
        return conversation;
    }
}
