/*
 * Runs one plugin session and acts as the Handler that receives the loaded plugin. start debounces
 * repeated calls and asks a new PluginManager to load the named engine, passing this object as
 * callback and host. A message with what 100 carrying a Plugin then triggers startPlugin, which
 * starts it, applies queued options, resumes it and hands its view to the ViewHost on the main
 * thread. exit releases the plugin and finishes the host, and the static helpers check or delete
 * an engine's cache under the external-storage and data cache roots.
 */
package com.minovan.manager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.minovan.plugin.Plugin;
import com.minovan.plugin.PluginCallback;
import com.minovan.util.FileUtil;
import com.minovan.util.ViewHost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginProxy extends Handler implements
PluginCallback {
	private static String TAG = "PluginProxy";
	private static String dataCacheDir = "/data/data/cn.za.gb/files/game_cache/";
	/**
	 * Built once at class load from the external storage root, so it ends with a separator and
	 * names can be appended directly.
	 */
	private static final String sdCacheDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "game_cache/";;
	/**
	 * Created lazily by postToMain and shared by every instance.
	 */
	private static Handler mainHandler = null;

	private Context context;
	private ViewHost viewHost;
	private String engineName;
	
	/**
	 * Time of the last start call that was not rejected or the last rejected one; it starts at 0,
	 * so the first call always passes the one-second gap.
	 */
	private long lastClickTime;
	
	private View view;
	private PluginManager manager;
	private Plugin plugin;
	private boolean started;
	private boolean paused;
	/**
	 * Options set before the plugin arrives are kept here and applied in startPlugin; null until
	 * the first setOption.
	 */
	private HashMap<String, String> options;
	/**
	 * Stays -1 unless setScreenOrientation is called, and that value is passed to the host as is.
	 */
	private int orientation;
	private Boolean fullScreen;

	public PluginProxy(Context context, ViewHost viewHost) {
		this.context = null;
		this.viewHost = null;
		this.lastClickTime = 0;
		
		this.view = null;
		this.manager = null;
		this.plugin = null;
		this.started = false;
		this.paused = false;
		this.options = null;
		this.orientation = -1;
		this.fullScreen = true;

		this.context = context;
		this.viewHost = viewHost;
	}

	/**
	 * Returns true only for a directory holding at least one entry, checking the external-storage
	 * root before the data root; for name "x" and dir "y" the first path tried is sdCacheDir +
	 * "x/y".
	 */
	public static boolean cacheExists(String name, String dir) {
		Log.d(TAG, "PluginProxy.cacheExist name=" + name + "  dir=" + dir);

		File sdCacheFile = new File(sdCacheDir + name + File.separator + dir);
		if (sdCacheFile.exists() && sdCacheFile.isDirectory()) {
			// 路径是目录，判断是否为空
			File[] files = sdCacheFile.listFiles();
			// listFiles returns null on an I/O error, which is treated like an empty directory.
			if (files != null && files.length != 0) {
				Log.d(TAG, "PluginProxy.cacheExist cache in sdcard");
				return true;
			}
		}

		File dataCacheFile = new File(dataCacheDir + name + File.separator
				+ dir);
		if (dataCacheFile.exists() && dataCacheFile.isDirectory()) {
			// 路径是目录，判断是否为空
			File[] files = dataCacheFile.listFiles();
			if (files != null && files.length != 0) {
				Log.d(TAG, "PluginProxy.cacheExist cache in data");
				return true;
			}
		}

		Log.d(TAG, "PluginProxy.cacheExist return false");
		return false;
	}

	public static void deleteCache(String name, String dir) {
		Log.d(TAG, "PluginProxy.deleteCache engine name=" + name + "  dir=" + dir);
		// Both roots are cleared; a path that does not exist is simply skipped by deleteRecursive.
		FileUtil.deleteRecursive(sdCacheDir + name + File.separator + dir);
		FileUtil.deleteRecursive(dataCacheDir + name + File.separator + dir);
	}

	public void start(String engineName) {
		long clickTime = System.currentTimeMillis();
		long GAP_TIME = 1000;
		// Calls at 0, 800 and 1500 ms after an accepted one: the 800 ms call is rejected and
		// becomes the new reference, so the 1500 ms call, 700 ms later, is rejected too.
		if (clickTime - lastClickTime <= GAP_TIME) {
			Log.d(TAG, "PluginProxy.start: double click button");
			lastClickTime = clickTime;
			return;
		}
		lastClickTime = clickTime;
		this.engineName = engineName;
		
		// Each accepted call makes a new manager; the loaded plugin is expected back through this
		// Handler.
		manager = new PluginManager(context, this, viewHost);
		manager.loadPlugin(engineName);
		started = true;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Only this code is handled, and its obj must be a Plugin or the cast throws; other codes
		// are ignored.
		case 100:
			plugin = (Plugin) msg.obj;
			startPlugin();			
			break;
		}
	}

	public void exit() {
		Log.d(TAG, "PluginProxy.exit");
		onStop();
	}

	/**
	 * Hides loading, releases the plugin and finishes the host in that order; the catch means a
	 * failure in one step skips the steps after it but not the final reset.
	 */
	private void onStop() {
		Log.d(TAG, "PluginProxy.onStop");
		try {
			started = false;
			view = null;

			if (manager != null) {
				manager.hideLoadingOnMain();
				manager = null;
			}

			if (plugin != null) {
				plugin.release();
			}

			finishOnMain();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the plugin is dropped even if release or hideLoadingOnMain throws.
		plugin = null;
	}

	private void finishOnMain() {
		// Finishing the host touches the UI, so it runs directly only on the main looper and is
		// posted otherwise.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishView();
		} else {
			postToMain(new Runnable() {
				@Override
				public void run() {
					finishView();
				}
			});
		}
	}

	private void finishView() {
		viewHost.finish();
	}

	private void postToMain(Runnable runnable) {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(runnable);		    			
	}

	public void onPause() {
		Log.d(TAG, "PluginProxy.onPause");
		if (plugin != null) {
			plugin.pause();
			// paused is only set when a plugin exists, so onResume resumes only a plugin this
			// proxy paused itself.
			paused = true;
		}
	}

	public void onResume() {
		Log.d(TAG, "PluginProxy.onResume");
		if (plugin != null && paused ) {
			plugin.resume();
			paused = false;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if(plugin != null) {
			plugin.onConfigurationChanged(newConfig);
		}
	}

	/////////////////////////////////////////////////////
	public void setOption(String key, String value) {
		Log.d(TAG, "PluginProxy.setOption key=" + key + "  value=" + value);
		if(options == null) {
			options = new HashMap<String, String>();
		}
		options.put(key, value);
	}
	
	public void setFullScreen(boolean fullscreen) {
		fullScreen = fullscreen;
	}

	/**
	 * state must be non-null; any value other than "portrait" leaves landscape.
	 */
	public void setScreenOrientation(String state) {
		Log.d(TAG, "PluginProxy.setScreenOrientation");
		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if(state.equals("portrait")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if(state.equals("landscape")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}
	
	/////////////////////////////////////////////////////

	public void postMessage(int what, Object obj) {
		// Delivered on the looper this Handler was created on, where handleMessage picks it up.
		Message msg = obtainMessage(what);
		msg.obj = obj;
		sendMessage(msg);
	}

	private void startPlugin() {
		try {
			// The plugin is started before options are applied, and the options are cleared so a
			// later start does not apply them again.
			plugin.start(this);
			if(options != null) {
				for(Map.Entry<String, String> opt : options.entrySet()) {
					plugin.setOption(opt.getKey(), opt.getValue());
				}
				options.clear();
			}
			
			// Resumed before getView, so the view is taken from a running plugin; any exception
			// here is printed and the view is not shown.
			plugin.resume();
			view = plugin.getView();
			showViewOnMain();

			manager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showViewOnMain() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showView();
		} else {
			postToMain(new Runnable() {
				@Override
				public void run() {
					showView();
				}
			});
		}
	}

	private void showView() {
		viewHost.showView(view, orientation, fullScreen);		
	}
	
}
