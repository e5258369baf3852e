/*
 * Plain holder whose id, url and savePath are fixed at construction; only state changes, through
 * setState, starting from WAITING.
 */
package com.elnera.util.down;

/**
 * One APK download: the task id, the file URL and where the file is saved. DownloadManager keeps
 * the state.
 */
public class DownloadTask {

	private int id;
	private String url;
	private String savePath;
	private DownloadState state = DownloadState.WAITING;

	/**
	 * No checks are made on the values; a null url or path is stored as given.
	 */
	public DownloadTask(int id, String url, String savePath) {
		this.id = id;
		this.url = url;
		this.savePath = savePath;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

}
