/*
 * Drives MainActivity as a signed-in user 10001 against a fresh stub server, and checks the home
 * shell. setUp stores the uid and grants usage access, so the first screen is the home shell with
 * no permission dialog. Tests change the server's seed data or AppPrefs before building the
 * activity to choose a path: first launch, a later launch, a new day, or an upgrade. They then
 * wait on dialogs, broadcasts, row counts and the pager position.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elnera.app.MyApplication;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.ui.AppWebActivity;
import com.elnera.ui.MainActivity;
import com.elnera.util.AppPrefs;
import com.elnera.widget.CustomViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home shell: first launch, tabs, task and wall rows, the welcome and upgrade dialogs, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private StubServer server;
	private AppPrefs prefs;

	@Before
	public void start() throws Exception {
		server = Host.server(0);
		prefs = AppPrefs.getInstance(Host.app());
		// A stored uid keeps MainActivity from sending the user to UserModeActivity.
		prefs.setUid("10001");
		// a device where the user has given usage access, so no permission dialog comes between
		android.app.AppOpsManager ops = (android.app.AppOpsManager) Host.app().getSystemService(android.content.Context.APP_OPS_SERVICE);
		org.robolectric.Shadows.shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), Host.app().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
	}

	@After
	public void stop() throws Exception {
		Host.settle();
		server.stop();
	}

	@Test
	public void firstLaunchLoadsProfileSendsPushIdAndAsksForInviteCode() throws Exception {
		// Seeds a known old push id, so the test can see the app replace it with its own.
		server.user("10001").put("regid", "old-id");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The profile load is done once the total matches the seeded 5200, and the other stored
		// fields come with it.
		Host.until(() -> prefs.getTotal().equals("5200"));
		assertEquals("zhangsan", prefs.getUsername());
		assertEquals("a1b2c3", prefs.getString("inviteCode", ""));
		// A first launch asks for the invite code in a dialog that holds input_edit.
		android.app.Dialog code = Host.dialog(R.id.input_edit, false);
		Host.until(() -> !server.user("10001").getString("regid").equals("old-id"));
		assertEquals(prefs.getString("regid", ""), server.user("10001").getString("regid"));
		((android.widget.EditText) code.findViewById(R.id.input_edit)).setText("d4e5f6");
		code.findViewById(R.id.sendcode).performClick();
		// Sending the code shows a dialog with closebtn. The welcome dialog comes only after that
		// one is closed.
		Host.dialog(R.id.closebtn, false).findViewById(R.id.closebtn).performClick();
		Host.dialog(R.id.welcome_close, false);
		// Exactly one welcome dialog may be showing, so this catches a second copy stacked on the
		// first.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.welcome_close) != null).count());

		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_rg_menu);
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
		int[] ids = { R.id.tab_home, R.id.tab_exchange, R.id.tab_duobao, R.id.tab_invite, R.id.tab_me };
		// Tabs are checked from the last back to the first. Checking tab_home first would change
		// nothing, since it is already checked and no listener would fire. In reverse order every
		// check is a real change, and tab i must show pager item i.
		for (int i = ids.length - 1; i >= 0; i--) {
			tabs.check(ids[i]);
			assertEquals(i, pager.getCurrentItem());
		}
	}

	@Test
	public void resumeOnANewDayTellsTheScoreAndTheTaskList() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// lastDate is private, so it is set through reflection to exactly 24 hours back.
		java.lang.reflect.Field last = MyApplication.class.getDeclaredField("lastDate");
		last.setAccessible(true);
		last.set(MyApplication.getInstance(), new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		// Pausing and resuming runs the resume path with the older date, which is what sends the
		// new-day broadcasts.
		main.pause().resume();
		java.util.List<String> sent = new java.util.ArrayList<>();
		// All intents the application sent are collected, so the assert message lists them if
		// either action is missing.
		org.robolectric.Shadows.shadowOf(MyApplication.getInstance()).getBroadcastIntents().forEach(i -> sent.add(i.getAction()));
		assertTrue(sent.toString(), sent.contains("com.elnera.score") && sent.contains("com.elnera.applist"));
	}

	@Test
	public void laterLaunchWelcomesAndBackOnHomeAsksToExitWithTheTotal() throws Exception {
		// A times value of 1 makes this a later launch rather than a first one, so no invite-code
		// dialog is shown.
		prefs.setTimes(1);
		// The last end time is set 49 hours before now, and with it the welcome dialog is shown.
		prefs.putLong("endTime", System.currentTimeMillis() - 49 * 3600 * 1000L);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.dialog(R.id.welcome_close, false);
		((RadioGroup) main.findViewById(R.id.tab_rg_menu)).check(R.id.tab_me);
		// The test waits for the total first, because the exit dialog shows a value taken from the
		// loaded profile.
		Host.until(() -> prefs.getTotal().equals("5200"));
		// The first back press on another tab returns to the home tab (item 0) instead of exiting.
		main.onBackPressed();
		assertEquals(0, ((CustomViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		// On the home tab, a back press asks to exit, and the dialog must contain 0.05.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.texts(exit.getWindow().getDecorView()).contains("0.05"));
	}

	@Test
	public void homeShowsAppTasksAndTwoWallsThatOpen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tasks = (ViewGroup) main.findViewById(R.id.home_tasks), walls = (ViewGroup) main.findViewById(R.id.home_walls);
		// Wall rows arrive after the task rows' data, so the test waits until both walls are there
		// before it reads the texts.
		Host.until(() -> walls.getChildCount() == 2);
		// These are exact texts joined by Host.texts, each followed by " | ", so an added or
		// reordered field fails the assert.
		assertEquals("开心消消乐 | 12MB | 下载安装并试玩2分钟 | +0.50 | 每日阅读签到 | 8MB | 每天打开阅读1分钟，后台运行也计时 | +0.10 | ",
				Host.texts(tasks));
		assertEquals("点乐 | 最高可得3元奖励 | 点乐积分墙：下载试玩应用赚乐币 | 有米 | 最高可得2元奖励 | 有米积分墙：完成应用任务赚乐币 | ",
				Host.texts(walls));
		tasks.getChildAt(0).performClick();
		// The first task row opens AppWebActivity with that task's TaskItem, id 101, as the
		// "object" extra.
		assertEquals(101, ((TaskItem) Host.launchNext(AppWebActivity.class).getIntent().getSerializableExtra("object")).getId());
		walls.getChildAt(0).performClick();
		// Opening the first wall must pass the signed-in uid to that SDK.
		assertEquals("10001", com.zqgamessh.DevInit.shownUserId);
	}

	@Test
	public void upgradeIsOfferedForcedOrOptional() throws Exception {
		// Seeds a version-2 upgrade marked as forced, so the dialog must have no negative button
		// text.
		server.data.getJSONObject("upgrade").put("version", 2).put("force", true);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog forced = Host.dialog("新版本已发布", false);
		assertEquals(0, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length());
		// Clears the shown dialogs, so the next lookup cannot match the forced dialog from the
		// first activity.
		ShadowDialog.reset();
		server.data.getJSONObject("upgrade").put("force", false);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog optional = Host.dialog("新版本已发布", false);
		assertTrue(optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length() > 0);
	}
}
