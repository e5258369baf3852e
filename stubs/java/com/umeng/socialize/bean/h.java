// Stand-in for the Umeng social SDK's obfuscated share-platform enum bean.h (not the real SDK).
package com.umeng.socialize.bean;

public enum h {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
