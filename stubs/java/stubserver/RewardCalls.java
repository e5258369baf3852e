// Stand-in server calls (not the real service): daily rewards and events: today's diamond tasks and
// the scratch card, the daily sign-in, the quiz, the event list, and their pages (the signed scratch
// pages, score, red bag, promotion, event, merchant).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

class RewardCalls {

	/** A 16x16 blue (#1E88E5) picture for the questions and events. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQ63hKEmIY1TCqYfhqAAA3dIsQT0KgagAAAABJRU5ErkJggg==");

	static void register(final StubServer s) {
		s.raw.put("/img/reward.png", req -> PNG);

		s.api.put("todayTasks", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			JSONObject d = day(s, req.user);
			JSONArray tasks = new JSONArray();
			for (int i = 0; i < s.list("rewardTasks").length(); i++) {
				JSONObject t = new JSONObject(s.list("rewardTasks").getJSONObject(i).toString());
				int finish = d.getJSONObject("finish").optInt(t.getString("type"));
				int done = d.getJSONObject("done").optInt(t.getString("type"));
				tasks.put(t.put("finish", finish).put("state", finish >= t.getInt("times") ? 2 : done > finish ? 1 : 0));
			}
			String p = s.base() + "/page/";
			return new JSONObject().put("tasks", tasks).put("total", diamonds(s, d)).put("exchange", d.optInt("spent"))
					.put("today", req.user.optLong("todayTotal")).put("drawUrl", s.base() + "/api/scratch")
					.put("resultUrl", s.base() + "/api/lbsReward").put("recordUrl", p + "scratchRecord")
					.put("playUrl", p + "scratchRule").put("detailUrl", p + "scratchPrizes");
		});
		// a row's reward: a task done more often than claimed pays its diamonds, up to its daily times
		s.api.put("exchangeTask", req -> {
			JSONObject t = s.find("rewardTasks", "type", req.get("type"));
			if (req.user == null || t == null) return StubServer.err("任务不存在");
			JSONObject finish = day(s, req.user).getJSONObject("finish");
			int n = finish.optInt(req.get("type"));
			if (n >= t.getInt("times")) return StubServer.err("今天的奖励已经领完了");
			if (day(s, req.user).getJSONObject("done").optInt(req.get("type")) <= n) return StubServer.err("任务还没有完成");
			finish.put(req.get("type"), n + 1);
			return new JSONObject().put("errMsg", "").put("taskOut", t.getInt("diamond"));
		});
		s.api.put("signIn", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			JSONObject sign = sub(s.data, "signins", String.valueOf(req.user.get("uid")));
			String today = LocalDate.now().toString();
			if (today.equals(sign.optString("last"))) return StubServer.err("今天已经签到过了");
			int times = LocalDate.now().minusDays(1).toString().equals(sign.optString("last")) ? sign.optInt("times") + 1 : 1;
			sign.put("last", today).put("times", times);
			StubServer.credit(req.user, s.data.getLong("signBonus"));
			did(s, req.user, "1");
			return new JSONObject().put("errMsg", "").put("signTimes", String.valueOf(times));
		});
		// a draw needs 10 diamonds; one drawn and not yet claimed is given again
		s.api.put("scratch", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			JSONObject d = day(s, req.user);
			if (diamonds(s, d) - d.optInt("spent") < 10) return StubServer.err("钻石不足10个，不能刮奖");
			if (d.optInt("draw") == 0) {
				JSONArray prizes = s.data.getJSONArray("scratchPrizes");
				d.put("draw", prizes.getInt((int) (Math.random() * prizes.length())));
			}
			return new JSONObject().put("errMsg", "").put("taskOut", d.getInt("draw"));
		});
		// the claim spends the 10 diamonds and pays the drawn value, once
		s.api.put("lbsReward", req -> {
			JSONObject d = req.user == null ? null : day(s, req.user);
			if (d == null || d.optInt("draw") == 0) return StubServer.err("没有可领取的奖励");
			int v = (Integer) d.remove("draw");
			d.put("spent", d.optInt("spent") + 10);
			StubServer.credit(req.user, v);
			s.list("scratchRecords").put(new JSONObject().put("uid", req.user.get("uid")).put("score", v).put("day", d.get("day")));
			return new JSONObject().put("errMsg", "").put("title", "恭喜中奖").put("taskOut", v);
		});
		s.pages.put("scratchRecord", req -> {
			if (!signed(req) || req.user == null) return StubServer.html("签名错误", "");
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < s.list("scratchRecords").length(); i++) {
				JSONObject r = s.list("scratchRecords").getJSONObject(i);
				if (String.valueOf(r.get("uid")).equals(req.get("uid"))) b.append("<p>").append(r.get("day")).append(" 刮中").append(r.get("score")).append("乐币</p>");
			}
			return StubServer.html("抽奖记录", b.length() == 0 ? "<p>还没有抽奖记录</p>" : b.toString());
		});
		s.pages.put("scratchRule", req -> StubServer.html(signed(req) ? "玩法说明" : "签名错误", signed(req) ? "<p>" + s.data.getString("scratchRule") + "</p>" : ""));
		s.pages.put("scratchPrizes", req -> StubServer.html(signed(req) ? "抽奖详情" : "签名错误", signed(req) ? "<p>奖项（乐币）：" + s.data.getJSONArray("scratchPrizes").join("、") + "</p>" : ""));

		s.api.put("question", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			for (int i = 0; i < s.list("questions").length(); i++) {
				JSONObject q = new JSONObject(s.list("questions").getJSONObject(i).toString());
				if (s.find("answers", "key", req.user.get("uid") + ":" + q.get("id")) == null) {
					JSONObject m = q.getJSONObject("merchant");
					if (m.has("url")) m.put("url", s.base() + m.getString("url"));
					return q.put("img", s.base() + q.getString("img")).put("merchant", m.toString());
				}
			}
			return StubServer.err("今天的题目已经答完了");
		});
		s.api.put("answer", req -> {
			JSONObject q = s.find("questions", "id", req.get("id"));
			if (req.user == null || q == null) return StubServer.err("题目不存在");
			if (!q.getString("answer").equals(req.get("answer"))) return StubServer.err("回答错误");
			String key = req.user.get("uid") + ":" + q.get("id");
			if (s.find("answers", "key", key) != null) return StubServer.err("这道题已经答过了");
			s.list("answers").put(new JSONObject().put("key", key));
			StubServer.credit(req.user, q.getLong("taskOut"));
			return new JSONObject().put("errMsg", "").put("money", String.valueOf(q.getLong("taskOut")));
		});
		s.pages.put("merchant", req -> {
			JSONObject q = s.find("questions", "id", req.get("id"));
			if (q == null) return null;
			JSONObject m = q.getJSONObject("merchant");
			return StubServer.html(m.getString("title"), "<p>" + m.getString("address") + "</p><p>" + m.getString("mobile") + "</p>");
		});

		// an event is open ("0") until its end day has passed ("1")
		s.api.put("activities", req -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < s.list("events").length(); i++) {
				JSONObject e = new JSONObject(s.list("events").getJSONObject(i).toString());
				String page = s.base() + "/page/active?id=" + e.get("id");
				out.put(e.put("status", LocalDate.now().toString().compareTo(e.getString("endTime")) <= 0 ? "0" : "1")
						.put("img", s.base() + e.getString("img")).put("url", page).put("pageLink", page));
			}
			return out;
		});
		s.pages.put("active", req -> {
			JSONObject e = s.find("events", "id", req.get("id"));
			return e == null ? null : StubServer.html(e.getString("title"), "<p>" + e.getString("startTime") + " 至 "
					+ e.getString("endTime") + "</p><p>" + e.getString("text") + "</p>"
					+ "<a href=\"javascript:demo.onshare('" + e.getString("title") + "','" + e.getString("text") + "','','')\">分享活动</a>");
		});

		s.pages.put("score", req -> req.user == null ? StubServer.html("请先登录", "") : StubServer.html("我的积分",
				"<p>累计收入：" + req.user.optLong("total") + "乐币</p><p>可兑换：" + req.user.optLong("exchange")
						+ "乐币</p><p>今日收入：" + req.user.optLong("todayTotal") + "乐币</p><a href=\"javascript:alert('"
						+ share(req.user.optLong("total")) + "')\">晒收入</a>"));
		s.pages.put("redbag", req -> {
			if (req.user == null) return StubServer.html("请先登录", "");
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < s.list("redbags").length(); i++) {
				JSONObject r = s.list("redbags").getJSONObject(i);
				if (String.valueOf(r.get("uid")).equals(req.get("uid"))) b.append("<p>").append(r.get("from")).append(" 的红包 ").append(r.get("amount")).append("乐币</p>");
			}
			String code = req.user.optString("inviteCode");
			return StubServer.html("红包", (b.length() == 0 ? "<p>还没有红包</p>" : b.toString()) + "<p>邀请码：" + code
					+ "</p><a href=\"javascript:demo.oncopy('" + code + "')\">复制邀请码</a> <a href=\"javascript:demo.onshare('红包','"
					+ share(req.user.optLong("total")) + "','','http://www.reward.example/r/" + code + "')\">发红包</a>");
		});
		s.pages.put("spread", req -> {
			if (req.user == null) return StubServer.html("请先登录", "");
			String link = "http://www.reward.example/r/" + req.user.optString("inviteCode");
			return StubServer.html("推广赚钱", "<p>好友通过您的链接注册，您得到他收入的" + req.user.optString("introRadio")
					+ "</p><p>已邀请" + req.user.optInt("inviteSize") + "人</p><a href=\"javascript:alert('" + link + "')\">" + link + "</a>");
		});
	}

	private static String share(long total) {
		return "我在天天赚了" + total + "乐币，快来一起赚吧";
	}

	/** This user's state for today (tasks done and claimed, diamonds spent, the open draw), new each day. */
	static JSONObject day(StubServer s, JSONObject user) throws Exception {
		JSONObject d = sub(s.data, "rewardDays", String.valueOf(user.get("uid")));
		String today = LocalDate.now().toString();
		if (!today.equals(d.optString("day", today)) || !d.has("done")) {
			for (String k : new String[] { "done", "finish", "spent", "draw" }) d.remove(k);
			d.put("done", new JSONObject()).put("finish", new JSONObject());
		}
		return d.put("day", today);
	}

	/** One more of today's doings for the row of this type (1 sign-in, 2 app task, 3 wall task, 4 exchange, 5 share, 6 high-price task). */
	static void did(StubServer s, JSONObject user, String type) throws Exception {
		JSONObject done = day(s, user).getJSONObject("done");
		done.put(type, done.optInt(type) + 1);
	}

	/** Diamonds claimed today. */
	static int diamonds(StubServer s, JSONObject d) throws Exception {
		int sum = 0;
		for (int i = 0; i < s.list("rewardTasks").length(); i++) {
			JSONObject t = s.list("rewardTasks").getJSONObject(i);
			sum += d.getJSONObject("finish").optInt(t.getString("type")) * t.getInt("diamond");
		}
		return sum;
	}

	static JSONObject sub(JSONObject o, String map, String key) throws Exception {
		if (!o.has(map)) o.put(map, new JSONObject());
		if (!o.getJSONObject(map).has(key)) o.getJSONObject(map).put(key, new JSONObject());
		return o.getJSONObject(map).getJSONObject(key);
	}

	/** The page's check: sign is the MD5 of the other values in key order. */
	static boolean signed(StubServer.Req req) throws Exception {
		Map<String, String> p = new TreeMap<String, String>(req.params);
		String sign = p.remove("sign");
		StringBuilder b = new StringBuilder();
		for (String v : p.values()) b.append(v);
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes("UTF-8"))) hex.append(String.format("%02x", x));
		return hex.toString().equals(sign);
	}
}
