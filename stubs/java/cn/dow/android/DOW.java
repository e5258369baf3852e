// Stand-in for the DOW offer-wall SDK (not the real SDK): show records the user id the wall was opened for; nothing is started.
package cn.dow.android;

import android.content.Context;

public class DOW {
	private static DOW instance;
	public String userId;
	public String shownUserId;

	public static synchronized DOW getInstance(Context context) {
		if (instance == null) {
			instance = new DOW();
		}
		return instance;
	}

	public void init(String appId) {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void show(Context context) {
		shownUserId = userId;
	}
}
