// Stand-in server calls (not the real service): the offer-wall (type 4) tasks added to the task list, and
// the Talrozo offer-wall server (not the real service) on raw paths /talrozo/...: it registers users and
// keeps a score per user; errors are HTTP 200 with status != 200 and errormsg.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class WallCalls {

	static void register(final StubServer s) {
		final StubServer.Call tasks = s.api.get("tasks");
		s.api.put("tasks", req -> {
			Object r = tasks == null ? "[]" : tasks.handle(req);
			if (r == null || !r.toString().startsWith("[")) return r;
			JSONArray a = new JSONArray(r.toString()), walls = s.list("wallTasks");
			for (int i = 0; i < walls.length(); i++) a.put(walls.get(i));
			return a;
		});

		s.raw.put("/talrozo/init", req -> {
			JSONObject u = user(s, req);
			if (u == null) {
				u = new JSONObject().put("uid", "T" + (s.list("talrozoUsers").length() + 1)).put("appid", req.get("appid"))
						.put("client_uid", req.get("client_uid")).put("score", 0).put("done", new JSONArray());
				s.list("talrozoUsers").put(u);
			}
			return new JSONObject().put("status", 200).put("uid", u.getString("uid"));
		});
		s.raw.put("/talrozo/wall", req -> {
			JSONObject u = user(s, req);
			if (u == null) return StubServer.html("积分墙", "用户未注册");
			StringBuilder sb = new StringBuilder("<p>我的" + s.data.getString("talrozoUnit") + "：" + u.getInt("score") + "</p>");
			JSONArray ads = s.list("talrozoAds");
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				String id = ad.getString("adid");
				sb.append("<p>").append(ad.getString("appname")).append(" +").append(ad.getInt("award"));
				if (done(u, id)) {
					sb.append(" 已完成</p>");
				} else {
					sb.append(" <a href=\"javascript:talrozo.checkPage('").append(ad.getString("page")).append("')\">去体验</a>")
							.append(" <a href=\"javascript:talrozo.adComplete('").append(id).append("','").append(key(u, id))
							.append("','1')\">领取奖励</a></p>");
				}
			}
			return StubServer.html("积分墙", sb.toString());
		});
		s.raw.put("/talrozo/adcomplete", req -> {
			JSONObject u = user(s, req), ad = s.find("talrozoAds", "adid", req.get("adid"));
			if (u == null) return fail(401, "用户未注册");
			if (ad == null) return fail(404, "广告不存在");
			if (!key(u, ad.getString("adid")).equals(req.get("key"))) return fail(403, "令牌无效");
			if (done(u, ad.getString("adid"))) return fail(409, "该广告已完成");
			u.getJSONArray("done").put(ad.getString("adid"));
			JSONObject player = s.user(u.getString("client_uid"));
			if (player != null) RewardCalls.did(s, player, "3");
			u.put("score", u.getInt("score") + ad.getInt("award"));
			return score(s, u).put("award", ad.getInt("award")).put("appid", ad.getString("appid"))
					.put("appname", ad.getString("appname"));
		});
		s.raw.put("/talrozo/totalscore", req -> {
			JSONObject u = user(s, req);
			return u == null ? fail(401, "用户未注册") : score(s, u);
		});
		s.raw.put("/talrozo/consume", req -> {
			JSONObject u = user(s, req);
			int n = req.getInt("score");
			if (u == null) return fail(401, "用户未注册");
			if (n <= 0) return fail(400, "积分数无效");
			if (n > u.getInt("score")) return fail(402, "积分不足");
			u.put("score", u.getInt("score") - n);
			return score(s, u).put("consume", n);
		});
		s.raw.put("/talrozo/award", req -> {
			JSONObject u = user(s, req);
			int n = req.getInt("score");
			if (u == null) return fail(401, "用户未注册");
			if (n <= 0) return fail(400, "积分数无效");
			u.put("score", u.getInt("score") + n);
			return score(s, u).put("award", n);
		});
	}

	/** The wall user: by the uid it was given, or (before it has one) by appid and client_uid. */
	private static JSONObject user(StubServer s, StubServer.Req req) throws Exception {
		JSONArray a = s.list("talrozoUsers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.getJSONObject(i);
			if (req.get("uid").isEmpty() ? u.getString("appid").equals(req.get("appid"))
					&& u.getString("client_uid").equals(req.get("client_uid")) : u.getString("uid").equals(req.get("uid"))) {
				return u;
			}
		}
		return null;
	}

	private static boolean done(JSONObject u, String adid) throws Exception {
		JSONArray a = u.getJSONArray("done");
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(adid)) return true;
		}
		return false;
	}

	/** The token the wall page hands to adComplete for this user and ad. */
	private static String key(JSONObject u, String adid) throws Exception {
		return Integer.toHexString((u.getString("uid") + "/" + adid).hashCode());
	}

	private static JSONObject score(StubServer s, JSONObject u) throws Exception {
		return new JSONObject().put("status", 200).put("totalscore", u.getInt("score")).put("unit", s.data.getString("talrozoUnit"));
	}

	private static JSONObject fail(int status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("errormsg", msg);
	}
}
