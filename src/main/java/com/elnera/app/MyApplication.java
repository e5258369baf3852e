/*
 * Holds process-wide state for the app. onCreate stores the instance that getInstance returns,
 * creates the activity list, reads the channel and starts the ASO and xUtils libraries. Activities
 * register through addActivity and removeActivity, so exitApp can finish every tracked one before
 * it kills the process. checkNewDay remembers the time of its previous call. When daysBetween
 * reports that the calendar day has changed since then, it sends two broadcasts.
 */
package com.elnera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.aso.manage.ASO;

import com.elnera.util.AppUtils;
import com.elnera.util.ImageLoaderUtil;
import com.elnera.util.LogUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.xutils.x;

public class MyApplication extends Application {

	private static MyApplication instance = null;
	/**
	 * Static list of registered activities. It is created in onCreate, and exitApp finishes and
	 * clears it.
	 */
	private static LinkedList<Activity> activityStack;

	public String channel;

	/**
	 * Time of the previous checkNewDay call. It is null until the first call, so the first call
	 * never reports a new day.
	 */
	private Date lastDate = null;
	public int shareMode = 0;

	public String extraTag = "";

	public boolean pendingSync = false;

	public boolean autoUpdate = true;

	public boolean exiting = false;

	public int level = 1;

	public boolean showAds = true;
                                  
	public boolean hasNewTask = false;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		activityStack = new LinkedList<Activity>();
		channel = AppUtils.getChannel(this);

		initAso();
		initXUtils();
	}

	private void initAso() {
		ASO.getInstance().createApplication(getApplicationContext());
	}

	/**
	 * 初始化xUtils
	 */
	private void initXUtils() {
		x.Ext.init(this);
		x.Ext.setDebug(LogUtil.debugEnabled); // 是否输出debug日志
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		ImageLoaderUtil.stopImageLoader(instance);
		ASO.getInstance().terminateApplication(getApplicationContext());
		super.onTerminate();
	}

	public boolean checkNewDay() {
		boolean bRet = false;
		if (lastDate != null) {
			// Counts calendar days, not 24-hour spans. A call at 23:59 followed by one at 00:01
			// the next day gives 1.
			int days = daysBetween(lastDate, new Date());
			if (days > 0)// 进入新的一天
			{
				bRet = true;
				Intent intent = new Intent();
				sendBroadcast(new Intent("com.elnera.score"));
				intent.setAction("com.elnera.applist");
				sendBroadcast(intent);
			}
		}
		// Updated on every call, whether or not a new day was found.
		lastDate = new Date();
		return bRet;
	}

	// 两个日期之间的天数之差（bdate - smdate）
	public int daysBetween(Date smdate, Date bdate) {
		int ret = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		// DAY_OF_YEAR, plus the days of each year in between. Example: 10 Mar (day 69) to 12 Mar
		// (day 71) gives 2, 31 Dec to 1 Jan gives 1.
		int doy1 = cal.get(Calendar.DAY_OF_YEAR);
		int year1 = cal.get(Calendar.YEAR);
		cal.setTime(bdate);
		int doy2 = cal.get(Calendar.DAY_OF_YEAR);
		ret = doy2 - doy1;
		// Walks back from bdate's year to smdate's year, adding the length of each earlier year.
		// Example: from the last day (365) of a common year to day 1 of the year after a following
		// leap year gives 1 - 365 + 366 + 365 = 367.
		for (int year = cal.get(Calendar.YEAR); year > year1; year--) {
			cal.set(Calendar.YEAR, year - 1);
			// getActualMaximum reports the length of the year just set: 365, or 366 for a leap
			// year.
			ret += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return ret;
	}

	/**
	 * 获取全局上下文，供整个app使用
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 缓存activity，便于退出程序时一次性关闭
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 删除activity缓存
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束程序
	 */
	public void exitApp() {
		// Each tracked activity is finished before the list is cleared and the process is killed.
		for (Activity activity : activityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityStack.clear();

		//相当于kill进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
