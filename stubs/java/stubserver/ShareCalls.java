// Stand-in server calls (not the real service): high-price, upload, survey and share tasks. The seeded
// tasks of types 8, 3 and 13 ("shareTasks") are added to what the "tasks" call answers.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

class ShareCalls {

	static void register(final StubServer s) {
		final StubServer.Call tasks = s.api.get("tasks");
		s.api.put("tasks", req -> {
			Object r = tasks == null ? "[]" : tasks.handle(req);
			if (r == null || !r.toString().trim().startsWith("[")) return r;
			JSONArray a = new JSONArray(r.toString());
			JSONArray mine = s.list("shareTasks");
			for (int i = 0; i < mine.length(); i++) {
				JSONObject t = new JSONObject(mine.getJSONObject(i).toString());
				if (t.getString("dlurl").startsWith("/")) t.put("dlurl", s.base() + t.getString("dlurl"));
				a.put(t);
			}
			return a;
		});
		s.raw.put("/files/share/qianguan.apk", req -> {
			byte[] apk = new byte[64 * 1024];
			apk[0] = 'P';
			apk[1] = 'K';
			return apk;
		});
		s.api.putIfAbsent("taskDetail", req -> {
			JSONObject t = task(s, req);
			return t == null ? StubServer.err("任务不存在") : t.put("uploaded", s.find("uploads", "key", key(req)) != null);
		});
		s.api.put("upload", req -> {
			JSONObject t = task(s, req);
			if (req.user == null) return StubServer.err("用户不存在");
			if (t == null) return StubServer.err("任务不存在");
			if (t.getInt("taskType") == 8 && req.files.isEmpty()) return StubServer.err("请上传截图");
			JSONObject u = s.find("uploads", "key", key(req));
			if (u == null) s.list("uploads").put(u = new JSONObject().put("key", key(req)));
			JSONArray sizes = new JSONArray();
			for (byte[] f : req.files.values()) sizes.put(f.length);
			u.put("content", req.get("content")).put("images", sizes);
			return new JSONObject().put("message", "提交成功，共" + sizes.length() + "张截图，请等待审核");
		});
		s.api.put("share", req -> {
			JSONObject t = task(s, req);
			if (req.user == null) return StubServer.err("用户不存在");
			if (t == null || t.getInt("taskType") != 13) return StubServer.err("任务不存在");
			if (s.find("shares", "key", key(req)) != null) return StubServer.err("该任务已分享过");
			s.list("shares").put(new JSONObject().put("key", key(req)));
			RewardCalls.did(s, req.user, "5");
			StubServer.credit(req.user, t.getLong("score"));
			return new JSONObject().put("status", 1).put("score", t.getLong("score"));
		});
		s.api.put("appShare", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			String today = LocalDate.now().toString();
			if (today.equals(req.user.optString("appShareDate"))) return StubServer.err("今天已分享过");
			req.user.put("appShareDate", today);
			RewardCalls.did(s, req.user, "5");
			StubServer.credit(req.user, s.data.getLong("appShareScore"));
			return new JSONObject().put("status", 1).put("score", s.data.getLong("appShareScore"));
		});
		page(s, "task", req -> {
			JSONObject t = task(s, req);
			if (t == null) return StubServer.html("任务详情", "任务不存在");
			JSONObject u = s.find("uploads", "key", key(req));
			return StubServer.html(t.getString("title"), "<p>" + t.getString("summary") + "</p><p>奖励：" + yuan(t)
					+ "</p>" + (u == null ? "" : "<p>已提交" + u.getJSONArray("images").length() + "张截图，等待审核</p>"));
		});
		page(s, "share", req -> {
			JSONObject t = task(s, req);
			if (t == null) return StubServer.html("分享任务", "任务不存在");
			return StubServer.html(t.getString("title"), "<p>" + t.getString("summary") + "</p><p>"
					+ (s.find("shares", "key", key(req)) != null ? "已分享，奖励已发放" : "分享到朋友圈可得" + yuan(t)) + "</p>");
		});
	}

	/** Serves a page for the seeded tasks here; a page another part registered first keeps its other tasks. */
	static void page(final StubServer s, String name, final StubServer.Call mine) {
		final StubServer.Call other = s.pages.get(name);
		s.pages.put(name, req -> other != null && s.find("shareTasks", "id", req.get("id")) == null ? other.handle(req) : mine.handle(req));
	}

	/** The task named by the request's id, as the "tasks" call answers it, or null. */
	static JSONObject task(StubServer s, StubServer.Req req) throws Exception {
		String r = String.valueOf(s.api.get("tasks").handle(req));
		if (!r.trim().startsWith("[")) return null;
		JSONArray a = new JSONArray(r);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString("id").equals(req.get("id"))) return a.getJSONObject(i);
		}
		return null;
	}

	static String yuan(JSONObject t) throws Exception {
		return String.format("%.2f元", t.getLong("score") / 100000.0);
	}

	/** One record per user and task. */
	static String key(StubServer.Req req) {
		return req.get("uid") + ":" + req.get("id");
	}
}
