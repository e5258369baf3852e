/*
 * PluginUi calls these when a plugin view is shown and on finish.
 */
package com.minovan.listener;

public interface PluginListener {
	void Plugin_Start();
	void Plugin_Finish();
}
