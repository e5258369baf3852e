// Stand-in server calls (not the real service): exchange, account, invites, records, messages, help, feedback and the lucky draw.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class UserCalls {

	static void register(final StubServer s) {
		s.api.put("exchange", req -> {
			JSONObject u = req.user;
			String type = req.get("type"), account = req.get("account");
			long cost = req.getInt("amount") * 100000L;
			if (u == null) return StubServer.err("用户不存在");
			if (!s.data.getJSONObject("exchangeTypes").has(type) || cost <= 0) return StubServer.err("兑换方式或金额不正确");
			if (!u.optString("password").equals(req.get("password"))) return StubServer.err("密码错误");
			if (u.optString("mobile").isEmpty()) return StubServer.err("请先绑定手机");
			if (type.equals("2") && !u.optString("alipay").isEmpty() && !u.optString("alipay").equals(account)) {
				return StubServer.err("与绑定的支付宝账号不一致");
			}
			if (u.optLong("exchange") < cost) return StubServer.err("余额不足，无法兑换");
			u.put("exchange", u.optLong("exchange") - cost);
			if (type.equals("2")) u.put("alipay", account);
			s.list("exchanges").put(new JSONObject().put("uid", req.get("uid")).put("type", type).put("account", account)
					.put("amount", req.getInt("amount")).put("time", now()));
			RewardCalls.did(s, u, "4");
			return new JSONObject().put("exchange", u.getLong("exchange"));
		});
		s.api.put("bindQq", req -> bind(s, req, "qq", req.get("qq")));
		s.api.put("bindZfb", req -> {
			JSONObject r = bind(s, req, "alipay", req.get("account"));
			if (r.getString("errMsg").isEmpty()) req.user.put("realname", req.get("realname"));
			return r;
		});
		s.api.put("signCode", req -> {
			String phone = req.get("phone");
			if (req.user == null) return StubServer.err("用户不存在");
			if (!phone.matches("1[3-9]\\d{9}")) return StubServer.err("手机号格式不正确");
			JSONObject other = s.find("users", "mobile", phone);
			if (other != null && other != req.user) return StubServer.err("该手机号已绑定其他账号");
			JSONObject sent = s.find("signCodes", "uid", req.get("uid"));
			if (sent == null) s.list("signCodes").put(sent = new JSONObject().put("uid", req.get("uid")));
			// The code "sent" by SMS stays in the state, where a test reads it as the phone would.
			sent.put("phone", phone).put("code", String.format("%06d", (int) (Math.random() * 1000000)));
			return new JSONObject().put("errMsg", "");
		});
		s.api.put("bindPhone", req -> {
			JSONObject sent = s.find("signCodes", "uid", req.get("uid"));
			if (req.user == null || sent == null || !sent.getString("phone").equals(req.get("phone"))
					|| sent.getString("code").isEmpty() || !sent.getString("code").equals(req.get("code"))) {
				return StubServer.err("验证码错误");
			}
			sent.put("code", "");
			req.user.put("mobile", req.get("phone"));
			return new JSONObject().put("errMsg", "");
		});
		s.api.put("inviteCode", req -> {
			JSONObject u = req.user;
			String code = req.get("code").isEmpty() ? s.data.getString("defaultInviteCode") : req.get("code");
			JSONObject inviter = s.find("users", "inviteCode", code);
			if (u == null) return StubServer.err("用户不存在");
			if (!u.optString("inviter").isEmpty()) return StubServer.err("您已经填写过邀请码");
			if (inviter == u) return StubServer.err("不能填写自己的邀请码");
			if (inviter == null && !code.equals(s.data.getString("defaultInviteCode"))) return StubServer.err("邀请码不存在");
			// The default code binds the platform itself ("0").
			String id = inviter == null ? "0" : inviter.get("uid").toString();
			u.put("inviter", id);
			if (inviter != null) {
				inviter.put("inviteSize", inviter.optInt("inviteSize") + 1);
				JSONObject second = s.user(inviter.optString("inviter"));
				if (second != null) second.put("inviteTwoSize", second.optInt("inviteTwoSize") + 1);
			}
			return new JSONObject().put("success", "邀请码提交成功").put("inviter", id);
		});
		s.api.put("trialDone", req -> {
			JSONObject task = s.find("tasks", "id", req.get("id"));
			if (req.user == null || task == null) return StubServer.err("任务不存在");
			JSONArray done = s.list("completions");
			for (int i = 0; i < done.length(); i++) {
				if (done.getJSONObject(i).optString("uid").equals(req.get("uid")) && done.getJSONObject(i).optString("id").equals(req.get("id"))) {
					return StubServer.err("该任务已完成");
				}
			}
			s.list("completions").put(new JSONObject().put("uid", req.get("uid")).put("id", req.get("id"))
					.put("title", task.optString("title")).put("score", task.optLong("score")).put("time", now()));
			RewardCalls.did(s, req.user, task.optInt("taskType") == 8 ? "6" : "2");
			StubServer.credit(req.user, task.optLong("score"));
			return new JSONObject().put("errMsg", "").put("total", req.user.getLong("total"));
		});
		StubServer.Call feedback = req -> {
			if (req.get("content").isEmpty()) return StubServer.err("反馈内容不能为空");
			JSONArray all = s.list("feedbacks");
			all.put(new JSONObject().put("uid", req.get("uid")).put("task", req.get("id")).put("code", req.get("code"))
					.put("content", req.get("content")).put("contact", req.get("contact")));
			return new JSONObject().put("errMsg", "").put("message", "反馈已收到（编号" + all.length() + "），我们会尽快处理");
		};
		s.api.put("feedback", feedback);
		s.api.put("taskFeedback", feedback);
		s.api.put("received", req -> {
			s.list("received").put(new JSONObject().put("uid", req.get("uid")).put("message", req.get("message")).put("time", now()));
			return new JSONObject().put("errMsg", "");
		});
		// The exchange explanations go out with the user info, which the app caches for the exchange tabs.
		final StubServer.Call userInfo = s.api.get("userInfo");
		s.api.put("userInfo", req -> {
			Object r = userInfo.handle(req);
			JSONObject texts = s.data.getJSONObject("exchangeDetail");
			for (java.util.Iterator<String> it = texts.keys(); it.hasNext();) {
				String name = it.next();
				((JSONObject) r).put(name, texts.get(name));
			}
			return r;
		});

		s.pages.put("taskRecord", req -> page(s, req, "任务记录", "completions", new String[] { "time", "title", "score" }));
		s.pages.put("menu", s.pages.get("taskRecord"));
		s.pages.put("exchangeRecord", req -> page(s, req, "兑换记录", "exchanges", new String[] { "time", "type", "amount", "account" }));
		s.pages.put("menuPage", s.pages.get("exchangeRecord"));
		s.pages.put("exchangeNotice", req -> {
			StringBuilder b = new StringBuilder();
			JSONArray all = s.list("exchanges");
			for (int i = all.length() - 1; i >= Math.max(0, all.length() - 10); i--) {
				JSONObject e = all.getJSONObject(i);
				b.append("<p>用户").append(e.getString("uid")).append("兑换了").append(e.getInt("amount")).append("元")
						.append(s.data.getJSONObject("exchangeTypes").getString(e.getString("type"))).append("</p>");
			}
			return StubServer.html("兑换公告", b.length() == 0 ? "暂无兑换" : b.toString());
		});
		s.pages.put("exchangeResult", req -> {
			JSONObject last = null;
			JSONArray all = s.list("exchanges");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("uid").equals(req.get("uid"))) last = all.getJSONObject(i);
			}
			return StubServer.html("兑换结果", last == null ? "暂无兑换" : "您兑换的" + last.getInt("amount") + "元"
					+ s.data.getJSONObject("exchangeTypes").getString(last.getString("type")) + "已提交，预计三日内到账");
		});
		s.pages.put("invitation", req -> {
			StringBuilder b = new StringBuilder();
			JSONArray users = s.list("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject f = users.getJSONObject(i);
				if (!f.optString("inviter").equals(req.get("uid"))) continue;
				b.append("<p>一级好友 ").append(f.getString("account")).append("</p>");
				for (int j = 0; j < users.length(); j++) {
					JSONObject f2 = users.getJSONObject(j);
					if (f2.optString("inviter").equals(f.get("uid").toString())) b.append("<p>二级好友 ").append(f2.getString("account")).append("</p>");
				}
			}
			return StubServer.html("邀请明细", b.length() == 0 ? "暂无好友" : b.toString());
		});
		s.pages.put("help", req -> StubServer.html("帮助", s.data.getString("helpText")));
		s.pages.put("duobao", req -> StubServer.html("一元夺宝", req.user == null ? "请先登录" : "我的乐币：" + req.user.optLong("exchange")));
		s.pages.put("duobao2", req -> page(s, req, "我的夺宝", "received", new String[] { "time", "message" }));
		s.pages.put("duobao3", req -> StubServer.html("晒单", "已有" + s.list("received").length() + "位用户确认收到奖品"));
		s.pages.put("forgetPassword", req -> StubServer.html("忘记密码", req.user == null ? "请先登录"
				: "您的账号：" + req.user.getString("account") + "，请联系客服重设密码"));
		s.pages.put("findAccount", req -> {
			JSONObject u = req.user != null ? req.user : s.find("users", "deviceid", req.get("deviceid"));
			return StubServer.html("找回账号", u == null ? "该设备没有账号" : "您的账号：" + u.getString("account"));
		});
	}

	/** Sets a field of the caller's account unless another account holds that value. */
	static JSONObject bind(StubServer s, StubServer.Req req, String field, String value) throws Exception {
		if (req.user == null) return StubServer.err("用户不存在");
		if (value.isEmpty()) return StubServer.err("请输入账号");
		JSONObject other = s.find("users", field, value);
		if (other != null && other != req.user) return StubServer.err("该账号已绑定其他用户");
		req.user.put(field, value);
		return new JSONObject().put("errMsg", "");
	}

	/** A page listing the caller's rows of a state list, newest first. */
	static String page(StubServer s, StubServer.Req req, String title, String list, String[] fields) throws Exception {
		StringBuilder b = new StringBuilder();
		JSONArray all = s.list(list);
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (!o.optString("uid").equals(req.get("uid"))) continue;
			b.append("<p>");
			for (String f : fields) {
				b.append(f.equals("type") ? s.data.getJSONObject("exchangeTypes").getString(o.getString(f)) : o.opt(f)).append(' ');
			}
			b.append("</p>");
		}
		return StubServer.html(title, b.length() == 0 ? "暂无记录" : b.toString());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
