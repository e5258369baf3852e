/*
 * A process-wide entry point to the plugin machinery. init loads the download config and wires a
 * PluginUi and a PluginProxy for the given Activity. Every other method forwards to that
 * PluginProxy, and before init each one silently does nothing.
 */
package com.minovan.manager;

import android.app.Activity;
import android.content.res.Configuration;

import com.minovan.util.PluginConfig;
import com.minovan.listener.LoadingListener;
import com.minovan.listener.PluginListener;

public class PluginFacade {

	private static PluginFacade instance;
	PluginProxy loader = null;
	PluginUi ui;
	
	/**
	 * The instance is created on the first call and then kept in a static field.
	 */
	public static PluginFacade getInstance() {
		if(instance == null) {
			instance = new PluginFacade();
		}
		return instance;
	}
	
	/**
	 * Each call builds a fresh PluginUi and PluginProxy, replacing any earlier pair. The config is
	 * read through the application context, and the result is always true.
	 */
	public boolean init(Activity context,LoadingListener loadingView,PluginListener listener){
		PluginConfig.getInstance().loadConfig(context.getApplicationContext(),"js/DownloadConfig.js");
	    
		ui = new PluginUi(context, loadingView, listener);
		loader = new PluginProxy(context,ui);
		return true;
	}
	public void setFullScreen(boolean bFullScreen)
	{
		if(loader != null) {
			loader.setFullScreen(bFullScreen);
		}
	}
	public void setOrientation(String orientation) {
		if(loader != null) {
			loader.setScreenOrientation(orientation);
		}
	}
	public void setOption(String key,String value) {
		if(loader != null) {
			loader.setOption(key,value);
		}
	}
	public void startPlugin(String pluginName) {
		if(loader != null) {
			loader.start(pluginName);
		}
	}
	public void pause() {
		if(loader != null)
		{
			loader.onPause();
		}
	}
	public void resume() {
		if(loader != null)
		{
			loader.onResume();
		}
	}
	public void destroy() {
		if(loader != null)
		{
			loader.exit();
		}
	}
	public void onConfigurationChanged(Configuration newConfig) {
		if(loader != null)
		{
			loader.onConfigurationChanged(newConfig);
		}
	}
}
