// Stand-in for the Egret runtime launcher's LogUtil (not the real runtime): debug lines to logcat.
package org.egret.egretruntimelauncher.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
