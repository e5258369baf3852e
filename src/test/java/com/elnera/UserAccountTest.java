package com.elnera;

import static com.elnera.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elnera.ttdr.R;
import com.elnera.ui.AccountActivity;
import com.elnera.ui.InviteActivity;
import com.elnera.ui.MainActivity;
import com.elnera.ui.UpdatePhoneActivity;
import com.elnera.ui.UpdateQqActivity;
import com.elnera.ui.UpdateZfbActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	private StubServer server;

	@After
	public void stop() {
		server.stop();
	}

	private String sentCode() throws Exception {
		return server.find("signCodes", "uid", "10001").getString("code");
	}

	@Test
	public void meTabShowsTotalsOpensItsRowsAndAccountRowsBind() throws Exception {
		server = Host.server(0);
		server.user("10001").put("mobile", "13900000001");
		MainActivity main = main("10001");
		tap(main, R.id.tab_me);
		assertEquals("zhangsan ID:10001 0.05 3100", text(main, R.id.user_name) + " " + text(main, R.id.user_id) + " "
				+ text(main, R.id.user_total) + " " + text(main, R.id.user_exchange));
		int[] rows = { R.id.user_menu_score, R.id.user_menu_taskrecord, R.id.user_menu_exchangerecord,
				R.id.user_menu_invitedetail, R.id.user_menu_message, R.id.user_menu_help, R.id.user_menu_invite,
				R.id.user_menu_spread };
		String opened = "";
		for (int row : rows) {
			tap(main, row);
			Intent it = started();
			opened += it.getComponent().getClassName().substring(14) + it.getIntExtra("order", it.getIntExtra("type", -1)) + " ";
		}
		assertEquals("ScoreActivity-1 RecordActivity0 RecordActivity1 RecordActivity2 MessageActivity1 HelpActivity-1 "
				+ "InviteActivity-1 SpreadActivity-1 ", opened);
		tap(main, R.id.user_menu_account);
		AccountActivity account = Host.launchNext(AccountActivity.class);
		assertEquals("12345678 zhangsan@example.com 13900000001", text(account, R.id.qqstate) + " "
				+ text(account, R.id.alipaystate) + " " + text(account, R.id.phonestate));
		assertEquals(View.GONE, account.findViewById(R.id.wechatlin).getVisibility());

		tap(account, R.id.qqlin);
		Activity qq = Host.launchNext(UpdateQqActivity.class);
		type(qq, R.id.qqedit, "87654321");
		tap(qq, R.id.update);
		confirm();
		assertEquals(qq.getString(R.string.update_success), awaitToast());
		assertEquals("87654321", prefs().getQq() + server.user("10001").getString("qq").replace("87654321", ""));

		tap(account, R.id.alipaylin);
		Activity zfb = Host.launchNext(UpdateZfbActivity.class);
		type(zfb, R.id.zfbedit, "zs@example.com");
		type(zfb, R.id.realnameedit, "张三");
		tap(zfb, R.id.update);
		confirm();
		assertEquals(zfb.getString(R.string.update_success), awaitToast());
		assertEquals("zs@example.com 张三", server.user("10001").getString("alipay") + " " + server.user("10001").getString("realname"));
		assertEquals("zs@example.com", prefs().getAlipay());

		tap(account, R.id.phonelin);
		UpdatePhoneActivity phone = Host.launchNext(UpdatePhoneActivity.class);
		assertEquals("13900000001", text(phone, R.id.phoneedit));
		type(phone, R.id.phoneedit, "13911112222");
		tap(phone, R.id.getsigncode);
		assertEquals(phone.getString(R.string.bindmobile_senddone), awaitToast());
		Host.until(() -> text(phone, R.id.getsigncode).endsWith(phone.getString(R.string.bindmobile_afterget)));
		assertFalse(phone.findViewById(R.id.phoneedit).isEnabled());
		type(phone, R.id.codeedit, sentCode());
		tap(phone, R.id.update);
		confirm();
		Host.until(phone::isFinishing);
		assertEquals("13911112222", prefs().getMobile());
		assertEquals("13911112222", server.user("10001").getString("mobile"));
	}

	@Test
	public void accountRefusalsShowTheServersMessage() throws Exception {
		server = Host.server(0);
		server.user("10002").put("qq", "55555555");
		prefs().setUid("10001");
		prefs().setQq("12345678");
		prefs().setMobile("");
		Activity qq = Robolectric.buildActivity(UpdateQqActivity.class).setup().get();
		type(qq, R.id.qqedit, "55555555");
		tap(qq, R.id.update);
		confirm();
		assertEquals("该账号已绑定其他用户", awaitToast());
		assertEquals("12345678", prefs().getQq());

		UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		tap(phone, R.id.update);
		assertEquals(phone.getString(R.string.bindmobile_codeerror), toast());
		type(phone, R.id.phoneedit, "13800000000");
		tap(phone, R.id.getsigncode);
		assertEquals("该手机号已绑定其他账号", awaitToast());
		assertTrue(phone.findViewById(R.id.getsigncode).isEnabled());
		type(phone, R.id.phoneedit, "13911112222");
		tap(phone, R.id.getsigncode);
		awaitToast();
		type(phone, R.id.codeedit, sentCode() + "9");
		tap(phone, R.id.update);
		confirm();
		assertEquals("验证码错误", awaitToast());
		assertEquals("", prefs().getMobile() + server.user("10001").getString("mobile"));
		tap(phone, R.id.help);
		assertEquals(server.data.getString("helpText"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void inviteCodeBindsOnceAndCountsBothLevels() throws Exception {
		server = Host.server(0);
		prefs().setUid("10001");
		prefs().putString("inviter", "");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		tap(invite, R.id.submit);
		assertEquals(invite.getString(R.string.invitecode_null), toast());
		String[] codes = { "zzzzzz", "a1b2c3" };
		String[] refusals = { "邀请码不存在", "不能填写自己的邀请码" };
		for (int i = 0; i < codes.length; i++) {
			type(invite, R.id.input_invitecode, codes[i]);
			tap(invite, R.id.submit);
			assertEquals(refusals[i], awaitToast());
		}
		type(invite, R.id.input_invitecode, "d4e5f6");
		tap(invite, R.id.submit);
		assertEquals("邀请码提交成功", awaitToast());
		assertTrue(invite.isFinishing());
		assertEquals("10002", prefs().getString("inviter", ""));
		assertEquals("com.elnera.score", last(app().getBroadcastIntents()).getAction());
		assertEquals("1 1", server.user("10002").getInt("inviteSize") + " " + server.user("10001").getInt("inviteTwoSize"));
		InviteActivity again = Robolectric.buildActivity(InviteActivity.class).setup().get();
		tap(again, R.id.notcode);
		assertEquals("您已经填写过邀请码", awaitToast());
	}

	@Test
	public void firstLaunchInviteDialogAndInviteTab() throws Exception {
		server = Host.server(0);
		prefs().setUid("10001");
		prefs().setTimes(0);
		prefs().putBoolean("showinvite", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = Host.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.input_button1) != null ? d : null;
		});
		dialog.findViewById(R.id.input_button1).performClick();
		assertEquals("邀请码提交成功", awaitToast());
		assertEquals("0", server.user("10001").getString("inviter") + prefs().getString("inviter", "").replace("0", ""));
		assertFalse(dialog.isShowing());

		tap(main, R.id.tab_invite);
		assertEquals("0.00 10% 1 0 a1b2c3 http://www.reward.example/r/a1b2c3", text(main, R.id.tv_total_money) + " "
				+ text(main, R.id.tv_first_money) + " " + text(main, R.id.tv_first_man_count) + " "
				+ text(main, R.id.tv_second_man_count) + " " + text(main, R.id.tv_invitation_code) + " "
				+ text(main, R.id.tv_invitaion_address));
		tap(main, R.id.tv_copy2);
		confirm();
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.reward.example/r/a1b2c3", cm.getPrimaryClip().getItemAt(0).getText().toString());
		tap(main, R.id.btn_code);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("ID:10001", ((android.widget.TextView) qr.findViewById(R.id.title)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.codeimg)).getDrawable()).getBitmap());
		qr.dismiss();
		tap(main, R.id.invite_record);
		Intent record = started();
		assertEquals("com.elnera.ui.RecordActivityOld 2", record.getComponent().getClassName() + " " + record.getIntExtra("order", -1));
		tap(main, R.id.btn_send);
		assertTrue(app().getLatestPopupWindow().isShowing());
	}
}
