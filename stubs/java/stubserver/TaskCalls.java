// Stand-in server calls (not the real service): tasks, downloads, completions, the task pages and files (issues: tasks).
// Seed "tasks" (TaskManager's fields; dlurl and detailsUrl as paths here, "repeat" pays once a day, "codes" are
// activation codes) and "packageTasks"; state: "taskDownloads", "taskCodes" and "completions" (shared with the
// feedback's trialDone and the task record page), records {uid, id, title, score, time}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class TaskCalls {

	static void register(final StubServer s) {
		s.api.put("tasks", req -> {
			JSONArray out = new JSONArray(), seed = s.list("tasks");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject t = new JSONObject(seed.getJSONObject(i).toString());
				t.remove("codes");
				t.put("dlurl", t.optString("dlurl").isEmpty() ? "" : s.base() + t.getString("dlurl"));
				t.put("detailsUrl", s.base() + "/page/task?id=" + t.getInt("id"));
				boolean repeat = t.optBoolean("repeat");
				t.put("state", !has(s, "completions", req, t, false) ? t.optInt("state", 1)
						: !repeat ? 4 : has(s, "completions", req, t, true) ? 3 : 2);
				out.put(t);
			}
			return out;
		});
		s.api.put("downloadDone", req -> {
			JSONObject t = s.find("tasks", "id", req.get("id"));
			if (req.user == null || t == null) return reply(req.user == null ? "用户不存在" : "任务不存在", "");
			if (!has(s, "taskDownloads", req, t, false)) s.list("taskDownloads").put(record(req, t));
			return reply("", "下载完成，请安装并试玩" + t.optInt("addTime") + "秒");
		});
		s.api.put("checkTask", req -> {
			JSONObject t = s.find("tasks", "id", req.get("tid"));
			if (req.user == null || t == null) return reply(req.user == null ? "用户不存在" : "任务不存在", "");
			if (!has(s, "taskDownloads", req, t, false)) return reply("请先下载任务应用", "");
			if (has(s, "completions", req, t, t.optBoolean("repeat"))) return reply("该任务已完成", "");
			s.list("completions").put(record(req, t).put("param", req.get("param")));
			RewardCalls.did(s, req.user, t.optInt("taskType") == 8 ? "6" : "2");
			StubServer.credit(req.user, t.getLong("score"));
			return reply("", String.format("任务完成，获得%.2f元", t.getLong("score") / 100000.0));
		});
		s.api.put("extendCode", req -> {
			JSONObject t = s.find("tasks", "id", req.get("id"));
			if (req.user == null) return StubServer.err("用户不存在");
			JSONArray codes = t == null ? null : t.optJSONArray("codes");
			if (codes == null) return StubServer.err("该任务没有激活码");
			JSONObject got = code(s, req, t);
			for (int i = 0; got == null && i < codes.length(); i++) {
				if (s.find("taskCodes", "code", codes.getString(i)) == null) {
					s.list("taskCodes").put(got = record(req, t).put("code", codes.getString(i)));
				}
			}
			return got == null ? StubServer.err("激活码已领完") : new JSONObject().put("extendCode", got.getString("code"));
		});
		s.api.put("packageTasks", req -> {
			JSONArray out = new JSONArray(), seed = s.list("packageTasks");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject p = new JSONObject(seed.getJSONObject(i).toString());
				JSONObject t = s.find("tasks", "id", p.opt("tid"));
				boolean ok = t != null ? has(s, "completions", req, t, false)
						: req.user != null && !req.user.optString(p.optString("field")).isEmpty();
				p.remove("field");
				out.put(p.put("state", ok ? "1" : "0"));
			}
			return out;
		});
		s.pages.put("task", req -> {
			JSONObject t = served(s, req);
			if (t == null) return StubServer.html("任务详情", "任务不存在");
			JSONObject code = code(s, req, t);
			return StubServer.html(t.getString("title"), "<p>" + t.getString("summary") + "</p><p>奖励：" + t.getLong("score")
					+ "</p><p>" + (has(s, "completions", req, t, t.optBoolean("repeat")) ? "已完成"
							: has(s, "taskDownloads", req, t, false) ? "已下载，试玩" + t.optInt("addTime") + "秒即可获得奖励"
									: code != null ? "已领取激活码：" + code.getString("code") : "未完成") + "</p>");
		});
		s.pages.put("adDetail", req -> detail(s, req, "广告详情"));
		s.pages.put("taskDetail", req -> detail(s, req, "任务详情"));
		s.pages.put("taskLimit", req -> StubServer.html("开启任务权限", "<p>Android 5.0 及以上需要开启“查看应用使用情况”，"
				+ "才能记录试玩时间。</p><p>点击下方按钮，在列表中找到本应用并允许。</p>"));
		JSONArray seed = s.data.optJSONArray("tasks");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			final JSONObject t = seed.optJSONObject(i);
			if (!t.optString("dlurl").isEmpty()) {
				s.raw.put(t.optString("dlurl"), req -> {
					byte[] apk = new byte[t.optInt("appByte") * 1024];
					apk[0] = 'P';
					apk[1] = 'K';
					return apk;
				});
			}
		}
	}

	static JSONObject reply(String errMsg, String message) throws Exception {
		return new JSONObject().put("errMsg", errMsg).put("message", message);
	}

	static JSONObject record(StubServer.Req req, JSONObject t) throws Exception {
		return new JSONObject().put("uid", req.get("uid")).put("id", String.valueOf(t.opt("id"))).put("title", t.optString("title"))
				.put("score", t.optLong("score")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** The caller's record of this task in the list (today's only, if today). */
	static JSONObject find(StubServer s, String list, StubServer.Req req, JSONObject t, boolean today) throws Exception {
		JSONArray a = s.list(list);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; req.user != null && i < a.length(); i++) {
			JSONObject r = a.getJSONObject(i);
			if (r.optString("uid").equals(req.get("uid")) && r.optString("id").equals(String.valueOf(t.opt("id")))
					&& (!today || r.optString("time").startsWith(day))) return r;
		}
		return null;
	}

	static boolean has(StubServer s, String list, StubServer.Req req, JSONObject t, boolean today) throws Exception {
		return find(s, list, req, t, today) != null;
	}

	static JSONObject code(StubServer s, StubServer.Req req, JSONObject t) throws Exception {
		return find(s, "taskCodes", req, t, false);
	}

	/** The task named by the request's id as the "tasks" call answers it (other parts add theirs), or null. */
	static JSONObject served(StubServer s, StubServer.Req req) throws Exception {
		JSONArray a = new JSONArray(s.api.get("tasks").handle(req).toString());
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optInt("id") == req.getInt("id")) return a.getJSONObject(i);
		}
		return null;
	}

	static String detail(StubServer s, StubServer.Req req, String title) throws Exception {
		JSONObject t = served(s, req);
		return t == null ? StubServer.html(title, "任务不存在") : StubServer.html(t.getString("title"), "<p>" + t.getString("summary")
				+ "</p><p>奖励：" + t.getLong("score") + "</p>" + (t.optString("firstTip").isEmpty() ? "" : "<p>" + t.getString("firstTip") + "</p>"));
	}
}
