/*
 * Robolectric tests of the Talrozo wall library: registering a user and opening its offers page
 * from the wall list, paying once for a completed ad, watching the tried page through the
 * foreground task, and the score calls. Results reach the test through listener, which appends
 * every callback as a string to the heard list; next removes those strings in arrival order. The
 * page is fetched from the stub server at the WebView's last loaded URL, and its JavaScript calls
 * are replayed by reflection on the bridge named talrozo, so no script runs.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.ui.WallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.talrozo.Talrozo;
import cn.talrozo.TalrozoOffersActivity;
import cn.talrozo.TalrozoScoreOnListener;
import cn.talrozo.TalrozoSharedPreferenceUtil;
import cn.talrozo.TalrozoUtil;
import stubserver.StubServer;

/** The Talrozo wall: registration, the wall page and its ads, the page watcher, the score calls. */
@RunWith(RobolectricTestRunner.class)
public class WallTalrozoTest {

	StubServer server;
	Context ctx;
	/**
	 * A synchronized list, because callbacks may append to it while next removes from it.
	 */
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	final TalrozoScoreOnListener listener = new TalrozoScoreOnListener() {
		public void talrozoScoreListener(int type, int total, int change, String unit, String appId, String appName) {
			// Score callbacks are recorded as type:total:change followed directly by the unit and
			// the app name, for example 4:120:120金币天天消消乐.
			heard.add(type + ":" + total + ":" + change + unit + appName);
		}

		public void talrozoErrorListener(String error) {
			heard.add(error);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = WallTest.setUpWall();
		ctx = Host.app();
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		server.stop();
	}

	String next() throws Exception {
		// Gives null while nothing has been heard; otherwise removes and returns the oldest entry.
		return Host.until(() -> heard.isEmpty() ? null : heard.remove(0));
	}

	void registered() throws Exception {
		// Registration counts as finished once TalrozoUtil.getUid returns a non-empty uid.
		Host.until(() -> !TalrozoUtil.getUid(ctx).isEmpty());
	}

	/** The wall page the activity was given, fetched as the WebView would, and its JsBridge. */
	static String page(TalrozoOffersActivity a) throws Exception {
		// The page is read again on every call, so it shows the server's current state, such as an
		// ad already marked as completed.
		try (InputStream in = new URL(shadowOf(web(a)).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static WebView web(TalrozoOffersActivity a) {
		// Relies on the content root's first child being a ViewGroup whose second child is the
		// WebView. Its first child is the tips TextView used in the payment test.
		return (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	static void js(TalrozoOffersActivity a, String call) throws Exception {
		// Accepts name('a') or name('a','b','c'). Group 1 is the method name and groups 2 to 4 are
		// the arguments, so a call without group 3 is invoked with one String and a call with it
		// with three.
		Matcher m = Pattern.compile("(\\w+)\\('([^']*)'(?:,'([^']*)','([^']*)')?\\)").matcher(call);
		assertTrue(call, m.find());
		Object bridge = shadowOf(web(a)).getJavascriptInterface("talrozo");
		Method method = m.group(3) == null ? bridge.getClass().getMethod(m.group(1), String.class)
				: bridge.getClass().getMethod(m.group(1), String.class, String.class, String.class);
		// setAccessible lets the call succeed even when the bridge's class is not public.
		method.setAccessible(true);
		method.invoke(bridge, m.group(3) == null ? new Object[] { m.group(2) } : new Object[] { m.group(2), m.group(3), m.group(4) });
	}

	static String first(String page, String call) {
		// call is placed into the pattern unescaped, so it must be a plain word. The match ends at
		// the first ')', so arguments containing ')' are cut short.
		Matcher m = Pattern.compile(call + "\\('[^)]*\\)").matcher(page);
		return m.find() ? m.group() : null;
	}

	/** Job 3: the Talrozo row registers the user and opens the wall; finishing an ad pays once, a second report shows the errormsg. */
	@Test
	public void wallRowOpensTalrozoAndPaysOnce() throws Exception {
		WallActivity wall = WallTest.openWalls();
		Host.tap(wall.findViewById(R.id.tasklv), "积分墙·Talrozo");
		TalrozoOffersActivity offers = Host.launchNext(TalrozoOffersActivity.class);
		// Tapping the row starts the library with the app's uid 10001, which it stores as
		// client_uid.
		assertEquals("10001", TalrozoSharedPreferenceUtil.getInstance(ctx).getString("client_uid"));
		registered();
		assertEquals(TalrozoUtil.getUid(ctx), server.list("talrozoUsers").getJSONObject(0).getString("uid"));
		assertTrue(shadowOf(web(offers)).getLastLoadedUrl().startsWith(server.base() + "/talrozo/wall?appid=&uid="));

		String complete = first(page(offers), "adComplete");
		// The listener is set only after the page was fetched and just before the first report, so
		// the first callback heard is the payment.
		Talrozo.offerScoreListener = listener;
		js(offers, complete);
		assertEquals("4:120:120金币天天消消乐", next());
		assertTrue(page(offers).contains("天天消消乐 +120 已完成"));
		// Reporting the same ad again produces the error callback and also makes the tips view
		// visible with that text.
		js(offers, complete);
		assertEquals("该广告已完成", next());
		final TextView tips = (TextView) ((ViewGroup) web(offers).getParent()).getChildAt(0);
		Host.until(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("该广告已完成", tips.getText().toString());
	}

	/** Job 3: the page asks TalrozoCheckPage to watch the page to try; it toasts and records it once that page is on top. */
	@Test
	public void checkPageWatchesTheTriedPage() throws Exception {
		Host.tap(WallTest.openWalls().findViewById(R.id.tasklv), "积分墙·Talrozo");
		TalrozoOffersActivity offers = Host.launchNext(TalrozoOffersActivity.class);
		String call = first(page(offers), "checkPage");
		// Cutting 11 characters from the front and 2 from the end removes "checkPage('" and "')",
		// which leaves the page name to try.
		String tried = call.substring(11, call.length() - 2);
		// While the offers activity itself is on top, five seconds pass without any toast.
		top(offers, offers.getComponentName());
		js(offers, call);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Once the tried component is on top, a toast appears within three seconds and exp_page is
		// stored. A further ten seconds add no second toast.
		top(offers, new ComponentName("com.example", tried));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("再体验2分钟，即可获得奖励", ShadowToast.getTextOfLatestToast());
		assertEquals(tried, TalrozoSharedPreferenceUtil.getInstance(ctx).getString("exp_page"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	static void top(TalrozoOffersActivity a, ComponentName c) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = c;
		// Fakes the running-task list with a single task whose topActivity is c, which is what the
		// watcher sees as the page on top.
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	/** Job 4: balance, award and consume answer with the wall server's totals; consuming past the balance gives its errormsg. */
	@Test
	public void scoreCalls() throws Exception {
		Talrozo.getTotalScore(ctx, listener);
		// Before initTalrozo, the score call only reports the initialisation error.
		assertEquals("请初始化，Talrozo.initTalrozo() ", next());
		Talrozo.initTalrozo(ctx, "", "10001");
		registered();
		Talrozo.getTotalScore(ctx, listener);
		// Types 1, 2 and 3 are balance, award and consume. The total goes 0, then 50, then 30.
		// Consuming 31 out of 30 fails with 积分不足 and leaves the total at 30.
		assertEquals("1:0:0金币", next());
		Talrozo.awardScore(ctx, 50, listener);
		assertEquals("2:50:50金币", next());
		Talrozo.consumeScore(ctx, 20, listener);
		assertEquals("3:30:20金币", next());
		Talrozo.consumeScore(ctx, 31, listener);
		assertEquals("积分不足", next());
		Talrozo.getTotalScore(ctx, listener);
		assertEquals("1:30:0金币", next());
	}
}
