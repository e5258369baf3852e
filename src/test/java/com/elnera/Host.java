/*
 * Gives every test and the start run a fresh, controlled app. reset clears the singletons and
 * FileProvider's root cache, and server binds the services before it starts a new stub server and
 * points ApiClient at it. The main looper runs only when a test calls until or idle. The sleep
 * between runs lets background threads post their replies. The helpers for activities, dialogs,
 * toasts and texts build on until, so each of them either returns what it waited for or fails with
 * an AssertionError after 30 s. settle stops the service timer that the next test would otherwise
 * inherit.
 */
package com.elnera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnera.util.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The host's part for tests and the start: the server stand-in, the main looper, started activities. */
public class Host {

	/** Singletons that would outlive a test's application (the sandbox keeps static fields). */
	private static final Class<?>[] SINGLETONS = { com.elnera.util.AppPrefs.class, com.elnera.util.TaskManager.class,
			com.elnera.util.TaskCache.class, com.elnera.util.ImageLoadExecutor.class, com.elnera.util.OfferWallManager.class,
			com.elnera.util.down.DownloadManager.class, com.elnera.cache.CacheDbHelper.class, com.elnera.cache.AppTaskDao.class,
			com.elnera.cache.JsonStrDao.class, com.elnera.cache.TaskListDao.class, com.elnera.cache.PushMsgDao.class,
			com.elnera.cache.AdListDao.class };

	/**
	 * The service controller created by bindServices. It is null once stopService has cancelled
	 * its timer.
	 */
	private static org.robolectric.android.controller.ServiceController<com.elnera.receiver.TaskWatchService> watch;

	/** Forgets the app's singletons and stops the last test's service, as a new process would. */
	public static void reset() throws Exception {
		stopService();
		// FileProvider keeps the roots it resolved, and each test has its own storage folders
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		for (Class<?> c : SINGLETONS) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Starts a fresh server stand-in from the seed data and points ApiClient at it (with hostPort, on 8787: see README). */
	public static StubServer server(int hostPort) throws Exception {
		// The order is reset, then bind, then start: singletons are cleared before the new service
		// reads them, and ApiClient is pointed at the server only once the server is up.
		reset();
		bindServices();
		// A hostPort of 0 starts on any free port. Any other value listens on 8787, so server(80)
		// calls start(8787, 80).
		StubServer s = new StubServer(StubServer.seed()).start(hostPort == 0 ? 0 : 8787, hostPort);
		ApiClient.SERVER = s.base();
		return s;
	}

	/**
	 * Cancels the timer, not the service, and does nothing when no service was bound.
	 */
	private static void stopService() throws Exception {
		if (watch != null) { // its timer outlives the test; its receivers are gone already
			java.lang.reflect.Field timer = com.elnera.receiver.TaskWatchService.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((java.util.Timer) timer.get(watch.get())).cancel();
			watch = null;
		}
	}

	/** Lets the app bind its services, as the device's service manager would (again, to read a new task cache). */
	public static void bindServices() throws Exception {
		// The old service is stopped first, so only one timer runs. The service is only created,
		// and its binder is registered, so a bindService call from the app connects to this
		// instance.
		stopService();
		android.app.Application app = RuntimeEnvironment.getApplication();
		watch = Robolectric.buildService(com.elnera.receiver.TaskWatchService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.elnera.receiver.TaskWatchService.class),
				watch.get().onBind(null));
	}

	/** Runs the main looper (and lets background threads post to it) until the condition holds. */
	public static <T> T until(Callable<T> condition) throws Exception {
		// A condition passes when it returns anything other than null or Boolean.FALSE, and that
		// value is returned. For example, Host.started returns the Intent as soon as one exists.
		// After 30 s the wait throws an AssertionError.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = condition.call();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// The pause lets background threads run and post to the looper before the next pass.
			Thread.sleep(20);
		}
	}

	/** Ends a test: lets its last background work (image loads, replies) reach the main looper while its app is still up, and stops the service's timer. */
	public static void settle() throws Exception {
		idle(200);
		stopService();
	}

	/** Runs the main looper for a while. */
	public static void idle(long ms) throws Exception {
		// Time is measured by the clock, not by tasks run, so idle(0) runs the looper not at all.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next activity the app started, or null. */
	public static Intent started() {
		// Each call takes the intent off Robolectric's queue, so a second call returns the next
		// started activity or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity and launches it, as the device would. */
	public static <A extends Activity> A launchNext(final Class<A> expected) throws Exception {
		return Robolectric.buildActivity(expected, opened(expected)).setup().get();
	}

	/** Waits for the activity the app starts; with cls, it must be that screen. */
	public static Intent opened(Class<?> cls) throws Exception {
		// Waits for any started activity, then checks its class. A null cls accepts any screen.
		Intent intent = until(Host::started);
		if (cls != null && !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return intent;
	}

	/** Waits for the newest showing dialog that holds the view with this id (an Integer) or shows this text (exact: as its whole message; null: any). */
	@SuppressWarnings("unchecked")
	public static <D extends android.app.Dialog> D dialog(Object shows, boolean exact) throws Exception {
		return (D) until(() -> {
			java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
			// Searches from the newest dialog back, so a fresh dialog wins over an older one that
			// is still showing.
			for (int i = shown.size() - 1; i >= 0; i--) {
				android.app.Dialog d = shown.get(i);
				// An Integer matches a dialog that holds a view with that id. With exact set, only
				// an AlertDialog whose whole message equals the text matches. Otherwise any text
				// on the dialog that contains the string matches. A null shows matches the newest
				// showing dialog.
				if (d.isShowing() && (shows == null || (shows instanceof Integer ? d.findViewById((Integer) shows) != null : exact
						? d instanceof android.app.AlertDialog && shows.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))
						: texts(d.getWindow().getDecorView()).contains((String) shows)))) {
					return d;
				}
			}
			return null;
		});
	}

	/** Waits for a toast with this text (null: any) and returns its text. */
	public static String toast(String text) throws Exception {
		return until(() -> {
			// Only the latest toast is read, so an earlier toast with the same text would pass
			// unless toasts were reset first.
			CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
			return t != null && (text == null || text.equals(t.toString())) ? t.toString() : null;
		});
	}

	/** Taps the view with this id, as the user would; forgets earlier toasts. */
	public static void tap(Activity a, int id) {
		tap(a.findViewById(id), null);
	}

	/** Taps the view, or the list's row whose texts start with row, as the user would; forgets earlier toasts. */
	public static void tap(View view, String row) {
		// Earlier toasts are forgotten, so a toast check after the tap sees only what this tap
		// caused.
		org.robolectric.shadows.ShadowToast.reset();
		if (row == null) {
			view.performClick();
			return;
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
		for (int i = 0; i < list.getCount(); i++) {
			// A fresh row view is built from the adapter for each position, and the row is matched
			// on its texts even when it is off screen.
			View r = list.getAdapter().getView(i, null, list);
			if (texts(r).startsWith(row)) {
				list.performItemClick(r, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Fails when no row's texts start with the given prefix.
		throw new AssertionError("no row " + row);
	}

	/** Every visible text on the screen, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An INVISIBLE or GONE view skips its whole subtree, so text inside hidden parts never
		// appears.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped, and each other text is followed by " | ", so two labels give "a
		// | b | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	public static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
