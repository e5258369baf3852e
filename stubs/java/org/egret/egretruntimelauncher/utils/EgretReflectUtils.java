// Stand-in for the Egret runtime launcher's EgretReflectUtils (not the real runtime): calls the engine's getOption(String) and the proxy's getParam(), getAppInfo() and callback(String) by reflection.
package org.egret.egretruntimelauncher.utils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class EgretReflectUtils {
	private static final String TAG = "EgretReflectUtils";

	public static Object getOption(Object engine, String key) {
		return call(engine, "getOption", key);
	}

	public static Object getAppInfo(Object proxy) {
		return call(proxy, "getAppInfo");
	}

	public static JSONObject getNestProxyParam(Object proxy) {
		Object param = call(proxy, "getParam");
		if (param == null || param instanceof JSONObject) {
			return (JSONObject) param;
		}
		try {
			return new JSONObject(param.toString());
		} catch (JSONException e) {
			LogUtil.d(TAG, "bad proxy param: " + param);
			return null;
		}
	}

	public static void invokeNestProxyCallback(Object proxy, JSONObject result) {
		call(proxy, "callback", result.toString());
	}

	private static Object call(Object target, String name, Object... args) {
		if (target == null) {
			return null;
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				try {
					return method.invoke(target, args);
				} catch (Exception e) {
					LogUtil.d(TAG, name + " failed: " + e);
					return null;
				}
			}
		}
		LogUtil.d(TAG, target.getClass().getName() + " has no " + name);
		return null;
	}
}
