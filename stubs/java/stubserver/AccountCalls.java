// Stand-in server calls (not the real service): accounts, profiles, the push id, the upgrade check
// and the control file.
package stubserver;

import org.json.JSONObject;

class AccountCalls {

	static void register(final StubServer s) {
		s.raw.put("/dl/empty_control.json", req -> s.data.getJSONObject("control").toString());

		s.api.put("newAccount", req -> {
			JSONObject u = newUser(s, null, Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8), req);
			u.put("total", s.data.optLong("newUserBonus"));
			u.put("exchange", s.data.optLong("newUserBonus"));
			return profile(s, req, u);
		});
		s.api.put("fetchAccount", req -> {
			JSONObject u = req.user != null ? req.user : s.find("users", "deviceid", req.get("deviceid"));
			return u == null ? StubServer.err("该设备没有账号") : new JSONObject().put("account", u.getString("account"));
		});
		s.api.put("login", req -> {
			JSONObject u = s.find("users", "account", req.get("username"));
			if (u == null || !u.getString("password").equals(req.get("password"))) {
				return StubServer.err("用户名或密码错误");
			}
			return new JSONObject().put("id", u.getInt("uid")).put("account", u.getString("account"))
					.put("qq", u.optString("qq")).put("alipay", u.optString("alipay"));
		});
		s.api.put("register", req -> {
			if (s.find("users", "account", req.get("username")) != null) {
				return StubServer.err("用户名已存在");
			}
			JSONObject u = newUser(s, req.get("username"), req.get("password"), req);
			return new JSONObject().put("id", String.valueOf(u.getInt("uid"))).put("account", u.getString("account"));
		});
		s.api.put("userInfo", req -> req.user == null ? StubServer.err("用户不存在") : profile(s, req, req.user));
		s.api.put("channel", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			req.user.put("channel", req.get("channel"));
			return new JSONObject().put("status", 1);
		});
		s.api.put("regId", req -> {
			if (req.user == null) return StubServer.err("用户不存在");
			req.user.put("regid", req.get("regid"));
			return new JSONObject().put("status", 1).put("errMsg", "");
		});
		s.api.put("upgrade", req -> {
			JSONObject up = s.data.getJSONObject("upgrade");
			boolean newer = up.getInt("version") > req.getInt("version");
			return new JSONObject().put("isUpgrade", newer && up.getBoolean("force"))
					.put("isTipUpgrade", newer && !up.getBoolean("force"))
					.put("dlurl", s.base() + up.getString("dlurl")).put("message", up.getString("message"));
		});
		s.raw.put("/files/app.apk", req -> ("APK v" + s.data.getJSONObject("upgrade").getInt("version")).getBytes("UTF-8"));
		s.pages.put("findAccountText", req -> {
			JSONObject u = req.user != null ? req.user : s.find("users", "deviceid", req.get("deviceid"));
			return u == null ? "该设备没有账号" : "您的账号：" + u.getString("account");
		});
		s.pages.put("helpText", req -> s.data.getString("helpText"));
	}

	static JSONObject newUser(StubServer s, String account, String password, StubServer.Req req) throws Exception {
		int uid = s.data.getInt("nextUid");
		s.data.put("nextUid", uid + 1);
		JSONObject u = new JSONObject().put("uid", uid).put("account", account != null ? account : "u" + uid)
				.put("password", password).put("deviceid", req.get("deviceid")).put("total", 0).put("exchange", 0)
				.put("inviteCode", Integer.toHexString(uid * 2654435 & 0xfffffff));
		for (String f : new String[] { "alipay", "qq", "mobile", "weixin", "email", "introlvl", "inviter", "regid", "xtdBtn" }) {
			u.put(f, "");
		}
		for (String f : new String[] { "todayTotal", "inviteTotal", "inviteSize", "inviteTwoSize" }) {
			u.put(f, 0);
		}
		u.put("introRadio", "10");
		s.list("users").put(u);
		return u;
	}

	/** The profile the app reads: every field of the user except the password, the invite income and the caller's ip. */
	static JSONObject profile(StubServer s, StubServer.Req req, JSONObject u) throws Exception {
		JSONObject p = new JSONObject(u.toString());
		p.remove("password");
		long earned = 0;
		for (int i = 0; i < s.list("users").length(); i++) {
			JSONObject f = s.list("users").getJSONObject(i);
			if (f.optString("inviter").equals(u.get("uid").toString())) earned += f.optLong("total");
		}
		p.put("inviteTotal", earned * u.optLong("introRadio") / 100);
		p.put("ip", req.ip);
		return p;
	}
}
