// Stand-in for the yql offer-wall SDK's obfuscated entry class b (not the real SDK): a(Context, int) records the user id the wall was opened for; nothing is started.
package com.yql.dr.sdk;

import android.content.Context;

public class b {
	public static String userId;
	public static String shownUserId;

	public static void a(Context context, boolean test, String userId) {
		b.userId = userId;
	}

	public static void a(Context context, int type) {
		shownUserId = userId;
	}
}
