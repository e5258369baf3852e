/*
 * Robolectric tests of the account screens reached from the me tab: the totals and menu rows,
 * binding qq, alipay and phone, the refusals the server sends back, entering an invite code, and
 * the invite tab. Each test starts its own StubServer and keeps it in the server field, which the
 * @After method stops. Shared steps come from UserSteps. The local helper update fills edit
 * fields, taps update, confirms the dialog and returns the toast text. Every change is then
 * checked twice: once in the local AppPrefs and once on the stub server's user record.
 */
package com.elnera;

import static com.elnera.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import com.elnera.ttdr.R;
import com.elnera.ui.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	/**
	 * The stub server for the running test. Each test assigns it before doing anything else,
	 * because stop() calls server.stop() after every test.
	 */
	private StubServer server;

	@After
	public void stop() throws Exception {
		Host.settle();
		server.stop();
	}

	private String sentCode() throws Exception {
		// Reads the verification code the stub server recorded under signCodes for uid 10001, so
		// the test can type the code that was actually sent. It only finds one after getsigncode
		// has been tapped for that user.
		return server.find("signCodes", "uid", "10001").getString("code");
	}

	/**
	 * ids and values are paired by index, so values needs at least ids.length entries. For
	 * example, ids {qqedit} with values "87654321" types one field, taps update, clicks the
	 * dialog's positive button and returns the toast that follows.
	 */
	private String update(Activity a, int[] ids, String... values) throws Exception {
		for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
		Host.tap(a, R.id.update);
		// confirm clicks the positive button and then idles the main looper, so the result toast
		// exists before it is read.
		confirm();
		return Host.toast(null);
	}

	@Test
	public void meTabShowsTotalsOpensItsRowsAndAccountRowsBind() throws Exception {
		server = Host.server(0);
		// Seeds a mobile number on the server user so that the account screen shows it in
		// phonestate.
		server.user("10001").put("mobile", "13900000001");
		MainActivity main = main("10001");
		Host.tap(main, R.id.tab_me);
		// text joins the four TextViews with single spaces, so one string checks the name, the ID
		// label, the total and the exchange balance.
		assertEquals("zhangsan ID:10001 0.05 3100", text(main, R.id.user_name, R.id.user_id, R.id.user_total, R.id.user_exchange));
		String opened = "";
		// Each row tap is read back through startedWith, which gives the started activity's simple
		// name and its url, order or type extra, or -1 when none is set. The expected string
		// therefore also shows which rows pass an order or a type.
		for (int row : new int[] { R.id.user_menu_score, R.id.user_menu_taskrecord, R.id.user_menu_exchangerecord,
				R.id.user_menu_invitedetail, R.id.user_menu_message, R.id.user_menu_help, R.id.user_menu_invite, R.id.user_menu_spread }) {
			Host.tap(main, row);
			opened += startedWith() + ",";
		}
		assertEquals("ScoreActivity -1,RecordActivity 0,RecordActivity 1,RecordActivity 2,MessageActivity 1,HelpActivity -1,"
				+ "InviteActivity -1,SpreadActivity -1,", opened);
		Host.tap(main, R.id.user_menu_account);
		AccountActivity account = Host.launchNext(AccountActivity.class);
		assertEquals("12345678 zhangsan@example.com 13900000001", text(account, R.id.qqstate, R.id.alipaystate, R.id.phonestate));

		Host.tap(account, R.id.qqlin);
		// Both update screens answer 修改成功. Afterwards the new values must be present in AppPrefs
		// and on the server user, including the realname that is only sent to the server.
		assertEquals("修改成功", update(Host.launchNext(UpdateQqActivity.class), new int[] { R.id.qqedit }, "87654321"));
		Host.tap(account, R.id.alipaylin);
		assertEquals("修改成功", update(Host.launchNext(UpdateZfbActivity.class), new int[] { R.id.zfbedit, R.id.realnameedit },
				"zs@example.com", "张三"));
		assertEquals("87654321 zs@example.com", prefs().getQq() + " " + prefs().getAlipay());
		JSONObject u = server.user("10001");
		assertEquals("87654321 zs@example.com 张三", u.get("qq") + " " + u.get("alipay") + " " + u.get("realname"));

		Host.tap(account, R.id.phonelin);
		UpdatePhoneActivity phone = Host.launchNext(UpdatePhoneActivity.class);
		type(phone, R.id.phoneedit, "13911112222");
		Host.tap(phone, R.id.getsigncode);
		assertEquals(phone.getString(R.string.bindmobile_senddone), Host.toast(null));
		// The button text counts down once a code has been sent. Waiting for that suffix makes
		// sure the send finished before sentCode reads the code from the server.
		Host.until(() -> text(phone, R.id.getsigncode).endsWith("秒后重新获取"));
		// sentCode is evaluated before update runs, so the code the server recorded is the one
		// typed into codeedit.
		assertEquals("手机绑定成功", update(phone, new int[] { R.id.codeedit }, sentCode()));
		// A successful binding finishes the screen. The new number must then be stored both in
		// prefs and on the server user.
		assertTrue(phone.isFinishing());
		assertEquals("13911112222 13911112222", prefs().getMobile() + " " + u.get("mobile"));
	}

	@Test
	public void accountRefusalsShowTheServersMessage() throws Exception {
		server = Host.server(0);
		// Another user already holds 55555555, so binding it for 10001 must be refused with the
		// server's message, and the local qq must keep its old value.
		server.user("10002").put("qq", "55555555");
		prefs().setUid("10001");
		prefs().setQq("12345678");
		// An empty mobile starts the phone screen unbound. The last phone assertion relies on both
		// the prefs value and the server value staying empty, so that their concatenation is "".
		prefs().setMobile("");
		assertEquals("该账号已绑定其他用户", update(open(UpdateQqActivity.class, null), new int[] { R.id.qqedit }, "55555555"));
		assertEquals("12345678", prefs().getQq());

		UpdatePhoneActivity phone = open(UpdatePhoneActivity.class, null);
		// Tapping update before any code is entered is refused on the client with
		// bindmobile_codeerror.
		Host.tap(phone, R.id.update);
		assertEquals(phone.getString(R.string.bindmobile_codeerror), Host.toast(null));
		type(phone, R.id.phoneedit, "13800000000");
		Host.tap(phone, R.id.getsigncode);
		assertEquals("该手机号已绑定其他账号", Host.toast(null));
		assertTrue(phone.findViewById(R.id.getsigncode).isEnabled());
		// Removing the signCode handler from server.api makes the next request fail, which
		// exercises the network_exception path. After that failure the button must be enabled
		// again and show its original label. The handler is kept and put back so that the later
		// code request works.
		StubServer.Call signCode = server.api.remove("signCode");
		Host.tap(phone, R.id.getsigncode);
		assertEquals(phone.getString(R.string.network_exception), Host.toast(null));
		assertTrue(phone.findViewById(R.id.getsigncode).isEnabled());
		assertEquals(phone.getString(R.string.bindmobile_getcodebtn), text(phone, R.id.getsigncode));
		server.api.put("signCode", signCode);
		type(phone, R.id.phoneedit, "13911112222");
		Host.tap(phone, R.id.getsigncode);
		Host.toast(null);
		// Appending 9 makes the typed code differ from the one that was sent, so the server
		// answers 验证码错误 and neither side stores the number.
		assertEquals("验证码错误", update(phone, new int[] { R.id.codeedit }, sentCode() + "9"));
		assertEquals("", prefs().getMobile() + server.user("10001").getString("mobile"));
		Host.tap(phone, R.id.help);
		// The help button opens an alert whose message must equal helpText from the stub server's
		// data.
		assertEquals(server.data.getString("helpText"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void inviteCodeBindsOnce() throws Exception {
		server = Host.server(0);
		prefs().setUid("10001");
		InviteActivity invite = open(InviteActivity.class, null);
		// codes and toasts are paired by index. An empty input is refused before any request, an
		// unknown code is refused by the server, and d4e5f6 is accepted.
		String[] codes = { "", "zzzzzz", "d4e5f6" };
		String[] toasts = { "请输入邀请码", "邀请码不存在", "邀请码提交成功" };
		for (int i = 0; i < codes.length; i++) {
			type(invite, R.id.input_invitecode, codes[i]);
			Host.tap(invite, R.id.submit);
			assertEquals(toasts[i], Host.toast(null));
		}
		assertTrue(invite.isFinishing());
		// Accepting the code stores inviter uid 10002 and must leave a broadcast with action
		// com.elnera.score as the last one sent.
		assertEquals("10002", prefs().getString("inviter", ""));
		assertEquals("com.elnera.score", app().getBroadcastIntents().get(app().getBroadcastIntents().size() - 1).getAction());
		// A second InviteActivity now refuses at notcode, because the user already has an inviter.
		Host.tap(open(InviteActivity.class, null), R.id.notcode);
		assertEquals("您已经填写过邀请码", Host.toast(null));
	}

	@Test
	public void firstLaunchInviteDialogAndInviteTab() throws Exception {
		server = Host.server(0);
		prefs().setUid("10001");
		// times 0 together with showinvite true sets up a first launch. main() in UserSteps uses
		// times 1 for a later launch instead.
		prefs().setTimes(0);
		prefs().putBoolean("showinvite", true);
		MainActivity main = open(MainActivity.class, null);
		Dialog dialog = Host.dialog(R.id.input_button1, false);
		// Clicking input_button1 without typing any code still succeeds. Both the server and prefs
		// then hold inviter "0", and the dialog closes.
		dialog.findViewById(R.id.input_button1).performClick();
		assertEquals("邀请码提交成功", Host.toast(null));
		assertEquals("0 0", server.user("10001").getString("inviter") + " " + prefs().getString("inviter", ""));
		assertFalse(dialog.isShowing());

		Host.tap(main, R.id.tab_invite);
		// Six TextViews are joined with spaces: money totals, the ratio, two counts, the
		// invitation code and the share address built from that code.
		assertEquals("0.00 10% 1 0 a1b2c3 http://www.reward.example/r/a1b2c3", text(main, R.id.tv_total_money,
				R.id.tv_first_money, R.id.tv_first_man_count, R.id.tv_second_man_count, R.id.tv_invitation_code,
				R.id.tv_invitaion_address));
		Host.tap(main, R.id.tv_copy2);
		// Copying asks for confirmation first, so the clipboard only holds the address after the
		// positive button.
		confirm();
		assertEquals("http://www.reward.example/r/a1b2c3", clip());
		Host.tap(main, R.id.btn_code);
		// The QR dialog's title shows the user ID, and its image must carry a generated bitmap.
		// The dialog is dismissed so that later taps reach main.
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("ID:10001", ((TextView) qr.findViewById(R.id.title)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.codeimg)).getDrawable()).getBitmap());
		qr.dismiss();
		Host.tap(main, R.id.invite_record);
		assertEquals("RecordActivityOld 2", startedWith());
		Host.tap(main, R.id.btn_send);
		// btn_send shows a popup window rather than starting an activity.
		assertTrue(app().getLatestPopupWindow().isShowing());
	}
}
