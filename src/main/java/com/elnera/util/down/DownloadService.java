/*
 * Static access only: forwards to DownloadManager.getInstance(), and the private constructor
 * blocks creating instances.
 */
package com.elnera.util.down;

/**
 * Gives the screens the one DownloadManager, so a download keeps running when its screen closes
 * and the next screen finds it by task id.
 */
public final class DownloadService {

	private DownloadService() {
	}

	public static DownloadManager getDownloadManager() {
		return DownloadManager.getInstance();
	}

}
