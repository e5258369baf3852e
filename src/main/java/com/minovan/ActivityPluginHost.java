/*
 * Adapts an Activity to PluginListener: a plugin start does nothing, and a plugin finish closes
 * that activity.
 */
package com.minovan;

import android.app.Activity;

import com.minovan.listener.PluginListener;

public class ActivityPluginHost implements PluginListener {
	private Activity activity;
	public ActivityPluginHost(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void Plugin_Start() {
	}

	@Override
	public void Plugin_Finish() {
		if (activity != null) {
			activity.finish();
			// Dropping the reference turns any later call into a no-op.
			activity = null;
		}
	}

}
