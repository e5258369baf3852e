// Stand-in for the ASO SDK (not the real SDK): keeps the user id and share listener; init reports success unless a test sets failMessage.
package cn.aso.manage;

import android.content.Context;

public class ASO {
	private static ASO instance;
	public static String failMessage;
	public Context context;
	public String userId;
	public ASOShareListener shareListener;

	public static synchronized ASO getInstance() {
		if (instance == null) {
			instance = new ASO();
		}
		return instance;
	}

	public void createApplication(Context context) {
		this.context = context;
	}

	public void terminateApplication(Context context) {
		this.context = null;
	}

	public void init(String appId, String appSecret, String channel, ASOLoadListener listener) {
		listener.onStart();
		listener.onLoading();
		if (failMessage == null) {
			listener.onSuccess();
		} else {
			listener.onFail(failMessage);
		}
	}

	public void setShareListener(ASOShareListener listener) {
		this.shareListener = listener;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
