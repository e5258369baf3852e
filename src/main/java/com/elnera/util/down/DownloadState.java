/*
 * Download task states; DownloadTask starts every task as WAITING.
 */
package com.elnera.util.down;

/**
 * 下载任务的状态
 */
public enum DownloadState {
	WAITING, STARTED, STOPPED, ERROR
}
