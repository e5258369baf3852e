/*
 * Static helpers the User* tests import: access to the application shadow and AppPrefs, opening
 * activities through Robolectric, typing into and reading TextViews, answering dialogs, describing
 * the last started activity, reading a WebView's last URL, and reading the clipboard. Everything
 * acts on Host.app(), so a test's prefs and activities share one application.
 */
package com.elnera;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnera.ui.MainActivity;
import com.elnera.util.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Steps the User* tests share. main: MainActivity of a seeded user on a later launch. */
class UserSteps {

	static ShadowApplication app() {
		return shadowOf((Application) Host.app());
	}

	static AppPrefs prefs() {
		return AppPrefs.getInstance(Host.app());
	}

	static <A extends Activity> A open(Class<A> cls, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist when
		// this returns. intent may be null when no extras are needed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static MainActivity main(String uid) throws Exception {
		prefs().setUid(uid);
		// times 1 skips first-launch behaviour. Clearing exchange means the wait below only ends
		// once MainActivity has filled it in again, and clearing the started activities makes
		// startedWith see only those started by later taps.
		prefs().setTimes(1);
		prefs().setExchange("");
		MainActivity main = open(MainActivity.class, null);
		Host.until(() -> !prefs().getExchange().isEmpty());
		app().clearNextStartedActivities();
		return main;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int... ids) {
		String s = "";
		// Values are separated by a single space, for example "a" and "b" give "a b".
		for (int id : ids) s += (s.isEmpty() ? "" : " ") + ((TextView) a.findViewById(id)).getText();
		return s;
	}

	static void answer(int which) throws Exception {
		AlertDialog d = Host.dialog(null, false);
		// Toasts are reset before the click, so only toasts shown after the answer remain.
		ShadowToast.reset();
		d.getButton(which).performClick();
		// Idling runs the main-thread work the click posted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() throws Exception {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** The started activity's simple name and its "url", "order" or "type" extra. */
	static String startedWith() throws Exception {
		Intent it = Host.opened(null);
		String cls = it.getComponent().getClassName();
		// A url extra takes precedence. Otherwise order is used, then type, then -1. For example,
		// a RecordActivity intent with order 1 gives "RecordActivity 1".
		return cls.substring(cls.lastIndexOf('.') + 1) + " " + (it.hasExtra("url") ? it.getStringExtra("url")
				: it.getIntExtra("order", it.getIntExtra("type", -1)));
	}

	static String url(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	static String clip() {
		ClipboardManager cm = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// With nothing copied, getPrimaryClip returns null and this throws.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}
}
