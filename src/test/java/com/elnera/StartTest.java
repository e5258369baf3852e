/*
 * Robolectric tests cover the launch screen EmptyMainActivity and the pages behind its menu. They
 * check the menu list, the device id it stores and the shortcut it broadcasts, the retry-or-exit
 * dialog shown with no network, and whether the server's control data keeps the menu or opens
 * MainActivity. Each test starts a server only if it needs one, so stop checks for null, and
 * Host.settle runs first so pending work ends before that server stops.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.main.EmptyDetailActivity;
import com.elnera.main.EmptyMainActivity;
import com.elnera.main.EmptyTaskActivity;
import com.elnera.ttdr.R;
import com.elnera.ui.FirstActivity;
import com.elnera.ui.MainActivity;
import com.elnera.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.StubServer;

/** The launch, the control check and the menu pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Stays null in tests that never start a server.
	 */
	private StubServer server;

	@After
	public void stop() throws Exception {
		Host.settle();
		if (server != null) server.stop();
	}

	@Test
	public void launchShowsMenuStoresDeviceAndAddsShortcut() throws Exception {
		server = Host.server(0);
		// The permission and the device id let the launch read the phone's id and store it in
		// AppPrefs.
		shadowOf(MyApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Only create runs, which is enough for the menu, the stored id and the shortcut
		// broadcast.
		EmptyMainActivity a = Robolectric.buildActivity(EmptyMainActivity.class).create().get();
		assertNotNull(MyApplication.getInstance().channel);
		ListView list = (ListView) a.findViewById(R.id.listview);
		String[] titles = a.getResources().getStringArray(R.array.homeitem_title);
		// The menu has one row per entry of homeitem_title.
		assertEquals(titles.length, list.getAdapter().getCount());
		assertEquals("860000000000001", AppPrefs.getInstance(a).getDeviceId());
		List<Intent> sent = shadowOf(MyApplication.getInstance()).getBroadcastIntents();
		// The shortcut is the last broadcast sent, and its target intent opens FirstActivity.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FirstActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void noNetworkOffersRetryOrExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so create shows the dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		EmptyMainActivity a = Robolectric.buildActivity(EmptyMainActivity.class).create().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button quits; the short idle lets the finish be posted before it is
		// checked.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(50);
		assertTrue(a.isFinishing());
	}

	@Test
	public void controlFileWithoutThisBuildOpensTheApp() throws Exception {
		// With the server's default control data, the launch goes on to MainActivity.
		server = Host.server(80);
		Robolectric.buildActivity(EmptyMainActivity.class).setup();
		Host.opened(MainActivity.class);
	}

	@Test
	public void controlFileNamingThisBuildKeepsTheMenu() throws Exception {
		server = Host.server(80);
		// Naming ttdr01 as "on" in controlId keeps the menu: after 1.5 s nothing has been started
		// and the screen is not finishing.
		server.data.getJSONObject("control").put("controlId",
				new org.json.JSONObject().put("ttdr01", "on"));
		ActivityController<EmptyMainActivity> c = Robolectric.buildActivity(EmptyMainActivity.class).setup();
		Host.idle(1500);
		assertEquals(null, Host.started());
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void menuRowOpensJobsAndAJobsContactButtonsFire() throws Exception {
		EmptyMainActivity main = Robolectric.buildActivity(EmptyMainActivity.class).create().get();
		ListView menu = (ListView) main.findViewById(R.id.listview);
		// Every row must open EmptyDetailActivity with a non-empty job list; only row 0 goes
		// further into a job.
		for (int row = 0; row < menu.getAdapter().getCount(); row++) {
			menu.performItemClick(null, row, row);
			Intent intent = shadowOf(main).getNextStartedActivity();
			EmptyDetailActivity detail = Robolectric.buildActivity(EmptyDetailActivity.class, intent).setup().get();
			ListView jobs = (ListView) detail.findViewById(R.id.listview);
			assertTrue(jobs.getAdapter().getCount() > 0);
			if (row > 0) continue;
			jobs.performItemClick(null, 0, 0);
			EmptyTaskActivity task = Robolectric.buildActivity(EmptyTaskActivity.class,
					shadowOf(detail).getNextStartedActivity()).setup().get();
			String phone = ((TextView) task.findViewById(R.id.phone)).getText().toString();
			task.findViewById(R.id.phoneconnect).performClick();
			// Both buttons use the number shown on the job screen: tel: for a call and smsto: for
			// a message.
			assertEquals("tel:" + phone, shadowOf(task).getNextStartedActivity().getData().toString());
			task.findViewById(R.id.messageconnect).performClick();
			assertEquals("smsto:" + phone, shadowOf(task).getNextStartedActivity().getData().toString());
		}
	}
}
