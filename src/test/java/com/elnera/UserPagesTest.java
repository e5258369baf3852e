/*
 * Robolectric tests of the screens that load web pages or react to push broadcasts: the record
 * pages, push notifications and the message list, help and task feedback, the JavaScript bridge
 * and downloads on web screens, and the lucky-draw tab. start() gives every test a fresh stub
 * server and uid 10001 before any screen opens, and stop() stops that server afterwards. Web views
 * are inspected through Robolectric shadows for the last loaded URL, the JavaScript interfaces,
 * the clients and the listeners, so no page content is rendered.
 */
package com.elnera;

import static com.elnera.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.elnera.cache.*;
import com.elnera.model.*;
import com.elnera.ttdr.R;
import com.elnera.ui.*;
import com.elnera.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = Host.server(0);
		prefs().setUid("10001");
	}

	@After
	public void stop() throws Exception {
		Host.settle();
		server.stop();
	}

	@Test
	public void recordPagesShowTheRecordUrls() throws Exception {
		// order 1 must select the exchange record tab.
		Activity r = open(RecordActivity.class, new Intent().putExtra("order", 1));
		assertTrue(r.findViewById(R.id.tv_exchange_record).isSelected());
		ViewGroup pager = (ViewGroup) r.findViewById(R.id.viewpager);
		// A TreeSet sorts and de-duplicates the paths, so the assertion does not depend on the
		// pager's child order. server.base() is stripped so that only the path and query are
		// compared.
		java.util.TreeSet<String> pages = new java.util.TreeSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webview)).getLastLoadedUrl().replace(server.base(), ""));
		}
		assertEquals("[/page/exchangeRecord?uid=10001&deviceid=, /page/invitation?uid=10001&deviceid=, "
				+ "/page/taskRecord?uid=10001&deviceid=]", pages.toString());
		Activity old = open(RecordActivityOld.class, new Intent().putExtra("order", 2));
		assertEquals("邀请明细", text(old, R.id.title));
	}

	/**
	 * Broadcasts to this app's package only, carrying the notification id, the extra JSON and a
	 * fixed registration id, then idles the main looper so the receiver has run before the caller
	 * checks anything. extra is null for actions that need none.
	 */
	private void push(String action, int id, String extra) {
		Host.app().sendBroadcast(new Intent(action).setPackage(Host.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id).putExtra(JPushInterface.EXTRA_EXTRA, extra)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "rid-7"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pushStoresAndOpensByTypeAndMessagesListThem() throws Exception {
		// The registration broadcast must reach the server as the user's regid, so the test waits
		// until it is stored there.
		push(JPushInterface.ACTION_REGISTRATION_ID, 0, null);
		Host.until(() -> "rid-7".equals(server.user("10001").optString("regid")));
		String opened = "";
		// Types 1 to 5 each get a received push and then an opened push with the same id. Opening
		// leads by type: 1 to the menu web page, 2 to MessageActivity type 1, 3 to MessageActivity
		// type 0, 4 to the push's own url, and 5 to RecordActivityOld order 1. Everything from
		// deviceid on is cut from the result.
		for (int t = 1; t <= 5; t++) {
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, t, new JSONObject().put("type", "" + t)
					.put("title", "消息" + t).put("content", "内容" + t).put("url", "http://p.example/" + t).toString());
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, t, null);
			opened += startedWith().replaceAll("deviceid=.*", "") + ",";
		}
		assertEquals("WebActivity " + server.base() + "/page/menu?uid=10001&,MessageActivity 1,MessageActivity 0,"
				+ "WebActivity http://p.example/4,RecordActivityOld 1,", opened);
		// A second opened push for id 2 starts no activity.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 2, null);
		assertNull(Host.started());
		Activity mine = open(MessageActivity.class, new Intent().putExtra("type", 1));
		// The type 1 message list shows only the stored type-2 push. Its decor view texts are
		// joined with " | ".
		assertEquals("我的消息 | 消息2 | 内容2 | ", Host.texts(mine.getWindow().getDecorView()));
	}

	@Test
	public void helpOpensFeedbackAndATaskFeedbackReportsThePlayedTrial() throws Exception {
		// Task 501 with package com.game.xxl is seeded on the server, in the local task table and
		// in TaskCache. Its AppTask first holds 60 against 120, which gives the too-little-trial
		// refusal later on.
		server.list("tasks").put(new JSONObject().put("id", 501).put("title", "消消乐").put("score", 20000));
		TaskListDao.getInstance(Host.app()).deleteAll();
		TaskListDao.getInstance(Host.app()).insertTask(new TaskItem(501, "消消乐", "", "com.game.xxl", "", "", 1, "", 120, 20000, 1, 0, 1, "", 1));
		TaskCache.getInstance(Host.app()).saveTask(new AppTask(501, "com.game.xxl", "1", 60, 120));
		Activity help = open(HelpActivity.class, null);
		assertTrue(url(help, R.id.webview).contains("/page/help?uid=10001"));
		Host.tap(help, R.id.feedback);
		FeedbackActivity fb = Host.launchNext(FeedbackActivity.class);
		Host.tap(fb, R.id.feekback_copy_btn);
		// The copy button must put nine zeros on the clipboard.
		assertEquals("000000000", clip());
		pick(fb, "任务问题", "试玩任务", "消消乐");
		// Each pass adds one missing piece before submitting: first the content, then a contact,
		// then the package installed through the shadow package manager. The refusal therefore
		// moves from empty content, to no contact, to app not installed, to too little trial time.
		String[] toasts = { "反馈内容不能为空", "请至少填写一种联系方式", "您还没有安装该任务的应用，请先下载安装", "试玩时间不足2分钟，请继续试玩后再反馈" };
		for (int i = 0; i < 4; i++) {
			if (i == 1) type(fb, R.id.feedback_content, "没有奖励");
			if (i == 2) type(fb, R.id.feedback_phone, "qq123");
			if (i == 3) {
				PackageInfo pi = new PackageInfo();
				pi.packageName = "com.game.xxl";
				shadowOf(fb.getPackageManager()).installPackage(pi);
			}
			Host.tap(fb, R.id.submit);
			assertEquals(toasts[i], Host.toast(null));
		}
		// Raising the recorded time to 130 against 120 lets the feedback through. The server
		// numbers it 1, the app opens MessageActivity type 1, and the task's 20000 is added to the
		// user's total of 5200.
		TaskCache.getInstance(Host.app()).saveTask(new AppTask(501, "com.game.xxl", "1", 130, 120));
		Host.tap(fb, R.id.submit);
		assertEquals("反馈已收到（编号1），我们会尽快处理", Host.toast(null));
		assertEquals("MessageActivity 1", startedWith());
		assertEquals(5200 + 20000, server.user("10001").getLong("total"));
		// Once the played trial is reported, its AppTask row is deleted.
		Host.until(() -> AppTaskDao.getInstance(Host.app()).queryById(501) == null);
		// The second category needs no task. With content and contact filled in, it is accepted as
		// number 2.
		pick(fb, "兑换问题");
		type(fb, R.id.feedback_content, "没到账");
		type(fb, R.id.feedback_phone, "qq123");
		Host.tap(fb, R.id.submit);
		assertEquals("反馈已收到（编号2），我们会尽快处理", Host.toast(null));
	}

	/**
	 * names[g] is matched only among the children of group g, and a match is selected by clicking
	 * the child's view. A name with no match clicks nothing, and groups beyond names.length are
	 * left alone.
	 */
	private static void pick(Activity fb, String... names) {
		ExpandableListView list = (ExpandableListView) fb.findViewById(R.id.expandlist);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < names.length; g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (a.getChild(g, c).equals(names[g])) a.getChildView(g, c, false, null, list).performClick();
			}
		}
	}

	@Test
	public void webScreensKeepTheBridgeOnTheSiteTheyOpenedAndSurviveDownloadsNoAppTakes() throws Exception {
		TaskItem task = new TaskItem(8101, "高价", "", "com.example.qianguan", "", "", 8, "", 0, 5000, 1, 0, 1, "", 1);
		ActiveInfo active = new ActiveInfo(1, "活动", "", "", "", "http://p.example/e", "0", "");
		Activity[] screens = { open(HelpActivity.class, null), open(HighPriceActivity.class, new Intent().putExtra("task", task)),
				open(WebActivity.class, new Intent().putExtra("title", "活动").putExtra("url", "http://p.example/a")),
				open(WebActiveActivity.class, new Intent().putExtra("active", active)) };
		// checkActivities(true) makes startActivity throw when no activity can take the intent, so
		// the download calls below check that an unhandled apk download does not crash the screen.
		app().checkActivities(true);
		for (Activity a : screens) {
			WebView web = (WebView) a.findViewById(R.id.webview);
			String own = url(a, R.id.webview);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// Navigating to another host must remove the demo bridge, and loading the screen's own
			// URL again must restore it.
			client.shouldOverrideUrlLoading(web, "http://other.example/x");
			assertNull(own, shadowOf(web).getJavascriptInterface("demo"));
			client.shouldOverrideUrlLoading(web, own);
			assertNotNull(own, shadowOf(web).getJavascriptInterface("demo"));
			// After leaving for another site, Back must return to the page's own URL with the
			// bridge present again.
			if (a instanceof WebActivity || a instanceof WebActiveActivity) { // these go back in the page's history
				shadowOf(web).pushEntryToHistory(own);
				client.shouldOverrideUrlLoading(web, "http://other.example/y");
				shadowOf(web).pushEntryToHistory("http://other.example/y");
				a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertNotNull(own, shadowOf(web).getJavascriptInterface("demo"));
			}
			DownloadListener download = shadowOf(web).getDownloadListener();
			// Not every screen sets a download listener, so the download is only fired where one
			// exists.
			if (download != null) download.onDownloadStart("http://other.example/x.apk", "", "", "application/vnd.android.package-archive", 1);
		}
	}

	@Test
	public void webPageAndLuckyDrawTab() throws Exception {
		WebActivity web = open(WebActivity.class, new Intent().putExtra("title", "活动").putExtra("url", "http://p.example/a"));
		assertEquals("活动 http://p.example/a", text(web, R.id.title) + " " + url(web, R.id.webview));
		((JsBridge) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("demo")).oncopy("abc");
		confirm();
		assertEquals("abc", clip());

		MainActivity main = main("10001");
		Host.tap(main, R.id.tab_duobao);
		// The web view is looked up from the root of the lebi view, so the one found is in the
		// same view tree as the tab's balance.
		WebView wv = (WebView) main.findViewById(R.id.lebi).getRootView().findViewById(R.id.webview);
		assertEquals("我的乐币：3100", text(main, R.id.lebi));
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/page/duobao?uid=10001"));
		// Menu items are tapped in the order 2, 3, 1. The first two load duobao2 and duobao3; the
		// third loads nothing new but reloads once, which gives "duobao3 duobao3 1".
		int[] items = { R.id.more_menu2, R.id.more_menu3, R.id.more_menu1 };
		String loaded = "";
		for (int item : items) {
			Host.tap(main, R.id.moremenu);
			app().getLatestPopupWindow().getContentView().findViewById(item).performClick();
			loaded += shadowOf(wv).getLastLoadedUrl().replaceAll(".*/page/|\\?.*", "") + " ";
		}
		assertEquals("duobao2 duobao3 duobao3 1", loaded + shadowOf(wv).getReloadInvocations());
		// A page alert shows a dialog. Its negative button sends the alert text to the server's
		// received list.
		shadowOf(wv).getWebChromeClient().onJsAlert(wv, shadowOf(wv).getLastLoadedUrl(), "奖品A", new JsResult(r -> { }));
		answer(DialogInterface.BUTTON_NEGATIVE);
		Host.until(() -> server.list("received").length() == 1);
		assertEquals("奖品A", server.list("received").getJSONObject(0).getString("message"));
		// While the web view can go back, Back goes back inside it once instead of leaving main.
		shadowOf(wv).setCanGoBack(true);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		app().checkActivities(true);
		shadowOf(wv).getDownloadListener().onDownloadStart("http://other.example/x.apk", "", "", "application/vnd.android.package-archive", 1);
	}
}
