/*
 * Walks the app screen by screen for someone watching the console rather than for asserts. The
 * loop runs up to 12 steps. Each step runs the looper for 1.5 s, launches any activity the app has
 * started, and otherwise uses one named click on the current screen. A started activity takes no
 * click, so a screen change and a tap never happen in the same step. The loop stops when the
 * clicks run out, and the last screen is drawn to a PNG.
 */
package com.elnera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elnera.main.EmptyMainActivity;
import com.elnera.ttdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (not a test): runs the app under Robolectric as a device would. It starts the server
 * stand-in, creates MyApplication and the launcher activity, runs the main looper, launches each
 * activity the app starts, taps the views named in -Dstart.clicks (id names, comma-separated) one per
 * screen, and prints each screen it stands on with its showing dialogs, saving a PNG of the last as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Any port other than 0 makes Host start the server on 8787 with 80 as its host port.
		StubServer server = Host.server(80);
		// An unset property splits to one empty string, which the loop treats as no clicks at all.
		String[] clicks = System.getProperty("start.clicks", "").split(",");
		Activity screen = Robolectric.buildActivity(EmptyMainActivity.class).setup().get();
		print(screen);
		for (int step = 0, click = 0; step < 12; step++) {
			Host.idle(1500);
			Intent next = Host.started();
			if (next != null) {
				// asSubclass throws if the started component is not an Activity.
				Class<?> cls = Class.forName(next.getComponent().getClassName());
				screen = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
				print(screen);
				continue;
			}
			print(screen);
			// An empty name ends the walk, just as running out of names does, so a trailing comma
			// stops it early.
			if (click >= clicks.length || clicks[click].isEmpty()) break;
			// The id is looked up by its field name in R.id, so a misspelt name throws
			// NoSuchFieldException.
			int id = R.id.class.getField(clicks[click++]).getInt(null);
			System.out.println("== tap " + clicks[click - 1]);
			screen.findViewById(id).performClick();
		}
		save(screen);
		server.stop();
	}

	private static void print(Activity a) {
		View root = a.getWindow().getDecorView();
		// Uses the layout's own title view if there is one, and falls back to the activity title.
		TextView title = (TextView) root.findViewById(R.id.title);
		System.out.println("== screen: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
		System.out.println("   title: " + (title != null ? title.getText() : a.getTitle()));
		System.out.println("   texts: " + Host.texts(root));
		// getShownDialogs still lists dialogs that have been dismissed, so only those still
		// showing are printed.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) System.out.println("   dialog: " + Host.texts(d.getWindow().getDecorView()));
		}
	}

	private static void save(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of 0, which a decor view that was never
		// laid out would report, so each is raised to at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist there.
		// PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/screen.png");
	}
}
