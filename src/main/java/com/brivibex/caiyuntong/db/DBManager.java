/*
 * Wraps the app's local SQLite database, opened through DBHelpher, with raw query, exec and update
 * helpers, plus upserts for two tables. saveDefaultSetting and saveCompanyDB each create their
 * table on first use. Then saveRow looks up the key and either inserts the full positional row or
 * applies a partial update. getZHLB and getZYDM each read one column for the account held in
 * Global.global_account, first checking that the table and column exist. One DBManager holds a
 * single open connection from construction until SQLiteClose is called.
 */
package com.brivibex.caiyuntong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivibex.caiyuntong.Global;

/**
 * 本地数据库（DBHelpher 打开的 cai_yun_tong.db）
 */
public class DBManager {

    /**
     * 默认设置表，单行 id="1"；saveDefaultSetting 的值依次对应这些列
     */
    private static final String DEFAULT_SETTING_CREATE = "create table caiyuntong_default_setting (id varchar(10),is_login integer,"
            + "first_install integer,is_remember_pwd integer,old_start_bg_url varchar(200),new_start_bg_url varchar(200),"
            + "account varchar(100),tel varchar(50),password varchar(200))";
    /**
     * The nine placeholders are filled in order from the insert array. Nothing in this SQL stops a
     * second row with the same id, which is why saveRow checks for the key before inserting.
     */
    private static final String DEFAULT_SETTING_INSERT = "insert into caiyuntong_default_setting (id,is_login,first_install,"
            + "is_remember_pwd,old_start_bg_url,new_start_bg_url,account,tel,password) values (?,?,?,?,?,?,?,?,?)";

    /**
     * 企业信息表，每个登录账号（dlzzh）一行；saveCompanyDB 的值依次对应这些列
     */
    private static final String COMPANY_CREATE = "create table company_information (id varchar(10),tel varchar(50),"
            + "gsmc varchar(100),nsrsbh varchar(100),grtx varchar(200),frdb varchar(100),sfzhm varchar(50),bgdh varchar(50),"
            + "sjhm varchar(50),czhm varchar(50),qq varchar(50),email varchar(100),industry varchar(100),address varchar(200),"
            + "local_grtx varchar(200),yyzz varchar(100),kjbm varchar(50),dlzzh varchar(100))";
    /**
     * The eighteen placeholders are filled in order from the insert array. The array must keep
     * dlzzh last, because saveCompanyDB takes the key from that position.
     */
    private static final String COMPANY_INSERT = "insert into company_information (id,tel,gsmc,nsrsbh,grtx,frdb,sfzhm,bgdh,"
            + "sjhm,czhm,qq,email,industry,address,local_grtx,yyzz,kjbm,dlzzh) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private DBHelpher helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBHelpher(context);
        // The connection is opened once here and reused by every method until SQLiteClose.
        db = helper.openDatabase();
    }

    public boolean tableIsExist(String tableName) {
        // Counts matching entries in sqlite_master. The name is bound as an argument and compared
        // as exact text against the stored table name.
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public boolean checkColumnExists(String tableName, String columnName) {
        // With limit 0 the query returns no rows but still carries the column names, so the column
        // check reads no data. The table name is concatenated into the SQL, and a missing table
        // makes rawQuery throw.
        Cursor cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
        try {
            return cursor.getColumnIndex(columnName) != -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an open cursor, which the caller must close.
     */
    public Cursor find(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public void insert(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        db.update(table, values, whereClause, whereArgs);
    }

    public void createTable(String sql) {
        db.execSQL(sql);
    }

    /**
     * 默认设置：表不存在时创建；没有 id 行时插入 insert（id, is_login, first_install, is_remember_pwd,
     * old_start_bg_url, new_start_bg_url, account, tel, password），有则按 values 更新（values 为null时不动）
     */
    public void saveDefaultSetting(Object[] insert, ContentValues values) {
        if (!tableIsExist("caiyuntong_default_setting")) {
            createTable(DEFAULT_SETTING_CREATE);
        }
        // The key is the first insert value, the id. String.valueOf turns a null first value into
        // the text "null", which is then looked up as an ordinary key.
        saveRow("caiyuntong_default_setting", "id", String.valueOf(insert[0]), DEFAULT_SETTING_INSERT, insert, values);
    }

    /**
     * 企业信息：表不存在时创建；该登录账号（insert 的最后一个值）没有行时插入 insert（id, tel, gsmc, nsrsbh, grtx,
     * frdb, sfzhm, bgdh, sjhm, czhm, qq, email, industry, address, local_grtx, yyzz, kjbm, dlzzh），有则按 values 更新
     */
    public void saveCompanyDB(Object[] insert, ContentValues values) {
        if (!tableIsExist("company_information")) {
            createTable(COMPANY_CREATE);
        }
        // The key is the last insert value, the dlzzh column, so every row is matched per login
        // account.
        saveRow("company_information", "dlzzh", String.valueOf(insert[insert.length - 1]), COMPANY_INSERT, insert, values);
    }

    private void saveRow(String table, String keyColumn, String key, String insertSql, Object[] insert, ContentValues values) {
        // The table and key column are joined into the SQL text, so only the fixed names passed by
        // the two save methods belong here. The key value itself is bound as an argument.
        Cursor cursor = db.rawQuery("select * from " + table + " where " + keyColumn + "=?", new String[]{key});
        int count = cursor.getCount();
        cursor.close();
        // With no matching row, the whole positional array is inserted. With one or more matches,
        // every matching row gets the update, and a null values argument leaves them unchanged.
        if (count == 0) {
            insert(insertSql, insert);
        } else if (values != null) {
            update(table, values, keyColumn + "=?", new String[]{key});
        }
    }

    /**
     * 当前登录账号的账户类别（base_information.zhlb，"0" 为子账户）；没有时返回""
     */
    public String getZHLB() {
        return getAccountValue("base_information", "zhlb");
    }

    /**
     * 当前登录账号的专管会计代码（company_information.kjbm）；没有时返回""
     */
    public String getZYDM() {
        return getAccountValue("company_information", "kjbm");
    }

    /**
     * Returns the column for the current account. It returns an empty string when the table or
     * column is missing, when no row matches, or when the stored value is SQL NULL.
     */
    private String getAccountValue(String table, String column) {
        String value = "";
        // Both checks run first, because querying an absent table or column throws instead of
        // returning nothing.
        if (tableIsExist(table) && checkColumnExists(table, column)) {
            Cursor cursor = db.rawQuery("select " + column + " from " + table + " where dlzzh=?", new String[]{Global.global_account});
            // If several rows share the account, the loop ends holding the last row's value.
            while (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value == null ? "" : value;
    }

    public void SQLiteClose() {
        // Closes the database through the helper, after which this instance's db must not be used.
        helper.SQLiteClose();
    }
}
