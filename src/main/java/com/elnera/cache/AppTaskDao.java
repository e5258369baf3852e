/*
 * Stores per-app task progress (package name, step, current and total seconds) in the apptask
 * table. Like the other cache DAOs, each method locks on the shared CacheDbHelper and reopens the
 * connection if needed. It then works in a transaction and closes the connection when done.
 * saveTask and updateById choose between insert and update by calling exists, which runs
 * queryById. updateByPackageName matches rows by package instead of by id. Reads return an empty
 * list or null when nothing matches.
 */
package com.elnera.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnera.model.AppTask;

import java.util.ArrayList;

public class AppTaskDao {
	private static AppTaskDao instance = null;// 静态引用
	private SQLiteDatabase database = null;
	private CacheDbHelper dbHelper;

	private AppTaskDao(Context context) {
		dbHelper = CacheDbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized AppTaskDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppTaskDao(context);
		}
		return instance;
	}

	public void deleteById(int id) {
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				// Deletes every row with this id. Deleting an id that is not present changes
				// nothing.
				database.delete("apptask", "id=?", new String[] { String.valueOf(id) });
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
	 * Locks this DAO and then dbHelper. The other methods lock only dbHelper.
	 */
	public synchronized ArrayList<AppTask> queryAll() {
		ArrayList<AppTask> items = new ArrayList<AppTask>();
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			Cursor cursor = database.query("apptask", null, null, null, null, null, null);
			try {
				// An empty table skips the loop and returns an empty list.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
						String taskStep = cursor.getString(cursor.getColumnIndex("taskstep"));
						int curSec = cursor.getInt(cursor.getColumnIndex("cursec"));
						int totalSec = cursor.getInt(cursor.getColumnIndex("totalsec"));
						items.add(new AppTask(id, packageName, taskStep, curSec, totalSec));
					}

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

	public AppTask queryById(int id) {
		AppTask item = null;
		synchronized (dbHelper) {
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			// id + "" turns the int into the string argument that the query expects.
			Cursor cursor = database.query("apptask", null, "id = ?", new String[] { id + "" }, null, null, null);
			try {
				// Only the first matching row is read, so further rows with the same id are
				// ignored. No match leaves item null.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int fid = cursor.getInt(cursor.getColumnIndex("id"));
					String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
					String taskStep = cursor.getString(cursor.getColumnIndex("taskstep"));
					int curSec = cursor.getInt(cursor.getColumnIndex("cursec"));
					int totalSec = cursor.getInt(cursor.getColumnIndex("totalsec"));
					item = new AppTask(fid, packageName, taskStep, curSec, totalSec);
				}
				database.setTransactionSuccessful();
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
				cursor.close();
			}
		}
		return item;
	}

	public int count() {
		return queryAll().size();
	}

	/**
	 * If a row with this id exists, that row is updated instead;
	 * otherwise a new row is inserted. Returns the new rowid on insert, the number of updated rows
	 * on update, or -1 on failure.
	 */
	public int saveTask(AppTask appTask) {
		int nwID = -1;
		// exists takes and releases the lock for its own query before this method locks again to
		// insert.
		if (this.exists(appTask)) {
			// On this path the result is the number of updated rows, not a rowid.
			nwID = this.updateById(appTask);
		} else {
			
			synchronized (dbHelper) {
				if (!database.isOpen()) {
					database = dbHelper.getWritableDatabase();
				}
				database.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					values.put("id", appTask.getId());
					values.put("packagename", appTask.getPackageName());
					values.put("taskstep", appTask.getTaskStep());
					values.put("cursec", appTask.getCurSec());
					values.put("totalsec", appTask.getTotalSec());
					// The cast keeps the low 32 bits of the new rowid. A value of -1 means the
					// insert failed.
					nwID = (int) database.insert("apptask", null, values);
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
		}
		return nwID;
	}

	public boolean exists(AppTask task) {// 判断是否缓存了
		AppTask found = this.queryById(task.getId());
		if (!(found == null)) {
			return true;
		} else {
			return false;
		}
	}

	public int updateById(AppTask task) {
		ContentValues cv = new ContentValues();
		int nwID = -1;
		synchronized (dbHelper) {
			// Calls back into saveTask when the row is missing. Java monitors are re-entrant, so
			// the nested lock on dbHelper does not block this thread.
			if (!this.exists(task)) {
				nwID = this.saveTask(task);
			} else {
				if (!database.isOpen()) {
					database = dbHelper.getWritableDatabase();
				}
				database.beginTransaction();
				try {
					// The id column is not written here; it serves only as the match key.
					cv.put("cursec", task.getCurSec());
					cv.put("packagename", task.getPackageName());
					cv.put("taskstep", task.getTaskStep());
					cv.put("totalsec", task.getTotalSec());
					nwID = database.update("apptask", cv, "id=?", new String[] { String.valueOf(task.getId()) });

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

		}
		return nwID;
	}

	/**
	 * Existence is still checked by id, but the update matches on packagename. Every row with that
	 * package gets the given id, step and total, and cursec is left unchanged.
	 */
	public int updateByPackageName(AppTask task) {
		int nwID = -1;
		synchronized (dbHelper) {
			if (!this.exists(task)) {
				nwID = this.saveTask(task);
			} else {
				if (!database.isOpen()) {
					database = dbHelper.getWritableDatabase();
				}
				database.beginTransaction();
				try {
					ContentValues cv = new ContentValues();
					cv.put("id", task.getId());
					cv.put("taskstep", task.getTaskStep());
					cv.put("totalsec", task.getTotalSec());
					nwID = database.update("apptask", cv, "packagename=?", new String[] { task.getPackageName() });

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
		}

		return nwID;
	}

}
