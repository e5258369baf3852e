// Stand-in for the JY offer-wall SDK (not the real SDK): showOfferWall records the user id the wall was opened for; nothing is started.
package com.jy.func;

import android.content.Context;

public class JYOfferWall {
	private static JYOfferWall instance;
	public String userId;
	public String shownUserId;

	public static synchronized JYOfferWall getInstance(Context context) {
		if (instance == null) {
			instance = new JYOfferWall();
		}
		return instance;
	}

	public void init(Context context, String appId, String appKey, String channel, String userId) {
		this.userId = userId;
	}

	public void setTitle(String title) {
	}

	public void showOfferWall(Context context) {
		shownUserId = userId;
	}
}
