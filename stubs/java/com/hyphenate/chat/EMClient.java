/*
 * Accounts and passwords live only in an in-memory map and login calls back on the calling thread,
 * unlike the HuanXin SDK, which checks them with its server asynchronously.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for HuanXin's EMClient (HuanXin chat SDK, not served here): an in-process chat service
 * whose accounts live in memory; one account at a time is logged in here.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** 注册账号，账号已存在时抛出异常 */
    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (accounts.containsKey(username)) {
            throw new HyphenateException(203, "user already exist");
        }
        accounts.put(username, password);
    }

    /** 校验密码后登录，结果在调用线程上回调 */
    public void login(String username, String password, EMCallBack callback) {
        String saved;
        synchronized (this) {
            saved = accounts.get(username);
            if (saved != null && saved.equals(password)) {
                currentUser = username;
            }
        }
        if (saved == null) {
            callback.onError(204, "user not found");
        } else if (!saved.equals(password)) {
            callback.onError(202, "invalid password");
        } else {
            callback.onSuccess();
        }
    }

    public synchronized void logout(boolean unbindToken) {
        currentUser = null;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
