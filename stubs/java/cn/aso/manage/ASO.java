// Stand-in for the ASO SDK (not the real SDK): init reports success; the rest has nothing to keep.
package cn.aso.manage;

import android.content.Context;

public class ASO {
	private static ASO instance;

	public static synchronized ASO getInstance() {
		if (instance == null) {
			instance = new ASO();
		}
		return instance;
	}

	public void createApplication(Context context) {
	}

	public void terminateApplication(Context context) {
	}

	public void init(String appId, String appSecret, String channel, ASOLoadListener listener) {
		listener.onStart();
		listener.onLoading();
		listener.onSuccess();
	}

	public void setShareListener(ASOShareListener listener) {
	}

	public void setUserId(String userId) {
	}
}
