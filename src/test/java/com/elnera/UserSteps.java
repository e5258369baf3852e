package com.elnera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnera.ui.MainActivity;
import com.elnera.util.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the User* tests share: log in, open the home screen, tap, type, answer dialogs. */
class UserSteps {

	static org.robolectric.shadows.ShadowApplication app() {
		return shadowOf((android.app.Application) Host.app());
	}

	static <T> T last(java.util.List<T> list) {
		return list.get(list.size() - 1);
	}

	static AppPrefs prefs() {
		return AppPrefs.getInstance(Host.app());
	}

	/** Opens MainActivity for a seeded user on a later launch, once it has loaded the user info. */
	static MainActivity main(String uid) throws Exception {
		prefs().setUid(uid);
		prefs().setTimes(1);
		prefs().setExchange("");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.until(() -> !prefs().getExchange().isEmpty());
		while (Host.started() != null);
		return main;
	}

	/** Taps a view; toasts shown before it are forgotten. */
	static void tap(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a button of the latest alert dialog. */
	static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		d.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Runs the looper until a toast shows, and returns it. */
	static String awaitToast() throws Exception {
		return Host.until(() -> ShadowToast.getTextOfLatestToast() == null ? null : toast());
	}

	static View findText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findText(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	static Intent started() throws Exception {
		return Host.until(Host::started);
	}

	static String url(Activity a, int webViewId) {
		return shadowOf((android.webkit.WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}
}
