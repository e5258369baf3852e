/*
 * Shared fixture for the Reward tests: each test gets a new stub server and has user 10001 stored
 * in AppPrefs before any screen is built, and tearDown settles pending work before stopping the
 * server. The helpers follow one pattern: home() opens the main screen and drains what it starts,
 * get() fetches a page the way a WebView would, between() cuts a value out of it, ok() confirms a
 * dialog by its text, and frame() forces a draw.
 */
package com.elnera;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnera.ui.MainActivity;
import com.elnera.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;

import stubserver.StubServer;

/** The Reward tests' common steps: a fresh stand-in, user 10001 logged in, the main screen, pages, dialogs. */
@Config(qualifiers = "w400dp-h1200dp")
public abstract class RewardBase {
	StubServer server;
	AppPrefs prefs;

	@Before
	public void setUp() throws Exception {
		server = Host.server(0);
		prefs = AppPrefs.getInstance(Host.app());
		// Set before any activity is built, so every screen loads as this user.
		prefs.setUid("10001");
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		server.stop();
	}

	long total() throws Exception {
		// The balance comes from the server's own data, not from anything the app shows.
		return server.user("10001").getLong("total");
	}

	/** The main screen, with what it starts by itself drained. */
	static MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(300);
		// Drops the intents MainActivity started by itself, so a later launchNext or opened sees
		// only what the test triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** A page as the WebView would load it. */
	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	static String between(String page, String from, String to) {
		// Cuts out the text after the first "from" up to the next "to"; for example, "x
		// alert('hi') y" with "alert('" and "')" gives "hi".
		int i = page.indexOf(from) + from.length();
		return page.substring(i, page.indexOf(to, i));
	}

	static void ok(String text) throws Exception {
		Host.<AlertDialog>dialog(text, false).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Draws the view as a frame on the device would (Robolectric draws none by itself). */
	static void frame(View v) {
		// The bitmap takes the view's own size, so the view must already be laid out with a
		// nonzero width and height.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
