// Stand-in for the Datouniao offer-wall SDK's AppConnect (not the real SDK): ShowAdsOffers records the user id the wall was opened for, close() closes it; nothing is started.
package com.datouniao.AdPublisher;

import android.content.Context;

public class AppConnect {
	public final String userId;
	public String shownUserId;

	private AppConnect(String userId) {
		this.userId = userId;
	}

	public static AppConnect getInstance(Context context, String appId, String appSecret, String userId, Object listener) {
		return new AppConnect(userId);
	}

	public void ShowAdsOffers() {
		shownUserId = userId;
	}

	public void close() {
		shownUserId = null;
	}
}
