// Stand-in for the Umeng social SDK's obfuscated log class g.h (not the real SDK): debug lines to logcat.
package com.umeng.socialize.g;

import android.util.Log;

public class h {

	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}
}
