/*
 * Checks LayaActivity's plugin loading end to end against a fresh stub server for each test: the
 * first-start download and view, lifecycle forwarding, reuse or re-download by version, option
 * parsing, failure handling and FileUtil.deleteRecursive. setUp reuses PluginExample.pointAt so
 * every test talks to its own server. The shared "plugin" JSON lets a test change the served id or
 * version and read back the download count. tearDown settles pending work before stopping the
 * server, so work still running never meets a stopped server.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.minovan.LayaActivity;
import com.minovan.LoadingView;
import com.minovan.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import stubserver.StubServer;

/** The Laya plugin loader: LayaActivity started by its intent against the server stand-in's plugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginDexShadow.class)
public class PluginTest {
	private StubServer server;
	/**
	 * The server's own plugin record, not a copy: a put here changes what the server reports, and
	 * "downloads" is read back from it.
	 */
	private JSONObject plugin;

	@Before
	public void setUp() throws Exception {
		server = Host.server(0);
		plugin = server.data.getJSONObject("plugin");
		PluginExample.pointAt(server);
	}

	@After
	public void tearDown() throws Exception {
		// Settled before stop, so background loads end against a running server instead of
		// spilling into the next test.
		Host.settle();
		server.stop();
	}

	/** Job 1: loading view, download with progress, unpack, version.txt, then the plugin's view with its options. */
	@Test
	public void startDownloadsThePluginAndShowsItsView() throws Exception {
		ActivityController<LayaActivity> c = PluginExample.start("gameId,1001;uid,10001");
		LayaActivity a = c.get();
		// Right after onCreate the loading view is the first child of the content frame, before
		// the plugin's view exists.
		LoadingView loading = (LoadingView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(Host.texts(loading).contains("正在加载laya引擎，请稍后..."));
		// Held from before show, so its final progress can still be checked after the plugin's
		// view has replaced the loading screen.
		ProgressBar bar = (ProgressBar) loading.getChildAt(1);
		// The trailing ";" makes the version match exact: "laya:1.1;" fails it, and so does
		// "laya:1.01;", which "laya:1.0" alone would match.
		PluginExample.waitFor(PluginExample.show(c).get(), "Laya引擎已启动", "laya:1.0;");
		String screen = PluginExample.screen(a);
		// The option "gameId,1001;uid,10001" is expected on screen as one key=value entry per
		// ";"-separated pair.
		assertTrue(screen, screen.contains("gameId=1001；") && screen.contains("uid=10001；"));
		// started and running, not left paused
		assertTrue(screen, screen.contains("运行；") && !screen.contains("暂停"));
		// A full bar shows that progress reached 100 before the view was swapped.
		assertEquals(100, bar.getProgress());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// A first start fetches the zip exactly once.
		assertEquals(1, plugin.getInt("downloads"));
		assertTrue(new File(FileUtil.getPluginPath(a, "laya") + "laya.jar").isFile());
	}

	/** Job 2: pause, resume and a configuration change reach the plugin; its own exit finishes the activity. */
	@Test
	public void lifecycleReachesThePluginAndItsExitFinishesTheActivity() throws Exception {
		ActivityController<LayaActivity> c = PluginExample.show(PluginExample.start("gameId,1001"));
		LayaActivity a = c.get();
		PluginExample.waitFor(a, "运行；", "laya:1.0;");
		// The plugin appends each event it receives to its screen, so the text is a running
		// history in call order.
		c.pause().resume();
		Configuration portrait = new Configuration(a.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(portrait);
		assertTrue(PluginExample.screen(a).contains("运行；暂停；运行；竖屏；"));
		assertFalse(a.isFinishing());
		ArrayList<View> exit = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(exit, "退出游戏", View.FIND_VIEWS_WITH_TEXT);
		exit.get(0).performClick();
		// The click inside the plugin's view must finish the host activity and also release the
		// plugin.
		assertTrue(a.isFinishing());
		assertTrue(PluginExample.screen(a).contains("已释放；"));
	}

	/** Job 3: destroy releases the plugin; the same version starts from the folder, a new one is downloaded. */
	@Test
	public void sameVersionStartsWithoutDownloadAndANewVersionIsDownloaded() throws Exception {
		ActivityController<LayaActivity> c = PluginExample.show(PluginExample.start("gameId,1001"));
		PluginExample.waitFor(c.get(), "运行；", "laya:1.0;");
		// destroy must release the plugin, and the release mark stays on the old activity's
		// screen.
		c.pause().stop().destroy();
		assertTrue(PluginExample.screen(c.get()).contains("已释放；"));

		c = PluginExample.start("gameId,1002");
		// Version 1.0 is already in the folder, so onCreate puts up no loading view.
		assertFalse(PluginExample.screen(c.get()).contains("正在加载"));
		PluginExample.waitFor(PluginExample.show(c).get(), "gameId=1002；", "laya:1.0;");
		assertEquals(1, plugin.getInt("downloads"));
		c.pause().stop().destroy();

		// Serving 1.1 makes the installed 1.0 out of date, so this start shows loading again and
		// the count goes from 1 to 2.
		plugin.put("version", "1.1");
		c = PluginExample.start("gameId,1003");
		assertTrue(PluginExample.screen(c.get()).contains("正在加载"));
		PluginExample.waitFor(PluginExample.show(c).get(), "gameId=1003；", "laya:1.1;");
		assertEquals(2, plugin.getInt("downloads"));
	}

	/** Job 1: option entries without a value, or no options at all, are skipped. */
	@Test
	public void optionsWithoutAValueAreSkipped() throws Exception {
		// The bare "debug" entry has no comma and so no value, and it must not appear; the empty
		// option later gives no entries at all.
		ActivityController<LayaActivity> c = PluginExample.show(PluginExample.start("gameId,1001;debug"));
		PluginExample.waitFor(c.get(), "运行；", "laya:1.0;");
		assertTrue(PluginExample.screen(c.get()).contains("Laya引擎已启动；gameId=1001；运行；"));
		c.pause().stop().destroy();
		c = PluginExample.show(PluginExample.start(""));
		PluginExample.waitFor(c.get(), "Laya引擎已启动；运行；", "laya:1.0;");
	}

	/** Job 3: info for another plugin starts the installed one; a failed zip download ends the loading view. */
	@Test
	public void unknownVersionStartsTheInstalledPluginAndAFailedDownloadEndsTheLoading() throws Exception {
		ActivityController<LayaActivity> c = PluginExample.show(PluginExample.start("gameId,1001"));
		PluginExample.waitFor(c.get(), "运行；", "laya:1.0;");
		c.pause().stop().destroy();
		// With id "other" the version info is not for this plugin, so the installed laya 1.0
		// starts and downloads stays at 1.
		plugin.put("id", "other");
		c = PluginExample.show(PluginExample.start("gameId,1002"));
		PluginExample.waitFor(c.get(), "gameId=1002；运行；", "laya:1.0;");
		assertEquals(1, plugin.getInt("downloads"));
		c.pause().stop().destroy();

		plugin.put("id", "laya").put("version", "1.1");
		// A zip handler that returns null makes the download fail; the loading view must then go
		// GONE instead of staying up.
		server.raw.put("/plugin/zip", req -> null);
		c = PluginExample.start("gameId,1003");
		// Captured before show, while the loading view is still the first child of the content
		// frame.
		final LoadingView loading = (LoadingView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		PluginExample.show(c);
		Host.until(() -> loading.getVisibility() == View.GONE);
	}

	/** Deleting a folder removes every file in it, not every other one. */
	@Test
	public void deleteRecursiveRemovesEveryFile() throws Exception {
		// Four files plus one in sub/ catch a loop that skips every second entry; the folder
		// itself must remain, since its list() is read afterwards.
		File dir = new File(Host.app().getFilesDir(), "game_cache/laya/res");
		new File(dir, "sub").mkdirs();
		for (String name : new String[] { "a", "b", "c", "d", "sub/e" }) {
			assertTrue(new File(dir, name).createNewFile());
		}
		FileUtil.deleteRecursive(dir.getPath());
		assertEquals(0, dir.list().length);
	}
}
