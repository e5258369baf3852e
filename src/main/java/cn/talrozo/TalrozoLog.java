/*
 * Gates verbose logging: messages reach Log.v only after enableLogging(true), and logging starts
 * off.
 */
package cn.talrozo;

import android.util.Log;

public class TalrozoLog {

    private static boolean enable = false;

    public static void enableLogging(boolean isEnable) {
        enable = isEnable;
    }

    public static void v(String tag, String msg) {
        if (enable) {
            Log.v(tag, msg);
        }
    }
}
