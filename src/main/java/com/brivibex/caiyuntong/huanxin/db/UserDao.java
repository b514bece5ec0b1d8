/*
 * Stores chat contacts in a private SQLite file, one row per account keyed by username. Each call
 * opens the database, creates the table if needed, does its work and closes it, so no connection
 * is held between calls. Both public methods are synchronized on the instance. That orders calls
 * made through one UserDao, but not calls made through separate instances.
 */
package com.brivibex.caiyuntong.huanxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信联系人（账号、昵称、头像）存在应用自己的 huanxin.db 中
 */
public class UserDao {

    private static final String DB_NAME = "huanxin.db";
    private static final String TABLE_NAME = "contacts";

    private final Context mContext;

    public UserDao(Context context) {
        mContext = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // With "if not exists", every open can run this statement without error once the table is
        // there.
        db.execSQL("create table if not exists " + TABLE_NAME
                + " (username text primary key, nick text, avatar text)");
        return db;
    }

    /**
     * 保存联系人，同一账号覆盖旧记录
     */
    public synchronized void saveContact(EaseUser user) {
        SQLiteDatabase db = open();
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNick());
        values.put("avatar", user.getAvatar());
        // replace relies on username being the primary key: any row with the same key is removed,
        // and the new row is inserted.
        db.replace(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * 全部联系人，键为账号
     */
    public synchronized Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new HashMap<>();
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            EaseUser user = new EaseUser(cursor.getString(cursor.getColumnIndex("username")));
            user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
            user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            // Map keys come from the stored username, which the primary key keeps unique, so no
            // entry is overwritten.
            users.put(user.getUsername(), user);
        }
        cursor.close();
        db.close();
        return users;
    }
}
