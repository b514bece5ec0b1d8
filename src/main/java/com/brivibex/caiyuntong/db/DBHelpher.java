/*
 * Provides an SQLite database copied from a raw resource onto external storage. openDatabase
 * creates the folder and copies the file only when none exists yet. It then opens the file and
 * keeps the handle for SQLiteClose. Callers need a non-null result from openDatabase before they
 * call SQLiteClose.
 */
package com.brivibex.caiyuntong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.brivibex.caiyuntong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelpher {

	/**
	 * This path is built once when the class loads.
	 */
	static String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.brivibex.caiyuntong/db";
	Context m_app_context = null;
	SQLiteDatabase database = null;
	public DBHelpher(Context context){
		m_app_context = context;
	}
	public SQLiteDatabase openDatabase()
	{
		String strDatabaseName = "cai_yun_tong.db";
		int iDatabaseResourceId = R.raw.cai_yun_tong;
		String strDataBasePath = DATABASE_PATH + "/" + strDatabaseName;
		File dir = new File(DATABASE_PATH);
		if (!dir.exists()) dir.mkdirs();
		try {
			// copy the bundled database on first use
			if (!(new File(strDataBasePath).exists())) {
				// An existing file is never replaced, so a newer bundled resource does not
				// overwrite a database that was already copied.
				// 先拷到临时文件，拷完整后再改名，中途失败不会留下半个库；出错时流也关上
				File tmpFile = new File(strDataBasePath + ".tmp");
				// Try-with-resources closes both streams even when a read or write throws, and it
				// does so before the rename runs.
				try (InputStream is = m_app_context.getResources().openRawResource(iDatabaseResourceId);
						FileOutputStream fos = new FileOutputStream(tmpFile)) {
					byte[] buffer = new byte[8192];
					int count = 0;
					// read returns -1 at end of stream, which stops the loop. Each pass writes
					// only the count bytes actually read.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.flush();
				}
				if (!tmpFile.renameTo(new File(strDataBasePath))) {
					throw new IOException("rename " + tmpFile + " failed");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		database = SQLiteDatabase.openOrCreateDatabase(strDataBasePath, null);
		return database;
	}

	public void SQLiteClose(){
		database.close();
	}
}
