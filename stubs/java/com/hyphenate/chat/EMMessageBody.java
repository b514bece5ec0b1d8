package com.hyphenate.chat;

/** Stand-in for HuanXin's EMMessageBody (HuanXin chat SDK, not served here). */
public abstract class EMMessageBody {
}
