// Stand-in for the zqgamessh offer-wall SDK's DevInit (not the real SDK): showOffers records the user id the wall was opened for; nothing is started.
package com.zqgamessh;

import android.app.Activity;
import android.content.Context;

public class DevInit {
	public static String userId;
	public static String shownUserId;

	public static void setCurrentUserID(Context context, String userId) {
		DevInit.userId = userId;
	}

	public static void initGoogleContext(Activity activity, String appId) {
	}

	public static void showOffers(Context context) {
		shownUserId = userId;
	}
}
