/*
 * Keeps the task list in the TaskListDao cache and serves it to screens. refreshTasks fetches the
 * JSON array through ApiClient, and cacheTasks parses every entry before replacing the cached
 * rows. The readers query the DAO again on each call, so they see a refresh as soon as it is
 * stored. init is the usual entry point: it only goes to the network when the cache is empty.
 */
package com.elnera.util;

import android.content.Context;

import com.elnera.cache.AppTaskDao;
import com.elnera.cache.TaskListDao;
import com.elnera.model.AppTask;
import com.elnera.model.TaskItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 任务列表：从服务器取得任务，存入本地缓存 (TaskListDao)，界面从缓存读取。
 * 
 * ApiClient.getTasks answers a JSON array of task objects, one per TaskItem:
 * <pre>
 * [{"id":101,                 int, task id (offer-wall id for type 4)
 *   "title":"...",            String, task name
 *   "summary":"...",          String, one-line detail (also the share text)
 *   "packageName":"...",      String, package of the task app
 *   "detailsUrl":"http://..", String, page of the task (also the share link)
 *   "icoImg":"http://..",     String, icon URL ("" for none)
 *   "taskType":1,             int, 1 试玩 3 广告 4 积分墙 8 高价任务 12 激活 13 分享
 *   "dlurl":"http://..",      String, APK URL
 *   "addTime":120,            int, seconds the app has to be used
 *   "score":100,              int, reward
 *   "state":1,                int, 0 none 1 可试玩 2 可签到 3 已签到 4 已完成
 *   "stepType":0,             int, 1 = use in the background counts too; sent back as the step
 *   "sort":1,                 int, tab of the task page: 1, 2 or 3, 4
 *   "firstTip":"...",         String, text the upload screen asks for ("" for none)
 *   "appByte":12}]            int, APK size in MB
 * </pre>
 */
public class TaskManager {

	private static TaskManager instance;
	private Context context;

	public interface TaskCallback {
		void onResult(boolean result);
	}

	private TaskManager(Context context) {
		// The application context is kept so that the long-lived singleton does not hold on to a
		// screen.
		this.context = context.getApplicationContext();
	}

	/**
	 * Created once; a context passed by any later caller is ignored.
	 */
	public static synchronized TaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new TaskManager(context);
		}
		return instance;
	}

	/**
	 * Uses the cached list when there is one, otherwise loads it from the server.
	 */
	public void init(TaskCallback callback) {
		// A non-empty cache reports true at once with no request, so a stale list stays until
		// refreshTasks is called.
		if (TaskListDao.getInstance(context).count() > 0) {
			callback.onResult(true);
		} else {
			refreshTasks(callback);
		}
	}

	/**
	 * Loads the list from the server and replaces the cached list with it. A failed request or an
	 * answer that does not parse keeps the cached list and reports false.
	 */
	public void refreshTasks(final TaskCallback callback) {
		ApiClient.getTasks(context, new Callback.CommonCallback<String>() {
			// Starts false and is set only in onSuccess, so an error or a cancel reports false.
			private boolean ok = false;

			@Override
			public void onSuccess(String result) {
				ok = cacheTasks(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.logDebug("getTasks error:" + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// The only place the callback is called, after success, error or cancel alike.
				callback.onResult(ok);
			}
		});
	}

	private boolean cacheTasks(String result) {
		ArrayList<TaskItem> items = new ArrayList<TaskItem>();
		try {
			// The whole answer is parsed before the cache is touched, so a JSONException anywhere
			// returns false and leaves the old list intact.
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				items.add(new TaskItem(JsonUtil.getJsonInt(o, "id"), JsonUtil.getJsonString(o, "title"),
						JsonUtil.getJsonString(o, "summary"), JsonUtil.getJsonString(o, "packageName"),
						JsonUtil.getJsonString(o, "detailsUrl"), JsonUtil.getJsonString(o, "icoImg"),
						JsonUtil.getJsonInt(o, "taskType"), JsonUtil.getJsonString(o, "dlurl"),
						JsonUtil.getJsonInt(o, "addTime"), JsonUtil.getJsonInt(o, "score"),
						JsonUtil.getJsonInt(o, "state"), JsonUtil.getJsonInt(o, "stepType"),
						JsonUtil.getJsonInt(o, "sort"), JsonUtil.getJsonString(o, "firstTip"),
						JsonUtil.getJsonInt(o, "appByte")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		TaskListDao dao = TaskListDao.getInstance(context);
		// Delete then insert replaces the list. An empty array "[]" clears the cache and still
		// returns true, and the next init then goes to the network.
		dao.deleteAll();
		for (TaskItem item : items) {
			dao.insertTask(item);
		}
		return true;
	}

	public boolean canLoadTasks() {
		return AppUtils.isNetworkAvailable(context);
	}

	public ArrayList<TaskItem> getAllTasks() {
		return TaskListDao.getInstance(context).queryAll();
	}

	/**
	 * A new list on every call, so callers may clear it.
	 */
	public ArrayList<TaskItem> getTasksByType(int type) {
		ArrayList<TaskItem> list = new ArrayList<TaskItem>();
		for (TaskItem item : getAllTasks()) {
			// A linear filter over a fresh DAO query; getTryTasks uses type 1.
			if (item.getTaskType() == type) {
				list.add(item);
			}
		}
		return list;
	}

	public ArrayList<TaskItem> getTryTasks() {
		return getTasksByType(1);
	}

	/**
	 * Returns null when no cached task has this id.
	 */
	public TaskItem getTaskById(int id) {
		for (TaskItem item : getAllTasks()) {
			// With duplicate ids, the first match in query order is returned.
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Puts a downloaded task into the apptask cache that TaskWatchService counts. Saving it again
	 * keeps the seconds already counted.
	 */
	public void saveTask(TaskItem task) {
		// The step type is stored as its decimal string, so stepType 1 becomes "1", and addTime is
		// narrowed to int.
		AppTaskDao.getInstance(context).saveTask(new AppTask(task.getId(), task.getPackageName(),
				String.valueOf(task.getStepType()), 0, (int) task.getAddTime()));
	}

	/**
	 * 高价任务要上传截图
	 */
	public boolean requiresImage(TaskItem task) {
		return task.getTaskType() == 8;
	}

}
