/*
 * Holds one static boolean-result callback shared process-wide; it starts null.
 */
package com.minovan.util;

public class CallbackHolder {
	public static interface Callback {
		void onResult(boolean result);
	}

	public static Callback callback = null;
}
