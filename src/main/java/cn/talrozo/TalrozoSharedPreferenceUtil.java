/*
 * Wraps one private preference file as a lazily created singleton; the request and util classes
 * read appid, uid and client_uid through it.
 */
package cn.talrozo;

import android.content.Context;
import android.content.SharedPreferences;

public class TalrozoSharedPreferenceUtil {

    private static TalrozoSharedPreferenceUtil instance = null;

    private SharedPreferences prefs;

    private TalrozoSharedPreferenceUtil(Context context) {
        // Only the preferences object opened from the application context is kept, so no Activity
        // is held.
        prefs = context.getApplicationContext().getSharedPreferences("talrozo",
                Context.MODE_PRIVATE);
    }

    public static synchronized TalrozoSharedPreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TalrozoSharedPreferenceUtil(context);
        }
        return instance;
    }

    public void putString(String key, String val) {
        prefs.edit().putString(key, val).commit();
    }

    /** 没有值时返回 "" */
    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
