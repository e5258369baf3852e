/*
 * Robolectric tests of the offer-wall list screen and the walls its rows open, run against a
 * StubServer whose data each test may edit. setUpWall resets the wall library's static singletons,
 * starts a new server, points the library at it and signs in user 10001. Tests then call
 * loadTasks, or openWalls, before building WallActivity, because the list shows what the refresh
 * fetched. Each SDK class a row calls stores the user id its wall was shown for in shownUserId,
 * and the tests read that field to check that a tap reached the right wall with the right user.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.elnera.ttdr.R;
import com.elnera.fragment.HomeFragment;
import com.elnera.ui.TodayTaskActivity;
import com.elnera.ui.WallActivity;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.OfferWallManager;
import com.elnera.util.TaskManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.talrozo.TalrozoHttpRequest;
import com.cy.cy.os.e_2;
import stubserver.StubServer;

/** The wall list (WallActivity) and the walls OfferWallManager opens. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

	/**
	 * Created for each test by setUp and stopped by tearDown; tests edit its data, mainly the
	 * wallTasks list, to shape what the app loads.
	 */
	StubServer server;

	/** Fresh stand-in, user 10001, and the wall's singletons dropped (they outlive a test's application). */
	static StubServer setUpWall() throws Exception {
		// the app's own singletons are dropped by Host.server; the wall's are dropped here
		for (String f : new String[] { "cn.talrozo.Talrozo#talrozo", "cn.talrozo.Talrozo#hasInit",
				"cn.talrozo.TalrozoSharedPreferenceUtil#instance" }) {
			// Each entry is "class#field"; splitting it gives the class to load and the static
			// field in it to clear.
			java.lang.reflect.Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
			field.setAccessible(true);
			// The fields are static, so the target object is null; a boolean field gets false
			// because a primitive cannot be set to null, and every other field gets null.
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
		StubServer s = Host.server(0);
		// Set after the server has started, because the base address comes from s.base(); the wall
		// library's requests go under /talrozo on that server.
		TalrozoHttpRequest.BASE_URL = s.base() + "/talrozo";
		AppPrefs.getInstance(Host.app()).setUid("10001");
		return s;
	}

	/** The task list loaded from the server, as MainActivity does at start. */
	static void loadTasks() throws Exception {
		// A one-element array lets the anonymous callback write the flag. Only a true result ends
		// the wait, so a failed refresh never satisfies Host.until.
		final boolean[] done = { false };
		TaskManager.getInstance(Host.app()).refreshTasks(new TaskManager.TaskCallback() {
			public void onResult(boolean result) {
				done[0] = result;
			}
		});
		Host.until(() -> done[0]);
	}

	/** The wall list, its notice already silenced. */
	static WallActivity openWalls() throws Exception {
		// Tasks are fetched first because the list shows what refreshTasks brought back;
		// emptyListReloads empties wallTasks before calling this and gets the empty panel.
		loadTasks();
		AppPrefs.getInstance(Host.app()).putBoolean("noticetimes", true);
		return Robolectric.buildActivity(WallActivity.class).setup().get();
	}

	@Before
	public void setUp() throws Exception {
		server = setUpWall();
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		server.stop();
	}

	/** Job 1: the home tab's wall entry and TodayTask's id 3 open the wall list: notice, silenced; reload; leaving closes the walls. */
	@Test
	public void homeEntryOpensWallList() throws Exception {
		loadTasks();
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its home_entry_wall view exists for the click on
		// the next line.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
		main.findViewById(R.id.home_entry_wall).performClick();
		Intent started = Host.opened(WallActivity.class);
		// Built from the intent that the click started, so the screen receives the extras the home
		// entry put in it.
		ActivityController<WallActivity> screen = Robolectric.buildActivity(WallActivity.class, started).setup();
		WallActivity wall = screen.get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成积分墙里的任务后，奖励到账可能会有延迟，请耐心等待。", shadowOf(notice).getMessage().toString());
		assertEquals("不再提示", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Pressing the positive button silences the notice; the assertSame at the end depends on
		// this, since no newer dialog may appear when the list opens again.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final ListView lv = (ListView) wall.findViewById(R.id.tasklv);
		assertEquals(12, lv.getAdapter().getCount());
		// Parsing the first task's text makes a separate copy, so setting id 999 leaves the first
		// row's id unchanged; the server then holds 13 tasks.
		server.list("wallTasks").put(new JSONObject(server.list("wallTasks").getJSONObject(0).toString()).put("id", 999));
		wall.findViewById(R.id.load_btn).performClick();
		Host.until(() -> lv.getAdapter().getCount() == 13);

		Host.tap(lv, "热门积分墙有米");
		assertEquals("10001", e_2.a(wall).shownUserId);
		wall.findViewById(R.id.back).performClick();
		assertTrue(wall.isFinishing());
		screen.pause().stop().destroy();
		// Destroying the screen clears the wall's shown user, so leaving the list closes the wall
		// that was open.
		assertNull(e_2.a(wall).shownUserId);

		Robolectric.buildActivity(TodayTaskActivity.class).setup().get().handleAction(3);
		Host.launchNext(WallActivity.class);
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Job 2: each wall row reaches its SDK with the user id; walls that open nothing stay quiet; an unknown one toasts. */
	@Test
	public void rowsOpenTheirWalls() throws Exception {
		// 10002 differs from setUp's 10001, and the SDK classes' static fields are not reset
		// between tests, so a wall still holding an older id fails the check below.
		AppPrefs.getInstance(Host.app()).setUid("10002");
		WallActivity wall = openWalls();
		Object[][] walls = { { "精品积分墙点乐", (Callable<String>) () -> com.zqgamessh.DevInit.shownUserId },
				{ "积分墙·游戏试玩", (Callable<String>) () -> com.dc.wall.DianCai.shownUserId },
				{ "积分墙·新品体验", (Callable<String>) () -> com.mopan.sdk.MopanWallManager.getInstance(wall).shownUserId },
				{ "积分墙·快速赚钱", (Callable<String>) () -> cn.dow.android.DOW.getInstance(wall).shownUserId },
				{ "积分墙·应用下载", (Callable<String>) () -> com.bb.dd.BeiduoPlatform.shownUserId },
				{ "积分墙·高额奖励", (Callable<String>) () -> com.jy.func.JYOfferWall.getInstance(wall).shownUserId },
				{ "积分墙·轻松赚取", (Callable<String>) () -> com.zy.phone.SDKInit.shownUserId },
				{ "积分墙·限时任务", (Callable<String>) () -> com.yql.dr.sdk.b.shownUserId },
				{ "积分墙·注册有礼", (Callable<String>) () -> com.jd.integral.JdAdManager.shownUserId },
				{ "积分墙·每日任务", (Callable<String>) () -> {
					java.lang.reflect.Field f = OfferWallManager.class.getDeclaredField("offerWallConnect");
					f.setAccessible(true);
					// The field is private and is read by reflection; the null check covers a row
					// that never created its connection.
					com.datouniao.AdPublisher.AppConnect c = (com.datouniao.AdPublisher.AppConnect) f.get(OfferWallManager.getInstance(wall));
					return c == null ? null : c.shownUserId;
				} } };
		for (Object[] w : walls) {
			Host.tap(wall.findViewById(R.id.tasklv), (String) w[0]);
			String shown = ((Callable<String>) w[1]).call();
			// startsWith accepts "10002" or any id that extends it, such as "10002" followed by
			// more characters; a null id fails.
			assertTrue(w[0] + " opened for " + shown, shown != null && shown.startsWith("10002"));
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(Host.started());

		OfferWallManager.getInstance(wall).openOfferWall(24);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(Host.started());
		OfferWallManager.getInstance(wall).openOfferWall(999);
		assertEquals("未找到该任务", ShadowToast.getTextOfLatestToast());
	}

	/** With no wall task the empty panel shows; its button reloads the list. */
	@Test
	public void emptyListReloads() throws Exception {
		// Kept so that the same 12 tasks can be put back for the second reload.
		JSONArray walls = server.data.getJSONArray("wallTasks");
		server.data.put("wallTasks", new JSONArray());
		WallActivity wall = openWalls();
		final ListView lv = (ListView) wall.findViewById(R.id.tasklv);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.notasklin).getVisibility());
		ApiClient.SERVER = "http://127.0.0.1:1"; // a failed reload ends its spinner and brings the load button back
		wall.findViewById(R.id.notaskbtn).performClick();
		Host.until(() -> wall.findViewById(R.id.load_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.load_btn).getVisibility());
		// ApiClient.SERVER is static, so it must be restored before the second click; otherwise
		// that reload fails as well.
		ApiClient.SERVER = server.base();
		server.data.put("wallTasks", walls);
		wall.findViewById(R.id.notaskbtn).performClick();
		Host.until(() -> lv.getAdapter().getCount() == 12);
		assertEquals(View.GONE, wall.findViewById(R.id.notasklin).getVisibility());
		// A dialog must exist by this point, since a null would throw here, and it must be closed
		// once the list has loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
