/*
 * Drives the loading of one plugin. loadPlugin builds a DownloadProxy and calls prepare, which
 * either completes at once or calls onStart. onStart shows the loading view and, after a 500 ms
 * pause on a new thread, runs the download, whose progress and result return through the
 * DownloadListener methods. On success the jar is loaded through a cached DexClassLoader, and the
 * configured class is instantiated and posted to PluginProxy.
 */
package com.minovan.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dalvik.system.DexClassLoader;

import com.minovan.download.DownloadListener;
import com.minovan.download.DownloadProxy;
import com.minovan.util.FileUtil;
import com.minovan.util.PluginConfig;
import com.minovan.util.PluginConfig.PluginEntry;
import com.minovan.util.ViewHost;
import com.minovan.plugin.Plugin;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PluginManager implements DownloadListener{

	private Context context = null;
	private String baseDir;
	private String engineDir;
	private PluginProxy proxy = null;
	private PluginInfo pluginInfo = null;
	/**
	 * This is set before the show is posted, so repeated onStart calls never schedule a second
	 * show.
	 */
	private boolean loadingShown = false;
	private Handler handler = null;
	private boolean failed = false;
	private int progress = 0;
	private boolean loading = false;
	private LoadingDialog dialog = null;

	private DownloadProxy downloader = null;
	/**
	 * The map is static and keyed by jar path, so loaders are shared across instances.
	 */
	private static Map<String,DexClassLoader> loaderCache = new HashMap<String, DexClassLoader>();
	private ViewHost listener;
    public PluginManager(Context context, PluginProxy proxy ,ViewHost listener)
    {
        this.context = context;
        this.proxy = proxy;
        this.listener = listener;
    }

	/*
	 * Returns the cached class loader for the plugin file, creating one if needed.
	 * @param pluginName plugin file path
	 * @return dexClassLoader
	 */
	private DexClassLoader createLoader(Context context, String pluginName) {
		
		// Optimized output goes to the current engine's plugin directory, so pluginInfo must
		// already be set.
		DexClassLoader dexLoader = loaderCache.get(pluginName);
		if(dexLoader == null){
            Log.d("PluginManager","getDexClassLoader---pluginName:"+pluginName);
            dexLoader = new DexClassLoader(pluginName,
                    FileUtil.getPluginPath(this.context, pluginInfo.getEngineId()), null, this.getClass().getClassLoader());
            if(dexLoader != null){
                loaderCache.put(pluginName, dexLoader);
            }
        }
		return dexLoader;
	}

	/**
	 * The Handler is bound to the main looper, so posted tasks run on the main thread.
	 */
	private void postToMain(Runnable task) {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.post(task);
	}

	private void applySize(PluginInfo info, int size) {
		Log.d("PluginManager", "PluginManager.setGamePluginSize total size："
				+ size);
		info.setSize(size);
	}

	private void showLoadingAndUpdateOnMain() {
		loadingShown = true;
		if (Looper.myLooper() == Looper.getMainLooper())
			showLoadingAndUpdate();
		else
			postToMain(new Runnable() {
				@Override
				public void run() {
					showLoadingAndUpdate();
				}
			});
	}
	
	public void showLoadingAndUpdate()
	{
			listener.showLoading();
            // The download runs on this new thread, so its callbacks arrive there too.
            Runnable task = new Runnable()
            {
                @Override
                public void run() {
                    try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    onDelayFinished();
                }
            };

            Thread thread = new Thread(task);
            thread.start();
	}

    public void onDelayFinished()
    {
        downloader.update(this);
    }

	public void hideLoadingOnMain() {
		// This does nothing when no loading view was shown, for example when prepare completed at
		// once.
		if (listener != null && loadingShown)
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				hideLoading();
			}
			else
			{
				postToMain(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
			}
		}
	}
	
	private void hideLoading()
	{
		loadingShown = false;
		listener.hideLoading();
	}

	public Plugin instantiatePlugin(String fileName) {
		Plugin plugin = null;
		try {
			
			PluginEntry config = PluginConfig.getInstance().getEntry(pluginInfo.getEngineId());
            DexClassLoader loader = createLoader(context, fileName);
            Log.d("PluginManager",
					"PluginManager.installPlugin plugin:" + fileName
							+ " reflect class = " + config.reflectClass);
            // reflectClass must name a Plugin with a public Context constructor; any failure is
            // logged and returns null.
            Class<?> pluginClass = loader.loadClass(config.reflectClass);
            Object[] construct = new Object[1];
            construct[0] = context;
            Log.e("","====aler "+ context);
            Constructor<?> pluginConstructor = pluginClass.getConstructor(Context.class);
            plugin = (Plugin) pluginConstructor.newInstance(context);
		} catch (Exception e) {
			Log.d("PluginManager", "Exception:" + e.getMessage());
			e.printStackTrace();
			plugin = null;
		}
		return plugin;
	}

    @Override
    public void onStart() {
        if (!loadingShown)
        {
            showLoadingAndUpdateOnMain();
        }
    }

    @Override
    public void onProgress(int position) {
        progress += position;
        // Chunks are summed. With a size of 2,000,000, 489 chunks of 4096 bytes make 2,002,944
        // bytes, about 100.1 percent, which is clamped to 100. A size of 0 gives infinity, which
        // is also clamped.
        float percent = progress * 100.0f / pluginInfo.getSize();
        if (percent > 100)
            percent = 100;
        if (listener != null)
        {
            listener.updateProgress((int)percent);
        }
    }

    @Override
    public void onComplete() {
        onPrepareFinished(0, 0);
    }

    @Override
    public void onError() {
        onPrepareFinished(0, 1);
    }

	/**
	 * status is unused. On success the jar path is baseDir plus PluginInfo's jar name, and
	 * PluginProxy gets 100 with the plugin, or 102 with null, after which the failed loader is
	 * evicted.
	 */
	public void onPrepareFinished(int status, int errorCode) {
        Log.d("PluginManager",
                "PluginManager.onPrepareFinished status=" + status
                        + "errorCode=" + errorCode);
        // Cleared first so a later loadPlugin can run whatever the outcome.
        loading = false;
        if (errorCode != 0) {
            failed = true;
            hideLoadingOnMain();
        } else {
            setBaseDir(FileUtil.getPluginPath(context,
                    pluginInfo.getEngineId()));
            String fileName = baseDir + pluginInfo.getPluginName();
            Plugin plugin = instantiatePlugin(fileName);
            if (plugin == null) {
                Log.d("PluginManager", "installPlugin failed");
                loaderCache.remove(fileName);
                proxy.postMessage(102, null);
                hideLoadingOnMain();
            } else {
                proxy.postMessage(100, plugin);
                hideLoadingOnMain();
            }
        }
    }

	public void setBaseDir(String dir) {
		baseDir = engineDir = dir;
	}

	public void loadPlugin(String engineId) {
		Log.d("PluginManager", "PluginManager.LoadPlugin engine name："
				+ engineId);
		// Calls made while a load is running are ignored. Constructing DownloadProxy makes its
		// network request on the calling thread.
		if (!loading) {
            progress = 0;
			pluginInfo = new PluginInfo(engineId);
            downloader = new DownloadProxy(context, engineId);
			int downloadSize = downloader.getSize();
			applySize(pluginInfo, downloadSize);
			loading = true;
            // When no update is needed, onComplete runs synchronously, so the plugin is
            // instantiated before this returns.
            downloader.prepare(this);
		}
	}
}
