// Stand-in for the zy.phone offer-wall SDK's SDKInit (not the real SDK): initAdList records the user id the wall was opened for; nothing is started.
package com.zy.phone;

import android.content.Context;

public class SDKInit {
	public static String userId;
	public static String shownUserId;

	public static void initAd(Context context, String appId, String userId) {
		SDKInit.userId = userId;
	}

	public static void initAdList(Context context) {
		shownUserId = userId;
	}
}
