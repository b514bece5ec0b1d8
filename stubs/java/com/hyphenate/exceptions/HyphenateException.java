package com.hyphenate.exceptions;

/** Stand-in for HuanXin's HyphenateException (HuanXin chat SDK, not served here). */
public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
