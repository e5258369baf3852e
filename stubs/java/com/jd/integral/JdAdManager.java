// Stand-in for the JD integral offer-wall SDK (not the real SDK): showAdOffers records the user id the wall was opened for; nothing is started.
package com.jd.integral;

import android.content.Context;

public class JdAdManager {
	public static String userId;
	public static String shownUserId;

	public static void setAPPID(Context context, String appId) {
	}

	public static void setUserID(Context context, String userId) {
		JdAdManager.userId = userId;
	}

	public static void showAdOffers(Context context) {
		shownUserId = userId;
	}
}
