/*
 * The contract for a dynamically loaded engine. PluginManager builds an implementation by
 * reflection through its public Context constructor, and start receives a PluginCallback. The
 * remaining methods cover lifecycle events and option setting.
 */
package com.minovan.plugin;

import android.content.res.Configuration;
import android.view.View;

public interface  Plugin {
	/*
	 * return the {@code View} , which engine draws
	 * @return the View
	 */
	View getView();
	
	/*
	 * init action to do for plugin
	 * */
	void start(PluginCallback callback);
	/*
	 * release all resouces
	 */
	void release();
	/*
	 * LifeCycle : onPause
	 */
	void pause();
	/*
	 * LifeCycle : onResume
	 */
	void resume();
	/*
	 * LifeCycle : ondestroy
	 */
	void destroy();
	/*
	 * LifeCycle : onConfigurationChanged
	 * @param new config
	 */
	void onConfigurationChanged(Configuration newConfig);
	
	/*
	 * Set Plugin option
	 * @param option name
	 * @param option value
	 */
	void setOption(String key,String value);
}
