// Stand-in for the Mopan offer-wall SDK (not the real SDK): showAppWall records the user id the wall was opened for; nothing is started.
package com.mopan.sdk;

import android.content.Context;

public class MopanWallManager {
	private static MopanWallManager instance;
	public String userId;
	public String shownUserId;

	public static synchronized MopanWallManager getInstance(Context context) {
		if (instance == null) {
			instance = new MopanWallManager();
		}
		return instance;
	}

	public void startMopanWall(String appId, String appSecret) {
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showAppWall() {
		shownUserId = userId;
	}
}
