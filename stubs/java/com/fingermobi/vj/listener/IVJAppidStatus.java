// Stand-in for the fingermobi VJ SDK's IVJAppidStatus (not the real SDK): told whether the app key is accepted (1 = yes).
package com.fingermobi.vj.listener;

public interface IVJAppidStatus {
	void appidStatus(int status);
}
