/*
 * Reads one key from a JSONObject, logging and returning a fallback instead of throwing when the
 * key is missing or of the wrong type. The string reader returns its initial value, the int reader
 * 0, and the long reader null, which throws if a caller unboxes it.
 */
package com.elnera.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static String getJsonString(JSONObject jsonObject, String key){
		String value = "";
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static int getJsonInt(JSONObject jsonObject, String key){
		int value = 0;
		try {
			value = jsonObject.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static Long getJsonLong(JSONObject jsonObject, String key){
		Long value = null;
		try {
			value = jsonObject.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
}
