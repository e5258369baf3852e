/*
 * Robolectric tests drive the task screens against a StubServer. They cover the tabbed task list,
 * app-download tasks with their pause, resume, install and open steps, activation codes, the watch
 * service that counts app time and reports it, and the new-user package. setUp starts the server
 * and sets uid 10001 and a device id. tearDown settles pending work, unbinds the watch service
 * when MainActivity bound one, then stops the server. Private fields such as tabListViews, the
 * progress bar's text and watchService are read through ReflectionHelpers, and the helpers at the
 * end read or drive those views.
 */
package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elnera.cache.AppTaskDao;
import com.elnera.model.AppTask;
import com.elnera.model.PackageTask;
import com.elnera.model.TaskItem;
import com.elnera.receiver.TaskWatchService;
import com.elnera.ttdr.R;
import com.elnera.ui.*;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.widget.MyProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/** Tasks: the task list, app-download tasks, activation codes, play-time tracking, the new-user package. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * The package of download task 101; tests install it, launch it and record usage for it.
	 */
	static final String PKG = "com.example.xiaoxiaole";
	StubServer server;
	/**
	 * Kept in a field so tearDown can unbind the service it holds; it stays null in tests that
	 * never build MainActivity.
	 */
	MainActivity main;
	Context app;

	@Before
	public void setUp() throws Exception {
		server = Host.server(0);
		app = Host.app();
		AppPrefs.getInstance(app).setUid("10001");
		AppPrefs.getInstance(app).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		// Unbinding only when a service was bound leaves tests without MainActivity untouched.
		if (main != null && ReflectionHelpers.getField(main, "watchService") != null) {
			((TaskWatchService) ReflectionHelpers.getField(main, "watchService")).onUnbind(null);
		}
		server.stop();
	}

	@Test
	public void homeTaskEntryListsTasksByWorkTypeAndOpensEachByTaskWork() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Earlier starts are cleared so launchNext picks up the TaskActivity this click opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.home_entry_task).performClick();
		TaskActivity a = Host.launchNext(TaskActivity.class);
		// One ListView per tab, filled once the load finishes.
		final ListView[] tabs = ReflectionHelpers.getField(a, "tabListViews");
		Host.until(() -> tabs[0].getCount() > 0);
		// names gives "name name |" for each tab. The pattern fixes each tab's first names and
		// their order, and [^|]* lets more names follow without crossing into the next tab.
		assertTrue(names(tabs), names(tabs).matches("开心消消乐 每日阅读签到 [^|]*\\|新品手机广告 注册理财账号 仙侠新游激活码 [^|]*\\|分享赚钱攻略 [^|]*\\|"));

		Host.tap(tabs[0], "开心消消乐");
		// The download task opens AppWebActivity with the task under "object".
		assertEquals(101, ((TaskItem) Host.opened(AppWebActivity.class).getSerializableExtra("object")).getId());
		a.findViewById(R.id.task_radio2).performClick();
		Host.tap(tabs[1], "新品手机广告");
		// Ad and register tasks open a detail dialog, checked by title and message; the activation
		// task opens ActivationActivity.
		assertDetail("广告详情", "查看广告了解新品");
		Host.tap(tabs[1], "注册理财账号");
		assertDetail("任务详情", "请填写注册用的手机号");
		Host.tap(tabs[1], "仙侠新游激活码");
		assertEquals(301, ((TaskItem) Host.opened(ActivationActivity.class).getSerializableExtra("object")).getId());
		a.findViewById(R.id.task_radio3).performClick();
		Host.tap(tabs[2], "分享赚钱攻略");
		Host.opened(ShareActivity.class);

		// a new day: MainActivity reloads the list and its "freshtaskdone" regroups this screen
		server.list("tasks").remove(2);
		// After the server's third task is removed, this broadcast makes the list reload. Tab 1
		// then begins with 注册理财账号, with '|' right before it.
		app.sendBroadcast(new Intent("com.elnera.applist"));
		Host.until(() -> names(tabs).contains("|注册理财账号 仙侠新游激活码 "));

		// Toasts are reset so the refresh toast found below comes from this tap.
		ShadowToast.reset();
		a.findViewById(R.id.load_btn).performClick();
		Host.toast("刷新完成");
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_btn).getVisibility());
	}

	@Test
	public void emptyListShowsThePanelAndItsButtonLoadsAgain() throws Exception {
		// With an unreachable server the first load fails: the no-task panel shows, the spinner
		// dialog is closed and the pager is hidden.
		ApiClient.SERVER = "http://127.0.0.1:1";
		final TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
		Host.until(() -> a.findViewById(R.id.notasklin).getVisibility() == View.VISIBLE);
		assertFalse("the first load's spinner is closed", ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.viewpager).getVisibility());
		// a reload or a pull that fails too ends its spinner, and the button is there to try again
		a.findViewById(R.id.notaskbtn).performClick();
		// A failed reload from the panel button also hides its spinner and leaves the button
		// visible.
		Host.until(() -> a.findViewById(R.id.load_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.notaskbtn).getVisibility());
		final SwipeRefreshLayout pull = a.findViewById(R.id.refreshlist);
		// The pull listener is called by hand, with the indicator set first, because no touch
		// gesture runs; the wait checks that the failed load turns the indicator off.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		Host.until(() -> !pull.isRefreshing());

		ApiClient.SERVER = server.base();
		a.findViewById(R.id.notaskbtn).performClick();
		Host.until(() -> a.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.notasklin).getVisibility());
		assertTrue(((ListView[]) ReflectionHelpers.getField(a, "tabListViews"))[0].getCount() > 0);
	}

	@Test
	public void aRowReusedForATaskOfTypeThreeShowsNoStatus() throws Exception {
		// Giving task 201 sort 1 puts it in the first tab, as the third of three rows.
		server.find("tasks", "id", 201).put("sort", 1);
		TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
		final ListView[] tabs = ReflectionHelpers.getField(a, "tabListViews");
		Host.until(() -> tabs[0].getCount() == 3);
		assertEquals("开心消消乐", ((TaskItem) tabs[0].getItemAtPosition(0)).getName());
		assertEquals("新品手机广告", ((TaskItem) tabs[0].getItemAtPosition(2)).getName());
		// Row 0 is built new and shows its status view.
		View row = tabs[0].getAdapter().getView(0, null, tabs[0]);
		assertEquals(View.VISIBLE, row.findViewById(R.id.status).getVisibility());
		// Passing that row back for position 2 checks that the adapter hides the status on a
		// reused row too, and not only when a row is made.
		tabs[0].getAdapter().getView(2, row, tabs[0]); // the list scrolled: the row shows the ad task now
		assertEquals(View.GONE, row.findViewById(R.id.status).getVisibility());
	}

	@Test
	public void appTaskDownloadsPausesResumesReportsInstallsAndOpens() throws Exception {
		TaskActivity list = Robolectric.buildActivity(TaskActivity.class).setup().get();
		final ListView[] tabs = ReflectionHelpers.getField(list, "tabListViews");
		Host.until(() -> tabs[0].getCount() > 0);
		Host.tap(tabs[0], "开心消消乐");
		AppWebActivity a1 = Host.launchNext(AppWebActivity.class);
		assertEquals(ApiClient.getTaskDetailUrl(a1, "101"), shadowOf((WebView) a1.findViewById(R.id.webview)).getLastLoadedUrl());
		final MyProgressBar bar1 = a1.findViewById(R.id.download);
		assertEquals("开始下载", text(bar1));
		// Removing the file's route makes the download fail, and the bar shows the retry text.
		StubServer.Call file = server.raw.remove("/files/task/xiaoxiaole.apk");
		bar1.performClick();
		Host.until(() -> "下载失败，点击重试".equals(text(bar1)));
		server.raw.put("/files/task/xiaoxiaole.apk", file); // the retry tap starts the download again
		synchronized (server) { // the server answers once the test lets go: the download is under way till then
			// The first tap starts the download again and the second pauses it; both come before
			// any answer is sent.
			bar1.performClick();
			bar1.performClick();
		}
		Host.until(() -> "已暂停，点击继续".equals(text(bar1)));
		ActivityController<AppWebActivity> c2;
		synchronized (server) {
			// The third tap resumes the download. The second screen is then built and its bar
			// drawn while the lock is still held.
			bar1.performClick();
			// opened again from its notification while the download runs: this page takes the download over
			c2 = Robolectric.buildActivity(AppWebActivity.class, new Intent(app, AppWebActivity.class).putExtra("tid", 101)).setup();
			((MyProgressBar) c2.get().findViewById(R.id.download)).draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
		}
		final AppWebActivity a2 = c2.get();
		final MyProgressBar bar = a2.findViewById(R.id.download);
		// The main looper runs for 2 s, then the wait lasts until the DAO holds task 101, which
		// the finished download records.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.until(() -> AppTaskDao.getInstance(app).queryById(101) != null);
		assertEquals("已下载100%", text(bar));
		// The server has recorded a download of task 101.
		assertTrue(server.list("taskDownloads").toString().contains("\"id\":\"101\""));
		File apk = new File(Environment.getExternalStorageDirectory(), "Lezhuan/xiaoxiaole.apk");
		// The apk is written under Lezhuan in external storage at the stub's size of 12 KiB.
		assertEquals(12 * 1024, apk.length());
		Intent install = Host.until(() -> Host.started());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A "freshtaskdone" broadcast was sent as well.
		assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().stream()
				.anyMatch(i -> "freshtaskdone".equals(i.getAction())));

		// installed; the watch service has counted enough time, but the reward has not come yet
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName game = new ComponentName(PKG, PKG + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		// Once the package is installed with a launcher activity, resuming turns the bar into the
		// open-to-play label.
		c2.pause().resume();
		assertEquals("打开试玩", text(bar));
		AppTaskDao.getInstance(app).updateById(new AppTask(101, PKG, "0", 120, 120));
		// Tapping now launches the game; coming back shows a dialog that holds a nonotice view.
		bar.performClick();
		assertEquals(PKG, Host.started().getComponent().getPackageName());
		c2.pause().resume();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.nonotice));

		// The three menu items open the no-reward page, clear the cache after a confirm (which
		// also deletes the apk), and open the help page.
		menu(a2, R.id.more_menu1);
		Host.opened(NoRewardActivity.class);
		menu(a2, R.id.more_menu2);
		Host.<AlertDialog>dialog(null, false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.toast("缓存已清除");
		assertFalse(apk.exists());
		menu(a2, R.id.more_menu3);
		Host.opened(HelpActivity.class);
	}

	@Test
	public void taskPageOpenedWithoutATaskCloses() throws Exception {
		// a device skips onResume for a screen that finishes in onCreate
		AppWebActivity a = Robolectric.buildActivity(AppWebActivity.class, new Intent(app, AppWebActivity.class)).create().get();
		// Only create runs, and the page finishes at once because no task was given.
		assertTrue(a.isFinishing());
	}

	@Test
	public void limitPageStaysWhenNoAppTakesItsDownload() throws Exception {
		TaskLimitActivity limit = Robolectric.buildActivity(TaskLimitActivity.class).setup().get();
		// checkActivities(true) makes a start with nothing to resolve it fail. The download
		// listener then runs with no installer, and the page must stay open.
		shadowOf((android.app.Application) app).checkActivities(true);
		shadowOf((WebView) limit.findViewById(R.id.webview)).getDownloadListener().onDownloadStart(
				server.base() + "/files/task/xiaoxiaole.apk", "", "", "application/vnd.android.package-archive", 12 * 1024);
		assertFalse(limit.isFinishing());
	}

	@Test
	public void activationGivesOneCodeEachAndShowsTheServersErrorWhenNoneIsLeft() throws Exception {
		TaskActivity list = Robolectric.buildActivity(TaskActivity.class).setup().get();
		final ListView[] tabs = ReflectionHelpers.getField(list, "tabListViews");
		Host.until(() -> tabs[1].getCount() > 0);
		list.findViewById(R.id.task_radio2).performClick();
		Host.tap(tabs[1], "仙侠新游激活码");
		ActivationActivity a = Host.launchNext(ActivationActivity.class);
		assertEquals(ApiClient.getTaskDetailUrl(a, "301"), shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// The tap brings a dialog showing the code; its positive button copies the code to the
		// clipboard.
		a.findViewById(R.id.download).performClick();
		AlertDialog code = Host.dialog("XX7K-20A1", true);
		code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		Host.until(() -> cm.getPrimaryClip() != null);
		assertEquals("XX7K-20A1", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// The task's code list now holds only the code user 10001 already got, so user 10002 gets
		// the server's none-left message.
		server.find("tasks", "id", 301).put("codes", new JSONArray().put("XX7K-20A1"));
		AppPrefs.getInstance(app).setUid("10002");
		a.findViewById(R.id.download).performClick();
		Host.toast("激活码已领完");
	}

	@Test
	public void watchServiceCountsTheAppInFrontAndReportsItOnce() throws Exception {
		server.find("tasks", "id", 101).put("addTime", 2);
		// Both tasks are listed as downloaded by 10001, so the server accepts checks for them.
		for (int tid : new int[] { 101, 102 }) {
			server.list("taskDownloads").put(new JSONObject().put("uid", "10001").put("id", String.valueOf(tid)));
		}
		final AppTaskDao dao = AppTaskDao.getInstance(app);
		dao.saveTask(new AppTask(101, PKG, "0", 0, 2));
		// Services are bound before MainActivity is built, so its binding connects to the watch
		// service.
		Host.bindServices();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// no usage access: the service asks once and MainActivity's dialog leads to the permission page
		AlertDialog ask = Host.dialog(main.getString(R.string.tasklimitmsg), true);
		// Earlier starts are cleared so launchNext finds the TaskLimitActivity that the positive
		// button opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TaskLimitActivity limit = Host.launchNext(TaskLimitActivity.class);
		assertEquals(ApiClient.getTaskLimitUrl(limit), shadowOf((WebView) limit.findViewById(R.id.webview)).getLastLoadedUrl());
		limit.findViewById(R.id.authbtn).performClick();
		// The auth button sends the user to the usage-access settings page.
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Host.started().getAction());

		long now = System.currentTimeMillis();
		// Usage stats showing PKG as last used now make it the app in front, so the service counts
		// it and reports the task.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_YEARLY, UsageStatsBuilder.newBuilder().setPackageName(PKG)
						.setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
		Host.toast("任务完成，获得0.50元");
		// After the credit the server's total is 55200, and the service has dropped task 101 from
		// the DAO.
		assertEquals(55200, server.user("10001").getLong("total"));
		assertNull(dao.queryById(101));

		// downloaded and played again: the server does not pay twice, the service drops the task all the same
		dao.saveTask(new AppTask(101, PKG, "0", 0, 2));
		// The broadcast makes the service reload its tasks. It reports 101 again and drops it, but
		// the server does not credit it a second time.
		app.sendBroadcast(new Intent("freshtaskdone"));
		Host.until(() -> dao.queryById(101) == null);
		assertEquals(55200, server.user("10001").getLong("total"));

		// the daily-reading task counts while it runs in the background
		dao.saveTask(new AppTask(102, "com.example.reader", "1", 0, 2));
		// Task 102 has type "1". It is counted while the reader's process runs at service
		// importance and this app is in front.
		app.sendBroadcast(new Intent("freshtaskdone"));
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		ActivityManager.RunningAppProcessInfo reader = new ActivityManager.RunningAppProcessInfo("com.example.reader", 2, null);
		self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		reader.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(self, reader));
		Host.toast("任务完成，获得0.10元");
		// The second credit raises the total by 10000, from 55200 to 65200.
		assertEquals(65200, server.user("10001").getLong("total"));
	}

	@Test
	public void watchServiceChecksAgainAtALaterTickAfterAFailedOrUnreadableReply() throws Exception {
		server.list("taskDownloads").put(new JSONObject().put("uid", "10001").put("id", "101"));
		final StubServer.Call check = server.api.get("checkTask");
		// A handler that returns null gives no answer, so every check fails; calls counts each
		// request.
		final StubServer.Call[] answer = { req -> null }; // no answer: the check fails
		final int[] calls = { 0 };
		server.api.put("checkTask", req -> { calls[0]++; return answer[0].handle(req); });
		AppTaskDao.getInstance(app).saveTask(new AppTask(101, PKG, "0", 0, 2));
		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_YEARLY, UsageStatsBuilder.newBuilder().setPackageName(PKG)
						.setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
		Host.bindServices();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.until(() -> calls[0] > 0);
		int first = calls[0];
		Host.idle(1500);
		// Failed checks wait for the next tick rather than retrying at once, so 1.5 s allows at
		// most 3 more.
		assertTrue(calls[0] - first + " more checks", calls[0] - first <= 3); // once a tick (a second), not at once again and again

		// The next reply is HTML, not JSON, and the same request puts the real handler back. The
		// wait lets that reply arrive, and after the broadcast the check goes through and shows
		// the reward toast.
		answer[0] = req -> { answer[0] = check; return "<html>busy</html>"; };
		Host.until(() -> answer[0] == check);
		Host.idle(300);
		app.sendBroadcast(new Intent("freshtaskdone"));
		Host.toast("任务完成，获得0.50元");
	}

	@Test
	public void newUserRewardLeadsToThePackageOfStarterTasks() throws Exception {
		// User 10002 is given this total before MainActivity loads.
		server.user("10002").put("total", 300000);
		AppPrefs.getInstance(app).setUid("10002");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The reward dialog is found by its btn_get view. Tapping it leads to the more-tasks
		// dialog, whose positive button opens PackageActivity.
		Dialog reward = Host.dialog(R.id.btn_get, false);
		reward.findViewById(R.id.btn_get).performClick();
		AlertDialog more = Host.dialog("还有更多赚钱任务，每日轻松赚钱", true);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PackageActivity p = Host.launchNext(PackageActivity.class);
		String texts = Host.texts(p.getWindow().getDecorView());
		// Each row's texts are joined with " | ", so these strings check the name, hint and state
		// of each row in order.
		assertTrue(texts, texts.contains("绑定手机 | 绑定手机号，兑换更安全 | 已完成 | 绑定QQ | 填写QQ号，方便联系客服 | 未完成 | "));
		assertTrue(texts, texts.contains("填写邀请码 | 填写好友的邀请码 | 已完成 | "));
		ListView lv = p.findViewById(R.id.listview);
		// The package has 6 rows, the last one with state "0", and tid 101 is stored in AppPrefs.
		assertEquals(6, lv.getCount());
		assertEquals("0", ((PackageTask) lv.getItemAtPosition(5)).getState());
		assertEquals("101", AppPrefs.getInstance(app).getString("tid", ""));
	}

	/**
	 * Joins each tab's task names with a space after each and closes every tab with '|'. For
	 * example, tabs A,B and C give "A B |C |", and an empty tab adds only '|'.
	 */
	static String names(ListView[] tabs) {
		StringBuilder sb = new StringBuilder();
		for (ListView lv : tabs) {
			for (int i = 0; i < lv.getCount(); i++) sb.append(((TaskItem) lv.getItemAtPosition(i)).getName()).append(' ');
			sb.append('|');
		}
		return sb.toString();
	}

	/**
	 * Reads the bar's private text field, the label that the download, pause and open steps
	 * change.
	 */
	static String text(MyProgressBar bar) {
		return ReflectionHelpers.getField(bar, "text");
	}

	/**
	 * Checks the latest AlertDialog: the title must match exactly, and the message only has to
	 * contain the text.
	 */
	static void assertDetail(String title, String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().contains(text));
	}

	/**
	 * Opens the more menu and clicks the item in the popup it shows last.
	 */
	static void menu(AppWebActivity a, int item) {
		a.findViewById(R.id.moremenu).performClick();
		shadowOf((android.app.Application) a.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}
}
