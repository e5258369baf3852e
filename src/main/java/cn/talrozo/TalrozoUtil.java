/*
 * Reads appid and uid from the preference singleton on every call, so each call sees the latest
 * saved value.
 */
package cn.talrozo;

import android.content.Context;

public class TalrozoUtil {

    public static String getAppid(Context context) {
        return TalrozoSharedPreferenceUtil.getInstance(context).getString("appid");
    }

    /** 服务器在 initApp 时分配的 uid，未注册时返回 "" */
    public static String getUid(Context context) {
        return TalrozoSharedPreferenceUtil.getInstance(context).getString("uid");
    }
}
