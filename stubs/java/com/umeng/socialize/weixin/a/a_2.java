// Stand-in for the Umeng social SDK's obfuscated WeChat handler weixin.a.a (not the real SDK): keeps the title, link and Moments flag; h() marks it added.
package com.umeng.socialize.weixin.a;

import android.content.Context;

public class a_2 {
	public final String appId;
	public String title;
	public String targetUrl;
	public boolean toCircle;
	public boolean added;

	public a_2(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	public void a(String title) {
		this.title = title;
	}

	public void c(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void b(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void h() {
		added = true;
	}
}
