/*
 * Thin wrappers over android.util.Log that share one tag and write only while debugEnabled is
 * true; the flag is public and mutable, so clearing it silences every level at once.
 */
package com.elnera.util;

import android.util.Log;

public class LogUtil {
    public static boolean debugEnabled = true;
    public static void logDebug(String text) {
        if (debugEnabled) {
            Log.d("LeZhuan", text);
        }
    }

    public static void logError(String text) {
        if (debugEnabled) {
            Log.e("LeZhuan", text);
        }
    }
    public static void logInfo(String text) {
        if (debugEnabled) {
            Log.i("LeZhuan", text);
        }
    }
    public static void logThrowable(String text, Throwable t) {
        if (debugEnabled) {
            Log.e("LeZhuan", text, t);
        }
    }
}
