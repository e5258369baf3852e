/*
 * A process-wide singleton over the "userinfo" SharedPreferences file. It holds the account
 * identity that ApiClient sends with every request, plus cached profile values. The first
 * getInstance call chooses the backing context, and later calls ignore their argument. Every
 * setter commits synchronously, so a value is on disk when the setter returns and a following read
 * sees it.
 */
package com.elnera.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnera.app.MyApplication;

/**
 * 用户信息与本地设置的SharedPreferences存取类
 */
public class AppPrefs {

	/**
	 * The instance is created lazily and never reset, so it lives as long as the process.
	 */
	private static AppPrefs instance = null;
	private SharedPreferences prefs;

	private AppPrefs(Context context) {
		// An activity's field initializers may ask before the activity is attached: the application serves then.
		Context app = MyApplication.getInstance() != null ? MyApplication.getInstance() : context.getApplicationContext();
		// MODE_PRIVATE limits the file to this app's uid.
		prefs = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * The method is synchronized, so two threads racing on first use still share one instance.
	 */
	public static synchronized AppPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new AppPrefs(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes on the calling thread, and its boolean result is ignored. The other
		// setters work the same way.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * "times" is stored as an int, unlike the other counters, which are strings.
	 */
	public int getTimes() {
		return prefs.getInt("times", 0);
	}

	public void setTimes(int times) {
		prefs.edit().putInt("times", times).commit();
	}

	public String getUid() {
		// uid defaults to "" when nothing has been saved, and ApiClient sends that empty value as
		// is.
		return getString("uid", "");
	}

	public void setUid(String uid) {
		putString("uid", uid);
	}

	public String getUsername() {
		return getString("username", "");
	}

	public void setUsername(String username) {
		putString("username", username);
	}

	public String getIp() {
		return getString("ip", "");
	}

	public void setIp(String ip) {
		putString("ip", ip);
	}

	public String getTotal() {
		// total and exchange default to "0" rather than "", so they read as numbers before the
		// first sync. For example, AppUtils.formatAmount("0") gives "0.00".
		return getString("total", "0");
	}

	public void setTotal(String total) {
		putString("total", total);
	}

	public String getExchange() {
		return getString("exchange", "0");
	}

	public void setExchange(String exchange) {
		putString("exchange", exchange);
	}

	public String getAlipay() {
		return getString("alipay", "");
	}

	public void setAlipay(String alipay) {
		putString("alipay", alipay);
	}

	public String getQq() {
		return getString("qq", "");
	}

	public void setQq(String qq) {
		putString("qq", qq);
	}

	public String getMobile() {
		return getString("mobile", "");
	}

	public void setMobile(String mobile) {
		putString("mobile", mobile);
	}

	public String getWechat() {
		return getString("wechat", "");
	}

	public void setWechat(String wechat) {
		putString("wechat", wechat);
	}

	public String getDeviceId() {
		return getString("deviceid", "");
	}

	public void setDeviceId(String deviceId) {
		putString("deviceid", deviceId);
	}
}
