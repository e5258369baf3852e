/*
 * Callbacks a download reports through: start, progress by position, then completion or error.
 */
package com.minovan.download;

public interface DownloadListener {
	
	public void onStart();
	
	public void onProgress(int position);
	
	public void onComplete();
	
	public void onError();
}
