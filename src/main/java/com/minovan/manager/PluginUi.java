/*
 * A ViewHost that applies plugin and loading views to an Activity. showView installs the plugin
 * view with the requested orientation and full-screen mode, then notifies the PluginListener.
 * showLoading and hideLoading swap in the LoadingListener, which must also be a View, and forward
 * progress to it. finish hands over to the PluginListener.
 */
package com.minovan.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.minovan.util.ViewHost;
import com.minovan.listener.LoadingListener;
import com.minovan.listener.PluginListener;

public class PluginUi implements ViewHost {

	private LoadingListener loadingView = null;
	private PluginProxy loader = null;
	private PluginListener listener = null;
	private Activity activity;

	private View view = null;
	
	public PluginUi(Activity activity,LoadingListener loadingView,PluginListener listener) 
	{
		this.activity = activity;
		this.loadingView = loadingView;
		this.listener = listener;
	}
	
	@Override
	public void showView(View surfaceView, int orientation, boolean fullScreen) {
		activity.setContentView(surfaceView);

		// Orientation is requested only when it differs, since a new request can trigger a
		// configuration change.
		if (activity.getRequestedOrientation() != orientation)
			activity.setRequestedOrientation(orientation);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean hideTitleBar = prefs.getBoolean("fullscreen", false);
		// The "fullscreen" preference and the argument decide together. Preference off with the
		// argument on sets the flag, preference on with the argument off clears it, and matching
		// values leave the window unchanged.
		if (!hideTitleBar && fullScreen) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (hideTitleBar && !fullScreen) {
            clearFullScreen();
		}
		listener.Plugin_Start();
	}

    public void  clearFullScreen(){
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
	
	@Override
	public void finish() {
		listener.Plugin_Finish();
	}

	@Override
	public void showLoading() {
		if (loadingView != null) {
			((View)loadingView).setVisibility(View.VISIBLE);
			// This replaces the activity's content, so the plugin view appears only after a later
			// showView.
			activity.setContentView((View)loadingView);
			loadingView.LoadingStart();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.LoadingFinish();
			((View)loadingView).setVisibility(View.GONE);
		}
	}
	@Override
	public void updateProgress(int position)
	{
		if (loadingView != null) {
			loadingView.LoadingProgress(position);
		}
	}
}
