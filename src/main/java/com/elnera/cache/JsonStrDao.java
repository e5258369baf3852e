/*
 * Keeps JSON strings under a name in the jsonstr table. It follows the same lock, reopen,
 * transaction and close sequence on the shared CacheDbHelper as the other cache DAOs. insertJson
 * adds a row, queryByName returns the first row for a name, and deleteAll empties the table.
 */
package com.elnera.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnera.model.JsonEntry;

/**
 * Json字符串的SqLite存取类
 * 
 */
public class JsonStrDao {

	private static JsonStrDao instance = null;// 静态引用
	private CacheDbHelper dbHelper;
	private SQLiteDatabase database;

	private JsonStrDao(Context context) {
		dbHelper = CacheDbHelper.getInstance(context);
		database = this.dbHelper.getWritableDatabase();
	}

	public void deleteAll() {
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				// A null where clause deletes all rows.
				database.delete("jsonstr", null, null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}

		}

	}

	/**
	 * Never replaces a row. Inserting the same name twice leaves two rows, and queryByName then
	 * returns whichever of them SQLite yields first.
	 */
	public int insertJson(JsonEntry json) {
		int newID = -1;
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}

			database.beginTransaction();
			try {
				ContentValues row = new ContentValues();
				row.put("name", json.getName());
				row.put("jsonstr", json.getJsonStr());
				// A -1 from insert and a caught exception both reach the caller as -1.
				newID = (int) database.insert("jsonstr", null, row);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}

		return newID;
	}

	public JsonEntry queryByName(String name) {
		JsonEntry entry = null;
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			Cursor cursor = database.query("jsonstr", null, "name = ?",
					new String[] { name }, null, null, null);
			try {
				// No match leaves entry null. The name that was passed in is reused rather than
				// read back from the row.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					String jsonstr = cursor.getString(cursor
							.getColumnIndex("jsonstr"));
					entry = new JsonEntry(name, jsonstr);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
				cursor.close();
			}
		}
		return entry;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized JsonStrDao getInstance(Context context) {
		if (instance == null) {
			instance = new JsonStrDao(context);
		}
		return instance;

	}

}
