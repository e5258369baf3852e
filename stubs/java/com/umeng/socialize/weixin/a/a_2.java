// Stand-in for the Umeng social SDK's obfuscated WeChat handler weixin.a.a (not the real SDK): takes the title, link and Moments flag; with no WeChat there is nothing to set up.
package com.umeng.socialize.weixin.a;

import android.content.Context;

public class a_2 {
	public a_2(Context context, String appId, String appSecret) {
	}

	public void a(String title) {
	}

	public void c(String targetUrl) {
	}

	public void b(boolean toCircle) {
	}

	public void h() {
	}
}
