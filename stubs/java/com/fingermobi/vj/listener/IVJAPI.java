// Stand-in for the fingermobi VJ SDK's IVJAPI (not the real SDK): records the user id and reports the app key accepted; a test may set status to report another value.
package com.fingermobi.vj.listener;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class IVJAPI {
	public static int status = 1;
	public static String userId;

	public static void init(Context context, IWXAPI api, String appKey, String userId, IVJAppidStatus listener) {
		IVJAPI.userId = userId;
		listener.appidStatus(status);
	}
}
