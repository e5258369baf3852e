/*
 * Keeps an in-memory map of AppTask by id in front of AppTaskDao, in one process-wide instance.
 * reload fills the map from the DAO. findByName searches only the map, so it finds nothing until
 * reload or cacheTask has run. deleteTask removes a task from both, while saveTask and getAllTasks
 * go straight to the DAO.
 */
package com.elnera.util;

import android.content.Context;

import com.elnera.cache.AppTaskDao;
import com.elnera.model.AppTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskCache {

	private Map<Integer, AppTask> taskMap = new HashMap<Integer, AppTask>();
	private Context context;
	/**
	 * Keeps the Context from the first getInstance call; contexts passed later are ignored.
	 */
	private static TaskCache instance;

	private TaskCache(Context context) {
		this.context = context;
	}

	public void deleteTask(int appId, long id) {
		if (taskMap.containsKey(appId)) {
			taskMap.remove(appId);
		}
		AppTaskDao.getInstance(context).deleteById(appId);
	}

	public ArrayList<AppTask> getAllTasks() {
		return AppTaskDao.getInstance(context).queryAll();
	}

	public AppTask findByName(String name) {
		Iterator<AppTask> it = taskMap.values().iterator();
		while (it.hasNext()) {
			AppTask task = it.next();
			// Returns the first match in HashMap order, which is undefined, so with duplicate
			// names either task may come back.
			if (task.getName().equals(name)) {
				return task;
			}
		}
		return null;
	}

	public void saveTask(AppTask task) {
		AppTaskDao.getInstance(context).updateById(task);
	}

	public void reload() {
		// Cleared first so that tasks deleted from the DAO do not linger in the map.
		taskMap.clear();
		ArrayList<AppTask> list = AppTaskDao.getInstance(context).queryAll();
		for (int i = 0; i < list.size(); i++) {
			taskMap.put(list.get(i).getId(), list.get(i));
		}
	}

	public void cacheTask(AppTask task) {
		AppTask curTask = taskMap.get(task.getId());
		// A new id is cached in memory only; an id already present is replaced and also written
		// through saveTask.
		if (curTask == null) {
			taskMap.put(task.getId(), task);
		} else {
			taskMap.remove(task.getId());
			taskMap.put(task.getId(), task);
			saveTask(task);
		}
	}

	public static TaskCache getInstance(Context context) {
		if (instance == null) {
			instance = new TaskCache(context);
		}
		return instance;
	}
}
