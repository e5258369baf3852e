// Stand-in for the WeChat SDK's BaseReq (not the real SDK): a request from WeChat; carries nothing the app reads.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
