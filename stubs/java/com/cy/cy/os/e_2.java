// Stand-in for the cy offer-wall SDK's obfuscated wall class os.e (not the real SDK): d() records the user id the wall was opened for, a() closes it; nothing is started.
package com.cy.cy.os;

import android.content.Context;

public class e_2 {
	private static e_2 instance;
	public String userId;
	public String shownUserId;

	public static synchronized e_2 a(Context context) {
		if (instance == null) {
			instance = new e_2();
		}
		return instance;
	}

	public void a(String userId) {
		this.userId = userId;
	}

	public void d() {
		shownUserId = userId;
	}

	public void a() {
		shownUserId = null;
	}
}
