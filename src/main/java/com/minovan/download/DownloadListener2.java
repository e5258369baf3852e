package com.minovan.download;

public interface DownloadListener2 {
	
	public void onStart();
	
	public void onProgress(int position);
	
	public void onComplete();
	
	public void onError();
}
