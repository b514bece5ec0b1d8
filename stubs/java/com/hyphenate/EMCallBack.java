package com.hyphenate;

/** Stand-in for HuanXin's EMCallBack (HuanXin chat SDK, not served here). */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
