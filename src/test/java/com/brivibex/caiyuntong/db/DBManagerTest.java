package com.brivibex.caiyuntong.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.brivibex.caiyuntong.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 本地库：首次打开拷贝自带的库；默认设置和企业信息“没有则插入，有则更新”
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    private DBManager db;

    @Before
    public void setUp() {
        new File(DBHelpher.DATABASE_PATH, "cai_yun_tong.db").delete();
        Global.global_account = "acc001";
        db = new DBManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.SQLiteClose();
    }

    @Test
    public void bundledReferenceTablesAreCopied() {
        Cursor cursor = db.find("select zichan from zcfzb_jbzl where hangci = ?", new String[]{"135"});
        assertTrue(cursor.moveToFirst());
        assertEquals("负债和所有者权益（或股东权益）总计", cursor.getString(0));
        cursor.close();
        cursor = db.find("select city from map_old_information where id = ?", new String[]{"1"});
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void defaultSettingIsCreatedOnceAndKept() {
        assertFalse(db.tableIsExist("caiyuntong_default_setting"));
        db.saveDefaultSetting(new Object[]{"1", "0", "0", "0", "", "", "acc001", "13812345678", ""}, null);
        db.saveDefaultSetting(new Object[]{"1", "1", "1", "1", "url", "", "other", "", "x"}, null);
        Cursor cursor = db.find("select * from caiyuntong_default_setting where id= ? ", new String[]{"1"});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("first_install")));
        assertEquals("13812345678", cursor.getString(cursor.getColumnIndex("tel")));
        cursor.close();
        assertTrue(db.checkColumnExists("caiyuntong_default_setting", "account"));
    }

    @Test
    public void companyIsInsertedThenUpdated() {
        Object[] row = {"7", "138", "公司", "NSR", "logo", "", "", "", "", "", "", "", "行业", "地址", "", "", "Z01", "acc001"};
        db.saveCompanyDB(row, null);
        assertEquals("Z01", db.getZYDM());

        ContentValues value = new ContentValues();
        value.put("address", "新地址");
        db.saveCompanyDB(row, value);
        Cursor cursor = db.find("select * from company_information where dlzzh= ? ", new String[]{"acc001"});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("新地址", cursor.getString(cursor.getColumnIndex("address")));
        assertEquals("行业", cursor.getString(cursor.getColumnIndex("industry")));
        cursor.close();
    }
}
