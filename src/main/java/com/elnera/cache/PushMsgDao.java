/*
 * Stores pushed messages in the pushmsg table, keyed by a string id. upsertPushMsg calls exists
 * (through queryById) and then either inserts or updates the other columns in place. queryByType
 * lists the messages of one type, newest first. Like the other cache DAOs, every method locks on
 * the shared CacheDbHelper, reopens a closed connection and closes it again when finished.
 */
package com.elnera.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnera.model.PushMsg;

import java.util.ArrayList;

public class PushMsgDao {
	private static PushMsgDao instance = null;// 静态引用
	private CacheDbHelper dbHelper;
	private SQLiteDatabase database;

	private PushMsgDao(Context context) {
		dbHelper = CacheDbHelper.getInstance(context);
		// Later methods reopen with getWritableDatabase once a call has closed this connection.
		database = this.dbHelper.getReadableDatabase();
	}

	public int insertPushMsg(PushMsg pushMsg) {
		int newID = -1;
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				ContentValues row = new ContentValues();
				row.put("id", pushMsg.getId());
				row.put("title", pushMsg.getTitle());
				row.put("content", pushMsg.getContent());
				row.put("url", pushMsg.getUrl());
				row.put("type", pushMsg.getType());
				row.put("ispush", pushMsg.getIspush());
				newID = (int) database.insert("pushmsg", null, row);// insert方法返回新插入id值
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
			return newID;
		}

	}

	public boolean exists(PushMsg item) {
		// Runs a full queryById; only the null-ness of its result is used.
		PushMsg fitem = queryById(item.getId());
		if (fitem != null)
			return true;
		else
			return false;
	}

	public PushMsg queryById(String id) {
		PushMsg item = null;
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			Cursor cursor = database.query("pushmsg", null, "id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			try {
				// When the id appears in several rows, the loop keeps the last one. No match
				// returns null.
				while (cursor.moveToNext()) {
					String title = cursor
							.getString(cursor.getColumnIndex("title"));
					String content = cursor.getString(cursor
							.getColumnIndex("content"));
					String url = cursor
							.getString(cursor.getColumnIndex("url"));
					String type = cursor
							.getString(cursor.getColumnIndex("type"));
					// ispush is read back as a string, whatever type getIspush stored.
					String ispush = cursor.getString(cursor
							.getColumnIndex("ispush"));
					item = new PushMsg(id, title, content, url, type, ispush);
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

		return item;
	}

	/**
	 * 按消息类型查询，最新的在前
	 */
	public ArrayList<PushMsg> queryByType(String type) {
		ArrayList<PushMsg> items = new ArrayList<PushMsg>();
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			// Unlike the other reads, this one opens no transaction.
			Cursor cursor = database.query("pushmsg", null, "type=?",
					new String[] { type }, null, null, "rowid desc");
			try {
				while (cursor.moveToNext()) {
					items.add(new PushMsg(cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("content")),
							cursor.getString(cursor.getColumnIndex("url")), type,
							cursor.getString(cursor.getColumnIndex("ispush"))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				database.close();
			}
		}
		return items;
	}

	/**
	 * insert or update消息
	 * @param item
	 */
	public void upsertPushMsg(PushMsg item) {

		// The existence check and the write below take the lock separately.
		boolean isExists = this.exists(item);
		if (!isExists) {
			this.insertPushMsg(item);
		} else {
			synchronized (dbHelper) {
				if (!database.isOpen()) {
					database = dbHelper.getWritableDatabase();
				}
				database.beginTransaction();
				try {
					ContentValues cv = new ContentValues();
					cv.put("title", item.getTitle());
					cv.put("content", item.getContent());
					cv.put("url", item.getUrl());
					cv.put("type", item.getType());
					cv.put("ispush", item.getIspush());
					// Matches every row with this id. The id column itself is not changed.
					database.update("pushmsg", cv, "id=?",
							new String[] { String.valueOf(item.getId()) });// 执行修改
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					database.endTransaction();
					database.close();
				}
			}
		}
	}

	public static synchronized PushMsgDao getInstance(Context context) {
		if (instance == null) {
			instance = new PushMsgDao(context);
		}
		return instance;
	}

}
