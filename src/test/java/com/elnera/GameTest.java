/*
 * Checks the login and pay bridges against the stub server's balances and answers. Each test
 * starts from a fresh server whose pay endpoint comes from HTTPURLBase.pay. It signs a user in
 * through GameExample.runGame, then calls the bridges with a Proxy and reads the JSON written into
 * it. Balances are checked on the server record afterwards, so a test shows both the answer and
 * its effect.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnera.GameExample.Proxy;
import com.izmza.gamerun.PlayActivity;
import com.izmza.http.HTTPURLBase;

import org.egret.egretruntimelauncher.nest.NestLoginImpl;
import org.egret.egretruntimelauncher.nest.NestPayImpl;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The game bridges as the runtime calls them, on a game started by GameRunActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Pointing pay at the new server must come after Host.server, because each server gets its
		// own base address.
		server = Host.server(0);
		HTTPURLBase.pay = server.base() + "/api/pay";
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		server.stop();
	}

	/**
	 * Parses on every call, so asserts always read the proxy's latest answer.
	 */
	private static JSONObject answer(Proxy p) throws Exception {
		return new JSONObject(p.answer);
	}

	/**
	 * Waits for an answer, so this only fits paths that do answer: a balance payment or a failure.
	 * An order that opens the page would time out here.
	 */
	private static Proxy pay(String price) throws Exception {
		final Proxy p = new Proxy(GameExample.goods(price));
		new NestPayImpl().pay(p);
		Host.until(() -> p.answer != null);
		return p;
	}

	@Test
	public void loginAnswersTheSignedInUser() throws Exception {
		NestLoginImpl login = new NestLoginImpl(GameExample.runGame("10001", "zhangsan", "88001"), new GameExample.Engine());
		Proxy p = new Proxy("{}");
		// isSupport answers status 0 with an empty loginType array.
		login.isSupport(p);
		assertEquals("0", answer(p).getString("status"));
		assertEquals(0, answer(p).getJSONArray("loginType").length());
		login.checkLogin(p);
		// The four fields are joined with "|" so one assert checks them all and shows every value
		// when it fails.
		assertEquals("0|10001|zhangsan|YOUR_APP_KEY", answer(p).getString("result") + "|" + answer(p).getString("userId")
				+ "|" + answer(p).getString("userName") + "|" + answer(p).getString("appKey"));
		// Clearing the answer means that, if login wrote nothing, answer(p) fails instead of
		// rereading the checkLogin reply.
		p.answer = null;
		login.login(p);
		assertEquals("10001", answer(p).getString("userId"));
	}

	@Test
	public void payFromBalanceCompletes() throws Exception {
		GameExample.runGame("10001", "zhangsan", "88001");
		Proxy p = pay("2");
		assertEquals("0", answer(p).getString("result"));
		assertEquals("支付完成", answer(p).getString("errorMessage"));
		// The seeded 3100 less 2000 for the 2-yuan order leaves 1100.
		assertEquals(1100, server.user("10001").getLong("exchange"));
	}

	@Test
	public void payShortOfBalanceOpensThePaymentPage() throws Exception {
		// User 10002 holds 800, less than the 2000 that the order needs.
		GameExample.runGame("10002", "lisi_01", "88001");
		Proxy p = new Proxy(GameExample.goods("2"));
		new NestPayImpl().pay(p);
		Activity play = Host.launchNext(PlayActivity.class);
		WebView web = (WebView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
		// The page URL carries the new order's id, which is 1 on a fresh server.
		assertEquals(server.base() + "/page/gamePay?orderid=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("支付", play.getTitle().toString());
		// No answer is written while the page is open, which is why this test does not use pay().
		assertNull(p.answer);
		// The balance is left at 800, because nothing is taken before the page is paid.
		assertEquals(800, server.user("10002").getLong("exchange"));
	}

	@Test
	public void payFailsForAnUnknownGameOrAFailedPost() throws Exception {
		// An appid the server does not know makes the order fail.
		GameExample.runGame("10001", "zhangsan", "99999");
		Proxy p = pay("2");
		assertEquals("-2|支付失败", answer(p).getString("result") + "|" + answer(p).getString("errorMessage"));
		// The pay URL is changed to an endpoint the server does not have, so the request itself
		// fails.
		HTTPURLBase.pay = server.base() + "/api/none";
		p = pay("2");
		assertEquals("-2|支付失败", answer(p).getString("result") + "|" + answer(p).getString("errorMessage"));
		// Neither failure charged anything: 10001 still holds the seeded 3100.
		assertEquals(3100, server.user("10001").getLong("exchange"));
	}
}
