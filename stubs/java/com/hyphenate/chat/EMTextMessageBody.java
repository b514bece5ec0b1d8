package com.hyphenate.chat;

/** Stand-in for HuanXin's EMTextMessageBody (HuanXin chat SDK, not served here): a text body. */
public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
