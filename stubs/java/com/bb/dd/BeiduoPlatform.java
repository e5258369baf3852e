// Stand-in for the Beiduo offer-wall SDK (not the real SDK): showOfferWall records the user id the wall was opened for; nothing is started.
package com.bb.dd;

import android.content.Context;

public class BeiduoPlatform {
	public static String userId;
	public static String shownUserId;

	public static void setAppId(Context context, String appId, String appSecret) {
	}

	public static void setUserId(String userId) {
		BeiduoPlatform.userId = userId;
	}

	public static void showOfferWall(Context context) {
		shownUserId = userId;
	}
}
