// Stand-in for the Umeng social SDK's obfuscated share entity bean.n (not the real SDK): what a share service is set to share.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class n {
	public final String descriptor;
	public String content;
	public String targetUrl;
	public UMediaObject media;
	public CircleShareContent circleContent;

	public n(String descriptor) {
		this.descriptor = descriptor;
	}
}
