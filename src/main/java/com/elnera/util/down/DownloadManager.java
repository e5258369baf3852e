/*
 * Tracks file downloads made through the xUtils HTTP client, using one lazily created shared
 * instance. start builds a request that saves to the task's path on a shared executor, marks the
 * task STARTED, and records the returned Cancelable and the callback against the task. stop and
 * stopAll look up that Cancelable to cancel the request and mark tasks STOPPED. Tasks stay in the
 * list after stopping, so findTask can still return them.
 */
package com.elnera.util.down;

import com.elnera.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class DownloadManager {

	private static DownloadManager instance;
	/**
	 * Keyed by task; starting the same task again overwrites its entries here and in cancelables.
	 */
	private final ConcurrentHashMap<DownloadTask, Callback.ProgressCallback<File>> callbacks = new ConcurrentHashMap<>(5);
	private final ConcurrentHashMap<DownloadTask, Callback.Cancelable> cancelables = new ConcurrentHashMap<>(5);
	private final List<DownloadTask> tasks = new ArrayList<>();
	/**
	 * Every download started here runs on this one executor.
	 */
	private final Executor executor = new PriorityExecutor(5, true);

	private DownloadManager() {
	}

	static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Cancels only a request that is registered and not already cancelled; for a task that was
	 * never started this does nothing.
	 */
	private void cancelTask(DownloadTask task) {
		Callback.Cancelable cancelable = cancelables.get(task);
		if (cancelable != null) {
			if (!cancelable.isCancelled()) {
				LogUtil.logDebug("stopCallback.cancel");
				cancelable.cancel();
			}
		}
	}

	/**
	 * 根据id查找DownloadTask
	 */
	public DownloadTask findTask(long id) {

		// Linear scan that returns the first task whose id matches, or null.
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask t = tasks.get(i);
			if (id == t.getId()) {
				return tasks.get(i);
			}
		}
		return null;
	}

	public synchronized void start(DownloadTask task, Callback.ProgressCallback<File> callback) {
		RequestParams params = new RequestParams(task.getUrl());
		params.setSaveFilePath(task.getSavePath());
		params.setExecutor(executor);
		params.setCancelFast(true);
		Callback.Cancelable cancelable = x.http().get(params, callback);
		task.setState(DownloadState.STARTED);
		cancelables.put(task, cancelable);
		callbacks.put(task, callback);

		// Keeps the list free of duplicates, so a restarted task gets fresh map entries but no
		// second list entry.
		if (!tasks.contains(task)) {
			tasks.add(task);
		}
	}

	public void stopAll() {
		for (DownloadTask task : tasks) {
			task.setState(DownloadState.STOPPED);
			cancelTask(task);
		}
	}

	public void stop(DownloadTask task) {
		LogUtil.logDebug("stopCallback");
		cancelTask(task);
		task.setState(DownloadState.STOPPED);
	}

}
