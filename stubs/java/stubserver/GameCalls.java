// Stand-in server calls (not the real service): the game pay call. The token is the user's uid; an order
// costs goodsprice x goodscount yuan at the game's pointsPerYuan and is paid from the user's exchange
// points when they cover it, otherwise it waits on a payment page (/page/gamePay).
package stubserver;

import org.json.JSONObject;

class GameCalls {

	static void register(final StubServer s) {
		s.api.put("pay", req -> {
			JSONObject user = s.user(req.get("token"));
			JSONObject game = s.find("games", "appid", req.get("appid"));
			if (user == null || game == null) {
				return new JSONObject().put("code", 1).put("msg", user == null ? "用户不存在" : "游戏不存在");
			}
			double yuan = Double.parseDouble(req.get("goodsprice")) * req.getInt("goodscount");
			long cost = Math.round(yuan * game.getInt("pointsPerYuan"));
			int id = s.list("gameOrders").length() + 1;
			JSONObject order = new JSONObject().put("id", id).put("uid", user.getInt("uid")).put("appid", game.getString("appid"))
					.put("goodsid", req.get("goodsid")).put("goodsname", req.get("goodsname")).put("yuan", yuan)
					.put("cost", cost).put("extra", req.get("extra")).put("channel", req.get("channel"));
			s.list("gameOrders").put(order);
			JSONObject data = new JSONObject().put("orderid", id);
			if (user.optLong("exchange") >= cost) {
				user.put("exchange", user.optLong("exchange") - cost);
				order.put("status", 1);
				data.put("status", 1);
			} else {
				order.put("status", 2);
				data.put("status", 2).put("url", s.base() + "/page/gamePay?orderid=" + id);
			}
			return new JSONObject().put("code", 0).put("data", data);
		});
		s.pages.put("gamePay", req -> {
			JSONObject o = s.find("gameOrders", "id", req.get("orderid"));
			if (o == null) return StubServer.html("游戏支付", "订单不存在");
			JSONObject user = s.user(String.valueOf(o.getInt("uid")));
			return StubServer.html("游戏支付", "订单 " + o.getInt("id") + "：" + o.getString("goodsname") + "，共 "
					+ o.getDouble("yuan") + " 元（" + o.getLong("cost") + " 积分，余额 " + user.optLong("exchange") + " 积分）");
		});
	}
}
