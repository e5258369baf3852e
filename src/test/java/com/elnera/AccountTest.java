/*
 * Drives the account screens against a fresh stub server and checks what ends up in both AppPrefs
 * and the server's user records. Each test first gets a clean app from Host.server, then builds an
 * activity, taps its views, and waits on the main looper for the screen, toast, dialog or stored
 * value it expects. Some tests remove an endpoint from server.api so the same request fails, then
 * put it back to check the retry. The tests work from seeded users, such as 10001 and its account
 * name.
 */
package com.elnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.ui.LoginActivity;
import com.elnera.ui.MainActivity;
import com.elnera.ui.RegisterActivity;
import com.elnera.ui.UserModeActivity;
import com.elnera.util.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A new user, an old user's login, and registering. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Rebuilt for every test by start(), so no test sees another test's records.
	 */
	private StubServer server;
	/**
	 * Fetched after Host.server has cleared the AppPrefs singleton, so it is the same instance the
	 * app creates for this test.
	 */
	private AppPrefs prefs;

	/**
	 * The order matters: Host.server resets the singletons and binds the services, and only then
	 * is AppPrefs fetched. Fetching prefs first would keep a stale instance that the app no longer
	 * writes to.
	 */
	@Before
	public void start() throws Exception {
		server = Host.server(0);
		prefs = AppPrefs.getInstance(Host.app());
	}

	/**
	 * Settles before stopping, so the last replies and image loads reach the looper while the
	 * server still answers them.
	 */
	@After
	public void stop() throws Exception {
		Host.settle();
		server.stop();
	}

	@Test
	public void newUserGetsAnAccountAndReachesHome() throws Exception {
		// No uid is stored, so MainActivity sends the user to UserModeActivity, and launchNext
		// fails if any other screen starts.
		Robolectric.buildActivity(MainActivity.class).setup();
		UserModeActivity mode = Host.launchNext(UserModeActivity.class);
		mode.findViewById(R.id.newuser_btn).performClick();
		// The new-user button starts MainActivity again, which now has an account and asks for the
		// invite code in a dialog that holds input_edit.
		Host.launchNext(MainActivity.class);
		Host.dialog(R.id.input_edit, false);
		JSONObject user = server.user(prefs.getUid());
		assertEquals(user.getString("total"), prefs.getTotal());
		// The channel is posted after the account is created, so the test waits for it instead of
		// asserting it at once.
		Host.until(() -> user.has("channel"));
		assertEquals(com.elnera.util.AppUtils.getChannel(Host.app()), user.getString("channel"));
	}

	/**
	 * With no uid stored, the find-account dialog can only get the seeded account name through the
	 * device id written below.
	 */
	@Test
	public void oldUserAndFindAccount() throws Exception {
		// no uid here: the account is found by this device's id
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "860000000000001");
		UserModeActivity mode = Robolectric.buildActivity(UserModeActivity.class).setup().get();
		mode.findViewById(R.id.findaccount).performClick();
		assertTrue(Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("zhangsan"));
		mode.findViewById(R.id.olduser_btn).performClick();
		// Fails if the old-user button starts any screen other than LoginActivity.
		Host.opened(LoginActivity.class);
	}

	@Test
	public void loginFillsAccountAndStoresProfile() throws Exception {
		// With a uid stored, LoginActivity loads the profile in the background and fills the
		// username field, which is why the test waits for text to appear.
		prefs.setUid("10001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText username = (EditText) login.findViewById(R.id.username_edit);
		Host.until(() -> username.getText().length() > 0);
		assertEquals("zhangsan", username.getText().toString());
		// Clears the uid so the asserts after the login prove that the login itself stored it
		// again.
		prefs.setUid("");
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Host.opened(MainActivity.class);
		assertEquals("10001", prefs.getUid());
		assertEquals("12345678", prefs.getQq());
	}

	@Test
	public void loginRefusals() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.usernamenotnull), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.username_edit)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password_edit)).setText("wrong1");
		login.findViewById(R.id.login_btn).performClick();
		AlertDialog dialog = Host.until(() -> ShadowAlertDialog.getLatestAlertDialog());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog button's work reach the looper before the error text and the cleared
		// password are read.
		Host.idle(50);
		assertEquals("用户名或密码错误", ((TextView) login.findViewById(R.id.errmsg)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password_edit)).getText().toString());
		// A refused login must leave no uid behind.
		assertEquals("", prefs.getUid());
		server.api.remove("login"); // a login the network fails says so
		// Host.toast reads only the latest toast, so the earlier username toast has to be
		// forgotten before this check.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.network_exception), Host.toast(null));
	}

	@Test
	public void registerFromLoginChecksInputsThenCreatesTheAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		// The intent that the register link started is passed on, so RegisterActivity gets the
		// extras it would have on a device.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		TextView error = (TextView) reg.findViewById(R.id.errmsg);
		// Each row holds a username, a password, the confirmation and the name of the R.string
		// expected in errmsg. The expected name is read through reflection, so a wrong name throws
		// NoSuchFieldException rather than failing the assert.
		String[][] bad = { { "abc", "123456", "123456", "usernamenotnull" },
				{ "good_name", "123", "123", "passwordnotnull" }, { "bad name!", "123456", "123456", "usernamenotmatches" },
				{ "good_name", "123456", "654321", "passwordnotequal" } };
		for (String[] b : bad) {
			fill(reg, b[0], b[1], b[2]);
			// These refusals are checked right after the tap with no wait, so they must be set
			// without a server reply.
			assertEquals(reg.getString(R.string.class.getField(b[3]).getInt(null)), error.getText().toString());
		}
		fill(reg, "zhangsan", "123456", "123456");
		// A taken name is refused only by the server's reply, so the test waits for the text.
		Host.until(() -> error.getText().toString().equals("用户名已存在"));
		// The removed Call is kept so the same handler can be put back after the network failure.
		StubServer.Call register = server.api.remove("register");
		ShadowToast.reset();
		fill(reg, "wang_wu", "secret1", "secret1");
		assertEquals(reg.getString(R.string.network_exception), Host.toast(null));
		server.api.put("register", register);
		// Registering the same name again succeeds, so the failed request created no account.
		fill(reg, "wang_wu", "secret1", "secret1");
		Host.until(() -> reg.isFinishing());
		assertEquals("wang_wu", prefs.getUsername());
		assertEquals("wang_wu", server.user(prefs.getUid()).getString("account"));
	}

	/**
	 * Fills all three fields before tapping, so each case replaces every value left by the case
	 * before it.
	 */
	private static void fill(RegisterActivity reg, String user, String pass, String sure) {
		((EditText) reg.findViewById(R.id.username)).setText(user);
		((EditText) reg.findViewById(R.id.password)).setText(pass);
		((EditText) reg.findViewById(R.id.surepass)).setText(sure);
		reg.findViewById(R.id.register_btn).performClick();
	}
}
