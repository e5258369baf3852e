// Stand-in for the Umeng social SDK's obfuscated service factory b.e (not the real SDK): one share service per descriptor.
package com.umeng.socialize.b;

import java.util.HashMap;
import java.util.Map;

public class e {
	private static final Map<String, f> services = new HashMap<String, f>();

	public static synchronized f a(String descriptor) {
		f service = services.get(descriptor);
		if (service == null) {
			service = new f(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
