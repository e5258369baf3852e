/*
 * Runs LayaActivity twice against a stub server and prints what each start shows, so the first
 * run's download can be compared by eye with the second run's load from the plugin folder. pointAt
 * must run first: it loads the plugin config, points the "laya" entry's version URL at the server
 * and registers free disk space. start then builds the activity with the caller's extras, show
 * brings it to visible, and waitFor polls until both the screen text and version.txt match. The
 * server's "plugin" JSON is shared state, and its download counter grows only when a zip is
 * fetched.
 */
package com.elnera;

import android.app.Activity;
import android.content.Intent;

import com.minovan.LayaActivity;
import com.minovan.util.FileUtil;
import com.minovan.util.PluginConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The plugin loader's example (not a test): plays the caller that sends LayaActivity its intent. It starts the
 * server stand-in, starts LayaActivity twice and prints each screen, the stand-in's zip downloads and the plugin
 * folder: the first start downloads the plugin, the second loads it from the folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginDexShadow.class)
public class PluginExample {

	/** Points the config's "laya" entry at the stand-in (as Host does ApiClient) and gives the device free disk. */
	static void pointAt(StubServer server) {
		// The config is loaded before its "laya" entry is edited, so the version check the next
		// line sets up goes to the stub server's /plugin/version.
		PluginConfig.getInstance().loadConfig(Host.app(), null);
		PluginConfig.getInstance().getEntry("laya").versionUrl = server.base() + "/plugin/version";
		// Registers 100000 blocks, all free and all available, for the files directory, so any
		// free-space check on that path finds room.
		ShadowStatFs.registerStats(Host.app().getFilesDir(), 100000, 100000, 100000);
	}

	/** Sends LayaActivity the intent its caller sends; the activity is created, not yet shown. */
	static ActivityController<LayaActivity> start(String option) {
		Intent intent = new Intent(Host.app(), LayaActivity.class).putExtra("IsFullScreen", true)
				.putExtra("Orientation", "landscape").putExtra("StartPlugin", "laya").putExtra("Option", option);
		// Only create() runs here, so a caller can read the screen as onCreate left it before
		// show() goes on.
		return Robolectric.buildActivity(LayaActivity.class, intent).create();
	}

	static ActivityController<LayaActivity> show(ActivityController<LayaActivity> c) {
		// postCreate(null) sits between start and resume as it does on a device; visible()
		// attaches the window so the decor view's texts can be read.
		return c.start().postCreate(null).resume().visible();
	}

	static String screen(Activity a) {
		// Reads the whole window, so waits and asserts see the loading view as well as the
		// plugin's own view.
		return Host.texts(a.getWindow().getDecorView());
	}

	static String version() throws Exception {
		// The file name is appended straight to the plugin path, as the tests do for laya.jar.
		File f = new File(FileUtil.getPluginPath(Host.app(), "laya") + "version.txt");
		// A missing file reads as empty, so waitFor keeps polling instead of throwing before the
		// unpack writes it.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** Runs the main looper until the screen shows the text and version.txt holds the version. */
	static void waitFor(final Activity a, final String text, final String version) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both must hold, because the text alone could appear before version.txt is
				// written.
				return screen(a).contains(text) && version().contains(version);
			}
		});
	}

	@Test
	public void run() throws Exception {
		StubServer server = Host.server(0);
		pointAt(server);
		JSONObject plugin = server.data.getJSONObject("plugin");
		// Two passes with the same server state: pass 1 fetches and unpacks the zip, and pass 2
		// finds version 1.0 already in the folder, so the printed download count should stay at 1.
		for (int i = 1; i <= 2; i++) {
			System.out.println("== start " + i + ": LayaActivity StartPlugin=laya Orientation=landscape Option=gameId,1001;uid,10001");
			ActivityController<LayaActivity> c = start("gameId,1001;uid,10001");
			String created = screen(c.get());
			// An empty text means onCreate put up no loading view, which is what the second pass
			// shows once the plugin is installed.
			System.out.println("   after onCreate: " + (created.isEmpty() ? "(no loading view)" : created));
			show(c);
			waitFor(c.get(), "Laya引擎已启动", "laya:1.0");
			System.out.println("   shown (orientation " + c.get().getRequestedOrientation() + "): " + screen(c.get()));
			System.out.println("   stand-in: version " + plugin.get("version") + ", zip downloads " + plugin.get("downloads"));
			System.out.println("   plugin folder: " + Arrays.toString(new File(FileUtil.getPluginPath(c.get(), "laya")).list())
					+ ", version.txt " + version());
			// A full teardown releases the plugin, so the second pass starts a new activity rather
			// than reusing this one.
			c.pause().stop().destroy();
			System.out.println("   closed: " + screen(c.get()));
		}
		server.stop();
	}
}
