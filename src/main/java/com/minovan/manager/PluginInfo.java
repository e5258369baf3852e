/*
 * Describes the plugin being loaded. engineId and pluginName come from the config entry's name and
 * initJar fields, and the path stays null. PluginManager sets the size later from the download
 * description.
 */
package com.minovan.manager;

import com.minovan.util.PluginConfig;
import com.minovan.util.PluginConfig.PluginEntry;

public class PluginInfo {

	private String pluginPath;
	private String pluginName;
	private String engineId;
	private int size;
	public PluginInfo(String id) {
		PluginEntry config = PluginConfig.getInstance().getEntry(id);

		init(config.name, config.initJar, null);
	}
	
	private void init(String id, String name, String path) {
		engineId = id;
		pluginName = name;
		pluginPath = path;
	}
	
	String getPluginName() {
		return pluginName;
	}
	
	public String getEngineId()
	{
		return engineId;
	}
	
	public int getSize() {
		return size;
	}

	void setSize(int n) {
		size = n;
	}
}
