// Stand-in for the Umeng social SDK's obfuscated share entity bean.n (not the real SDK): what a share service is set to share.
package com.umeng.socialize.bean;

public class n {
	public String content;
	public String targetUrl;
}
