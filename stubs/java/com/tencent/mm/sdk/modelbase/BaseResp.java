// Stand-in for the WeChat SDK's BaseResp (not the real SDK): a response with its error code.
package com.tencent.mm.sdk.modelbase;

/**
 * This class has only errCode; the WeChat SDK's BaseResp also has errStr and transaction.
 */
public class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
