/*
 * Callbacks for a loading screen: start, progress from 0 to 100, and finish.
 */
package com.minovan.listener;

public interface LoadingListener {
	/*
	 * progress of download plugin
	 */
	void LoadingStart();
	void LoadingProgress(int position);
	void LoadingFinish();
}
