/*
 * Exercises the web-backed reward screens against the stub server: the red-bag page and its JS
 * bridge, the promotion page, the event list and the home banner. Each page is fetched with get()
 * to find the text it would hand to the app, and the WebView's shadow callbacks are then called by
 * hand with that text. copied() confirms the copy dialog and waits until the clipboard holds
 * exactly the expected text.
 */
package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.elnera.ttdr.R;
import com.elnera.ui.ActiveActivity;
import com.elnera.ui.RedbagActivity;
import com.elnera.ui.RedbagListActivity;
import com.elnera.ui.SpreadActivity;
import com.elnera.ui.WebActiveActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.ApiClient;
import com.elnera.util.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7-9: the red-bag and promotion pages, and the events. */
@RunWith(RobolectricTestRunner.class)
public class RewardPagesTest extends RewardBase {

	static void copied(String text) throws Exception {
		ok("已复制到剪贴板");
		ClipboardManager cm = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Polls instead of asserting once; a clip holding other text keeps the wait going.
		Host.until(() -> cm.getPrimaryClip() != null && text.equals(cm.getPrimaryClip().getItemAt(0).getText().toString()));
	}

	@Test
	public void redbagPageKeepsTheBridgeOnItsHostAndRecordOpensTheList() throws Exception {
		home().findViewById(R.id.home_entry_redbag).performClick();
		RedbagActivity a = Host.launchNext(RedbagActivity.class);
		WebView web = (WebView) a.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = get(url);
		assertTrue(page.contains("lisi_01 的红包 50乐币"));
		((JsBridge) shadowOf(web).getJavascriptInterface("demo")).oncopy(between(page, "oncopy('", "')"));
		copied("a1b2c3");

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Loading a URL off the page's host must remove the "demo" bridge, and loading the
		// original URL again must add it back.
		client.shouldOverrideUrlLoading(web, "http://www.reward.example/r/a1b2c3");
		assertNull(shadowOf(web).getJavascriptInterface("demo"));
		client.shouldOverrideUrlLoading(web, url);
		assertNotNull(shadowOf(web).getJavascriptInterface("demo"));

		a.findViewById(R.id.record).performClick();
		RedbagListActivity list = Host.launchNext(RedbagListActivity.class);
		// The record screen loads the same URL as the red-bag page.
		assertEquals(url, shadowOf((WebView) list.findViewById(R.id.webview)).getLastLoadedUrl());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a download no installed app takes
		// With activity checks on, an apk download that no app handles must still leave the page
		// open.
		shadowOf(web).getDownloadListener().onDownloadStart(url + "/a.apk", "", "", "application/vnd.android.package-archive", 1);
		assertFalse(a.isFinishing());
	}

	@Test
	public void spreadPageAlertCopiesItsTextAndShareOpensTheBoard() throws Exception {
		home().findViewById(R.id.user_menu_spread).performClick();
		SpreadActivity a = Host.launchNext(SpreadActivity.class);
		WebView web = (WebView) a.findViewById(R.id.spread_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		String link = between(get(url), "alert('", "')");
		// The page's alert carries the promotion link, and the same link must land on the
		// clipboard.
		assertEquals("http://www.reward.example/r/a1b2c3", link);
		shadowOf(web).getWebChromeClient().onJsAlert(web, url, link, new JsResult(r -> {}));
		copied(link);
		a.findViewById(R.id.sharebtn).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void eventListOpensOpenEventsAndToastsGoneOnes() throws Exception {
		home().findViewById(R.id.home_entry_active).performClick();
		ActiveActivity a = Host.launchNext(ActiveActivity.class);
		ListView list = (ListView) a.findViewById(R.id.active_list);
		// Four children: spacer rows at 0 and 3 around the two events.
		Host.until(() -> list.getChildCount() == 4);
		assertEquals("新人登录送乐币 | 2024-01-01 | 进行中 | ", Host.texts(list.getChildAt(1)));
		assertEquals("春节红包雨 | 2020-01-20 | ", Host.texts(list.getChildAt(2)));
		// An open event opens a WebActivity showing its page, while an ended one only toasts.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent page = Host.opened(WebActivity.class);
		assertTrue(get(page.getStringExtra("url")).contains("活动期间每天登录即可领取乐币。"));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Host.toast("该活动已结束");
		assertFalse(list.getAdapter().isEnabled(0) || list.getAdapter().isEnabled(3)); // taps on the spacers reach no item
		assertNotSame(list.getChildAt(0), list.getChildAt(3));
	}

	@Test
	public void homeBannerOpensTheEventItsMoreButtonTheListAndIsCached() throws Exception {
		ViewPager banner = (ViewPager) home().findViewById(R.id.home_banner);
		Host.until(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		WebActiveActivity w = Host.launchNext(WebActiveActivity.class);
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(get(url).contains("<h3>新人登录送乐币</h3>"));
		w.findViewById(R.id.more).performClick();
		Host.opened(ActiveActivity.class);
		assertTrue(w.isFinishing());

		// A closed local port cuts off the API, so the second home screen can fill its banner only
		// from the cache, with the same two entries.
		ApiClient.SERVER = "http://127.0.0.1:1";
		ViewPager cached = (ViewPager) home().findViewById(R.id.home_banner);
		Host.until(() -> cached.getAdapter() != null && cached.getAdapter().getCount() == 2);
	}
}
