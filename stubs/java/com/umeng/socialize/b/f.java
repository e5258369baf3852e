// Stand-in for the Umeng social SDK's obfuscated share service b.f (not the real SDK): keeps the share text and link; a share reports status 200 (success) at once, or the status a test puts in result.
package com.umeng.socialize.b;

import android.app.Activity;

import com.umeng.socialize.b.b.a_2;
import com.umeng.socialize.bean.h;
import com.umeng.socialize.bean.n;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class f {
	public static int result = 200;
	public final n entity;

	f(String descriptor) {
		entity = new n();
	}

	public void a(String content) {
		entity.content = content;
	}

	public void b(String targetUrl) {
		entity.targetUrl = targetUrl;
	}

	public void a(UMediaObject media) {
	}

	public void a(CircleShareContent circleContent) {
	}

	public void a(Activity activity, h platform, a_2.d listener) {
		if (listener != null) {
			listener.a();
			listener.a(platform, result, entity);
		}
	}
}
