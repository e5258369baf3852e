// Stand-in for the Umeng analytics SDK's obfuscated agent class c (not the real SDK): settings that collect and send nothing.
package com.umeng.a;

import android.content.Context;

public class c {

	public static void a(long sessionContinueMillis) {
	}

	public static void c(Context context) {
	}

	public static void a(boolean debug) {
	}
}
