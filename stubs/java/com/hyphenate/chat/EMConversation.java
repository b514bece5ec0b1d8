/*
 * Messages and the unread count live only in memory here, while the HuanXin SDK keeps them in a
 * local database.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for HuanXin's EMConversation (HuanXin chat SDK, not served here): one account's messages with one peer. */
public class EMConversation {
    private final String conversationId;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    synchronized void add(EMMessage message, boolean isUnread) {
        messages.add(message);
        if (isUnread) {
            unread++;
        }
    }

    public String conversationId() {
        return conversationId;
    }

    /** 按时间先后的全部消息（副本） */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }
}
