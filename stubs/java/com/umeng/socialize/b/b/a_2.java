// Stand-in for the Umeng social SDK's obfuscated listener holder b.b.a (not the real SDK): d is the share listener.
package com.umeng.socialize.b.b;

import com.umeng.socialize.bean.h;
import com.umeng.socialize.bean.n;

public class a_2 {

	public interface d {
		void a();

		void a(h platform, int status, n entity);
	}
}
