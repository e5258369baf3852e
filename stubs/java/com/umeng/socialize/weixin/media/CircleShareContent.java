// Stand-in for the Umeng social SDK's CircleShareContent (not the real SDK): the text of a WeChat Moments share; its title, media and link are taken and not kept.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class CircleShareContent {
	public String text;

	public void c(String text) {
		this.text = text;
	}

	public void a(String title) {
	}

	public void a(UMediaObject media) {
	}

	public void b(String targetUrl) {
	}
}
