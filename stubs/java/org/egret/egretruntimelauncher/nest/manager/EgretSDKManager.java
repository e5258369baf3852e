// Stand-in for the Egret runtime launcher's EgretSDKManager (not the real runtime): init has nothing to set up; launch starts no game, as there is no Egret runtime.
package org.egret.egretruntimelauncher.nest.manager;

import android.app.Activity;
import android.util.Log;

public class EgretSDKManager {
	private static EgretSDKManager instance;

	public static synchronized EgretSDKManager getInstance() {
		if (instance == null) {
			instance = new EgretSDKManager();
		}
		return instance;
	}

	public static void launch(Activity activity, String gameId, String spid) {
		getInstance().init(activity, gameId, spid);
		Log.w("EgretSDKManager", "no Egret runtime, game " + gameId + " not started");
	}

	public void init(Activity activity, String gameId, String spid) {
	}
}
