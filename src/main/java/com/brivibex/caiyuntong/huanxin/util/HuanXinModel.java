/*
 * Gives access to locally saved chat contacts by creating a fresh UserDao on each call. Each call
 * therefore rereads the database and returns a new map.
 */
package com.brivibex.caiyuntong.huanxin.util;

import android.content.Context;

import com.brivibex.caiyuntong.huanxin.db.UserDao;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

/**
 * 环信数据：本地保存的联系人
 */
public class HuanXinModel {

    private final Context mContext;

    public HuanXinModel(Context context) {
        mContext = context;
    }

    public Map<String, EaseUser> getContactList() {
        return new UserDao(mContext).getContactList();
    }
}
