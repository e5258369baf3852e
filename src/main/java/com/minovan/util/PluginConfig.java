/*
 * Lazily created singleton that reads the JSON resource DownloadConfig.js beside this class and
 * turns each top-level key into a PluginEntry. The entry map is static, so every caller sees the
 * same entries, and getEntry returns null until loadConfig has added the name.
 */
package com.minovan.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfig {
	private static PluginConfig instance = null;

	/**
	 * Static and never cleared, so the first entry loaded for a name stays for the life of the
	 * process.
	 */
	private static Map<String, PluginEntry> entries = new HashMap<String, PluginEntry> (); ;

	public static PluginConfig getInstance() {
		if (instance == null)
			instance = new PluginConfig();
		return instance;
	}

	public void loadConfig(Context context, String sdpath) {
		try {
	        InputStream is = getClass().getResourceAsStream("DownloadConfig.js");
			// The buffer is sized by available() and filled with readFully, then decoded as UTF-8.
			int length = is.available();
			byte[] buffer = new byte[length];
			new DataInputStream(is).readFully(buffer);
			is.close();
			String json = EncodingUtils.getString(buffer, "UTF-8");
			
			try {
				JSONObject jsonObj = new  JSONObject(json);
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()){
					String name = it.next();
					jsonObj.getString(name);
					JSONObject config = jsonObj.getJSONObject(name);
					// Names already present are skipped, so calling loadConfig again never
					// overwrites an entry.
					if (entries.get(name) == null) {
						PluginEntry entry = new PluginEntry();
						entry.name = name;
						entry.versionUrl = config.getString("versionUrl");
						entry.initJar = config.getString("initjar");
						entry.reflectClass = config.getString("reflectClass");
						entry.loadingInfo = config.getString("loadingInfo");
						// A value such as "a.jar;b.so" becomes two file names.
						entry.fileList = config.getString("fileList").split(";");
						entries.put(name, entry);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public PluginEntry getEntry(String name) {
		return entries.get(name);
	}


	public static class PluginEntry {
		public String name;
		public String versionUrl;
		public String initJar;
		public String reflectClass;
		public String loadingInfo;
		public String[] fileList;
	}
}
