// Stand-in for the WeChat SDK's IWXAPI (not the real SDK): app registration and intent handling.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The WeChat SDK's IWXAPI also has sendReq and isWXAppInstalled; this interface has only two
 * methods.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
