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
		reset();
		bindServices();
		StubServer s = new StubServer(StubServer.seed()).start(hostPort == 0 ? 0 : 8787, hostPort);
		ApiClient.SERVER = s.base();
		return s;
	}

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
		stopService();
		android.app.Application app = RuntimeEnvironment.getApplication();
		watch = Robolectric.buildService(com.elnera.receiver.TaskWatchService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.elnera.receiver.TaskWatchService.class),
				watch.get().onBind(null));
	}

	/** Runs the main looper (and lets background threads post to it) until the condition holds. */
	public static <T> T until(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = condition.call();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while. */
	public static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next activity the app started, or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity and launches it, as the device would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A launchNext(final Class<A> expected) throws Exception {
		Intent intent = until(new Callable<Intent>() {
			public Intent call() {
				return started();
			}
		});
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The showing dialog that holds the view with this id, or null. */
	public static android.app.Dialog dialogWith(int id) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	/** Every visible text on the screen, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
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
