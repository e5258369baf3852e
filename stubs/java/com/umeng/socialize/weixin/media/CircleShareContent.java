// Stand-in for the Umeng social SDK's CircleShareContent (not the real SDK): text, title, media and link for a WeChat Moments share.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class CircleShareContent {
	public String text;
	public String title;
	public UMediaObject media;
	public String targetUrl;

	public void c(String text) {
		this.text = text;
	}

	public void a(String title) {
		this.title = title;
	}

	public void a(UMediaObject media) {
		this.media = media;
	}

	public void b(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
