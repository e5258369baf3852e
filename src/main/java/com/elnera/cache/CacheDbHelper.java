/*
 * Owns the cache.db SQLite file shared by all the cache DAOs. getInstance hands out one helper,
 * and the DAOs lock on it to serialize their work. onCreate builds five tables: tasklist, apptask,
 * jsonstr, pushmsg and adlist. onUpgrade drops all five and rebuilds them, so any version change
 * discards every cached row.
 */
package com.elnera.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	private static final String DATABASE_NAME = "cache.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all
	 * tables.
	 */
	private static final int DATABASE_VERSION = 12;
	private static CacheDbHelper instance;// 单例
	private String dropTaskListSql = "drop table if exists tasklist ";
	private String dropAppTaskSql = "drop table if exists apptask ";
	private String dropJsonStrSql = "drop table if exists jsonstr ";
	private String dropPushMsgSql = "drop table if exists pushmsg ";
	private String dropAdListSql = "drop table if exists adlist";

	private CacheDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public synchronized void close() {
		// 仅在本次运行中执行过onCreate时才有引用
		if (database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		this.database = db;
		// No column is declared as a key, so duplicate ids are allowed in every table. SQLite also
		// does not enforce the varchar lengths.
		String createTaskListSql = "create table if not exists tasklist(id integer,"
				+ "title varchar(20),summary varchar(30),packageName varchar(30),detailsUrl varchar(50),icoImg varchar(50),"
				+ "taskType integer,dlurl varchar(50),addTime long,score integer,state integer,stepType integer,sort integer,firstTip varchar(50),appByte integer)";
		String createAppTaskSql = "create table if not exists apptask("
				+ "id integer,packagename varchar(30),taskstep varchar(5),cursec integer,totalsec integer)";
		String createJsonStrSql = "create table if not exists jsonstr("
				+ "name varchar(30),jsonstr varchar(200))";
		String createPushMsgSql = "create table if not exists pushmsg("
				+ "id varchar(15),title varchar(30),content varchar(300),url varchar(50),type varchar(5),ispush boolean)";
		String createAdListSql = "create table if not exists adlist("
				+ "id integer,title varchar(30),time varchar(30),imgurl varchar(30),pageLink varchar(30),url varchar(30),status varchar(30),adtab varchar(30))";
		db.execSQL(createTaskListSql);
		db.execSQL(createAppTaskSql);
		db.execSQL(createJsonStrSql);
		db.execSQL(createPushMsgSql);
		db.execSQL(createAdListSql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(dropTaskListSql);
		db.execSQL(dropAppTaskSql);
		db.execSQL(dropJsonStrSql);
		db.execSQL(dropPushMsgSql);
		db.execSQL(dropAdListSql);
		// Rebuilds the tables after the drops. The create statements use "if not exists", so
		// onCreate also works on a database where tables remain.
		this.onCreate(db);
	}

	/**
	 * Synchronized so all DAOs get the same helper, which is the object they lock on.
	 */
	public static synchronized CacheDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDbHelper(context);
		}
		return instance;
	}

}
