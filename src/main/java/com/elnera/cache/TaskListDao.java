/*
 * Caches task list entries (TaskItem) in the tasklist table of the shared cache database.
 * insertTask writes one row, and queryAll rebuilds every row into TaskItem objects. count is the
 * size of that list, and deleteAll empties the table. Each method locks on the CacheDbHelper, so
 * it is serialized with the other cache DAOs. It reopens the connection if a previous call closed
 * it and closes it again when done.
 */
package com.elnera.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnera.model.TaskItem;

import java.util.ArrayList;

public class TaskListDao {
	private static TaskListDao instance = null;
	private CacheDbHelper dbHelper;
	private SQLiteDatabase database;

	private TaskListDao(Context context) {
		dbHelper = CacheDbHelper.getInstance(context);
		// Later methods reopen with getWritableDatabase once a call has closed this connection.
		database = this.dbHelper.getReadableDatabase();
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized TaskListDao getInstance(Context context) {

		if (instance == null) {
			instance = new TaskListDao(context);
		}
		return instance;
	}

	/**
	 * 删除数据
	 */
	public void deleteAll() {
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				// A null where clause removes every row.
				database.delete("tasklist", null, null);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}

		}

	}

	public int count() {
		return queryAll().size();
	}

	/**
	 * The rowid from insert is discarded, and there is no check for an existing id, so inserting
	 * the same item twice stores two rows.
	 */
	public void insertTask(TaskItem item) {
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				ContentValues row = new ContentValues();
				row.put("id", item.getId());

				row.put("title", item.getTitle());
				row.put("summary", item.getSummary());
				row.put("packageName", item.getPackageName());
				row.put("detailsUrl", item.getDetailsUrl());
				row.put("icoImg", item.getIcoImg());
				row.put("taskType", item.getTaskType());
				row.put("dlurl", item.getDlUrl());
				row.put("addTime", item.getAddTime());
				row.put("score", item.getScore());
				row.put("state", item.getState());
				row.put("stepType", item.getStepType());
				row.put("sort", item.getSort());
				row.put("firstTip", item.getFirstTip());
				row.put("appByte", item.getAppByte());

				// A failed insert returns -1 without throwing, so the transaction is still marked
				// successful.
				database.insert("tasklist", null, row);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				// The return still runs finally, so the transaction ends and the connection closes
				// before the method leaves.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}

	/**
	 * 查询全部数据
	 * 
	 * @return
	 */
	public ArrayList<TaskItem> queryAll() {
		ArrayList<TaskItem> items = new ArrayList<TaskItem>();
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			Cursor cursor = database.query("tasklist", null, null, null, null,
					null, null);
			try {
				// An exception while reading is caught, so the returned list holds only the rows
				// built before it.
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String title = cursor.getString(cursor
							.getColumnIndex("title"));
					String summary = cursor.getString(cursor
							.getColumnIndex("summary"));
					String packageName = cursor.getString(cursor
							.getColumnIndex("packageName"));
					String detailsUrl = cursor.getString(cursor
							.getColumnIndex("detailsUrl"));
					String icoImg = cursor.getString(cursor
							.getColumnIndex("icoImg"));
					int taskType = cursor.getInt(cursor
							.getColumnIndex("taskType"));
					String dlurl = cursor
							.getString(cursor.getColumnIndex("dlurl"));
					// Read with getLong to match the column's long type, so values beyond int
					// range are kept.
					long addTime = cursor.getLong(cursor
							.getColumnIndex("addTime"));
					int score = cursor.getInt(cursor.getColumnIndex("score"));
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					int stepType = cursor.getInt(cursor
							.getColumnIndex("stepType"));
					int sort = cursor.getInt(cursor.getColumnIndex("sort"));
					String firstTip = cursor.getString(cursor
							.getColumnIndex("firstTip"));
					int appByte = cursor.getInt(cursor
							.getColumnIndex("appByte"));
					items.add(new TaskItem(id, title, summary, packageName,
							detailsUrl, icoImg, taskType, dlurl, addTime,
							score, state, stepType, sort, firstTip, appByte));
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				// The transaction, the connection and the cursor are all released here, even when
				// reading failed.
				database.endTransaction();
				database.close();
				cursor.close();
			}
		}

		return items;
	}

}
