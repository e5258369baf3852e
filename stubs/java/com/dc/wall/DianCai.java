// Stand-in for the DianCai offer-wall SDK (not the real SDK): showOfferWall records the user id the wall was opened for; nothing is started.
package com.dc.wall;

import android.content.Context;

public class DianCai {
	public static String userId;
	public static String shownUserId;

	public static void initApp(Context context, String appId, String appKey) {
	}

	public static void setUserId(String userId) {
		DianCai.userId = userId;
	}

	public static void showOfferWall() {
		shownUserId = userId;
	}
}
