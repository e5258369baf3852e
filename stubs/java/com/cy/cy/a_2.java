// Stand-in for the cy offer-wall SDK's obfuscated init class a (not the real SDK): setting it up needs nothing here.
package com.cy.cy;

import android.content.Context;

public class a_2 {
	private static a_2 instance;

	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public void a(String appId, String appSecret, boolean test) {
	}
}
