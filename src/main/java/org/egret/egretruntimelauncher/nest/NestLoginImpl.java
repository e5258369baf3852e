/*
 * Answers login queries from an Egret game engine for a user the launcher has already signed in.
 * The constructor reads the game id and spid options from the engine and initialises the shared
 * SDK manager with them. Each later query builds a JSON reply and hands it back through the proxy
 * object the engine passed in. The user fields are read from the static GameRunActivity.userInfo
 * at the moment of each call.
 */
package org.egret.egretruntimelauncher.nest;

import android.app.Activity;

import com.izmza.gamerun.GameRunActivity;

import org.egret.egretruntimelauncher.nest.manager.EgretSDKManager;
import org.egret.egretruntimelauncher.utils.EgretReflectUtils;
import org.egret.egretruntimelauncher.utils.LogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NestLoginImpl {

    private static final String TAG = "NestLoginImpl";

    /**
     * Sent as appKey in every checkLogin and login reply.
     */
    private final String appKey = "YOUR_APP_KEY";
    private Activity mActivity;
    private Object gameEngine;

    public NestLoginImpl(Activity activity, Object gameEngine) {
        this.mActivity = activity;
        this.gameEngine = gameEngine;
        String gameId = (String) EgretReflectUtils.getOption(gameEngine, "egret.runtime.gameId");
        String spid = (String) EgretReflectUtils.getOption(gameEngine, "egret.runtime.spid");
        EgretSDKManager.getInstance().init(activity, gameId, spid);
    }

    /**
     * Replies with status "0" and an empty loginType array, so no login types are offered to the
     * game.
     */
    public void isSupport(Object proxy) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("status", "0");
            jsonObject.put("loginType", jsonArray);
            EgretReflectUtils.invokeNestProxyCallback(proxy, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same reply as login, without the logging. Result "0" and spLogin "1" mark the
     * user as signed in by the launcher, while userImg and userSex go out empty. If building the
     * reply throws, the exception is printed and the proxy gets no callback.
     */
    public void checkLogin(Object proxy) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "0");
            jsonObject.put("spLogin", "1");
            jsonObject.put("userId", GameRunActivity.userInfo.getUid());
            jsonObject.put("userName", GameRunActivity.userInfo.getNickName());
            jsonObject.put("userImg", "");
            jsonObject.put("userSex", "");
            jsonObject.put("appKey", appKey);
            EgretReflectUtils.invokeNestProxyCallback(proxy, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void login(Object proxy) {
        // Reports the already logged-in user of the launcher back to the game
        LogUtil.d(TAG, "launcher login");

        // Only logs the app info the proxy carries; it plays no part in the reply.
        LogUtil.d(TAG, "launcher appInfo:" + EgretReflectUtils.getAppInfo(proxy));

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "0");
            jsonObject.put("spLogin", "1");
            jsonObject.put("userId", GameRunActivity.userInfo.getUid());
            jsonObject.put("userName", GameRunActivity.userInfo.getNickName());
            jsonObject.put("userImg", "");
            jsonObject.put("userSex", "");
            jsonObject.put("appKey", appKey);
            EgretReflectUtils.invokeNestProxyCallback(proxy, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
