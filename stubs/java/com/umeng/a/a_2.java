// Stand-in for the Umeng analytics SDK's obfuscated config class a (not the real SDK): keeps the channel name.
package com.umeng.a;

public class a_2 {
	public static String channel;

	public static void a(String channel) {
		a_2.channel = channel;
	}
}
