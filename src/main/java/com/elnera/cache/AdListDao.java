/*
 * Caches ad entries (ActiveInfo) in the adlist table of the shared CacheDbHelper database. Each
 * method locks on the helper and reopens the connection if an earlier call closed it. It then
 * works inside a transaction and closes the connection afterwards, so its calls are serialized
 * with the other cache DAOs on the same helper. replaceAll clears the table and inserts a list one
 * item at a time. count reads every row through queryAll.
 */
package com.elnera.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnera.model.ActiveInfo;

import java.util.ArrayList;

public class AdListDao {
	private static AdListDao instance = null;// 静态引用
	private CacheDbHelper dbHelper;
	private SQLiteDatabase database;

	private AdListDao(Context context) {
		dbHelper = CacheDbHelper.getInstance(context);
		// Opened once here. Later methods reopen it through the helper whenever a previous call
		// has closed it.
		database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static AdListDao getInstance(Context context) {
		if (instance == null) {
			instance = new AdListDao(context);
		}
		return instance;
	}

	public int insertAd(ActiveInfo item) {
		// Stays -1 if an exception is thrown before insert returns. SQLiteDatabase.insert itself
		// also returns -1 on failure.
		int newID = -1;
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				ContentValues row = new ContentValues();
				row.put("id", item.getId());
				row.put("title", item.getTitle());
				row.put("time", item.getTime());
				row.put("imgurl", item.getImgUrl());
				row.put("pageLink", item.getPageLink());
				row.put("url", item.getUrl());
				row.put("status", item.getStatus());
				row.put("adtab", item.getAdTab());
				// The cast keeps only the low 32 bits of the new rowid.
				newID = (int) database.insert("adlist", null, row);// insert方法返回新插入id值
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				// Every method closes the shared connection like this, which is why each one first
				// checks isOpen.
				database.close();
			}
			return newID;
		}

	}

	public boolean replaceAll(ArrayList<ActiveInfo> items) {
		boolean bSuccess = false;
		// Runs a full query just to learn whether rows exist, and deletes only when they do.
		if (this.count() > 0) {
			deleteAll();
		}
		for (int i = 0; i < items.size(); i++) {
			// Each insert commits in its own transaction. A failure partway returns false, with
			// the old rows already deleted and the earlier items already stored.
			if (insertAd(items.get(i)) < 0) {
				return bSuccess;
			}
		}
		bSuccess = true;
		return bSuccess;
	}

	public void deleteAll() {
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				database.delete("adlist", null, null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}

		}

	}

	public ArrayList<ActiveInfo> queryAll() {// 获得全部数据
		ArrayList<ActiveInfo> items = new ArrayList<ActiveInfo>();
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			Cursor cursor = database.query("adlist", null, null, null, null,
					null, null);

			try {
				// An empty table returns an empty list. An exception while reading returns the
				// rows built before it.
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String title = cursor
							.getString(cursor.getColumnIndex("title"));
					String time = cursor.getString(cursor
							.getColumnIndex("time"));
					String imgurl = cursor.getString(cursor
							.getColumnIndex("imgurl"));
					String pageLink = cursor.getString(cursor
							.getColumnIndex("pageLink"));
					String url = cursor
							.getString(cursor.getColumnIndex("url"));
					String status = cursor.getString(cursor
							.getColumnIndex("status"));
					String adTab = cursor.getString(cursor
							.getColumnIndex("adtab"));

					items.add(new ActiveInfo(id, title, time, imgurl, pageLink,
							url, status, adTab));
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

		return items;
	}

	public int count() {
		// Loads and builds every row just to count them.
		return queryAll().size();
	}

}
