/*
 * Plays one game session through the Egret bridge classes as the runtime would, and prints each
 * answer. runGame stores the signed-in user in AppPrefs and builds GameRunActivity. The login
 * bridge methods are then called by name with a Proxy, and the bridge writes its JSON answer into
 * the proxy. Each pay either answers at once or starts PlayActivity. In the second case the page
 * URL is fetched from the stub server and printed. runGame, goods, Engine and Proxy are also used
 * by GameTest.
 */
package com.elnera;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnera.util.AppPrefs;
import com.izmza.gamerun.GameRunActivity;
import com.izmza.gamerun.PlayActivity;
import com.izmza.http.HTTPURLBase;

import org.egret.egretruntimelauncher.nest.NestLoginImpl;
import org.egret.egretruntimelauncher.nest.NestPayImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/**
 * Example (not a test): plays the Egret runtime against the server stand-in. User 10001 (zhangsan) is
 * signed in, GameRunActivity runs game 88001, and the runtime creates the bridges (NestLoginImpl with its
 * engine, NestPayImpl) and calls them with its proxy; each JSON answer the proxy gets is printed. Two
 * 2-yuan orders: the first is paid from the balance, the second opens the payment page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/** The runtime's game engine: its options, read by NestLoginImpl. */
	public static class Engine {
		/**
		 * Only the game-id key gets 88001; every other option key gets "ttdr".
		 */
		public Object getOption(String key) {
			return "egret.runtime.gameId".equals(key) ? "88001" : "ttdr";
		}
	}

	/** The runtime's proxy of one call: the game's params, the app info and the answer. */
	public static class Proxy {
		/**
		 * The JSON the game passed in, read back by the bridge through getParam.
		 */
		private final String param;
		/**
		 * Stays null until the bridge calls callback, so waiting on it shows whether an answer
		 * came.
		 */
		public String answer;

		public Proxy(String param) {
			this.param = param;
		}

		public String getParam() {
			return param;
		}

		public String getAppInfo() {
			return "{\"appId\":\"88001\"}";
		}

		public void callback(String json) {
			answer = json;
		}
	}

	/**
	 * The uid and username are written before the activity is built, and the login bridge later
	 * reports these values.
	 */
	public static Activity runGame(String uid, String username, String appid) {
		AppPrefs.getInstance(Host.app()).setUid(uid);
		AppPrefs.getInstance(Host.app()).setUsername(username);
		Intent intent = new Intent(Host.app(), GameRunActivity.class)
				.putExtra("game", new GameRunActivity.Game(appid)).putExtra("channelCode", "ttdr");
		return Robolectric.buildActivity(GameRunActivity.class, intent).setup().get();
	}

	/**
	 * Builds one item with its price as a string, for example goods("2") gives goodsprice "2" and
	 * goodscount "1".
	 */
	public static String goods(String price) {
		return "{\"goodsid\":\"g1\",\"goodsname\":\"金币礼包\",\"goodsprice\":\"" + price
				+ "\",\"goodscount\":\"1\",\"extra\":\"role=1\"}";
	}

	@Test
	public void run() throws Exception {
		StubServer server = Host.server(0);
		// Sends orders to the stub server's pay endpoint instead of the built-in address.
		HTTPURLBase.pay = server.base() + "/api/pay";
		NestLoginImpl login = new NestLoginImpl(runGame("10001", "zhangsan", "88001"), new Engine());
		for (String call : new String[] { "isSupport", "checkLogin", "login" }) {
			Proxy p = new Proxy("{}");
			// Each method is looked up by its name with an Object parameter and invoked, the same
			// way the runtime calls the bridge.
			NestLoginImpl.class.getMethod(call, Object.class).invoke(login, p);
			System.out.println("== " + call + " -> " + p.answer);
		}
		// User 10001 starts at 3100, and one 2-yuan order takes 2000 of it. The first order leaves
		// 1100, which is short for the second, so the second opens the page.
		for (int i = 1; i <= 2; i++) {
			final Proxy p = new Proxy(goods("2"));
			new NestPayImpl().pay(p);
			// The wait ends on an answer (a dummy Intent) or on a started activity. Host.started
			// also takes that intent off the queue, so it can be launched just once.
			Intent page = Host.until(() -> p.answer != null ? new Intent() : Host.started());
			System.out.println("== pay " + goods("2") + " -> " + (p.answer != null ? p.answer : "PlayActivity"));
			if (p.answer == null) {
				Activity play = Robolectric.buildActivity(PlayActivity.class, page).setup().get();
				// The page WebView is the first child of the content view.
				WebView web = (WebView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
				String url = Shadows.shadowOf(web).getLastLoadedUrl();
				// The page is fetched directly from the loaded URL, because Robolectric's WebView
				// renders nothing.
				try (InputStream in = new URL(url).openStream()) {
					System.out.println("   " + play.getTitle() + ": " + url + "\n   " + new String(in.readAllBytes(), "UTF-8"));
				}
			}
		}
		server.stop();
	}
}
