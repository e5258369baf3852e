/*
 * Robolectric tests of the exchange screen: opening it from the shop tab, spending the balance on
 * each exchange type, and the refusals raised both before and by the server. The local open seeds
 * the stub server user and the local prefs with the same uid, balance, mobile and alipay, so the
 * screen and the server start in agreement. exchange picks an amount, enters the password, taps
 * sure_btn and confirms the dialog. Results are read back from exchange_score, from the server
 * user's exchange field and from prefs.
 */
package com.elnera;

import static com.elnera.UserSteps.*;
import static org.junit.Assert.*;

import com.elnera.ttdr.R;
import com.elnera.ui.ExchangeActivity;
import com.elnera.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserExchangeTest {
	private StubServer server;

	@After
	public void stop() throws Exception {
		Host.settle();
		server.stop();
	}

	/**
	 * Starts a fresh server and assigns the field, so stop() has a server to stop. The balance is
	 * stored as a long on the server but as a string in prefs.
	 */
	private ExchangeActivity open(String uid, long balance, String mobile) throws Exception {
		server = Host.server(0);
		server.user(uid).put("exchange", balance).put("mobile", mobile);
		prefs().setUid(uid);
		prefs().setExchange(String.valueOf(balance));
		prefs().setMobile(mobile);
		prefs().setAlipay(server.user(uid).getString("alipay"));
		return UserSteps.open(ExchangeActivity.class, null);
	}

	private void exchange(ExchangeActivity ex, int amountId, String password) throws Exception {
		Host.tap(ex, amountId);
		type(ex, R.id.lezhuan_password_edit, password);
		Host.tap(ex, R.id.sure_btn);
		// The deduction may arrive after the confirm click, so callers wait on the exchange_score
		// text instead of reading it immediately.
		confirm();
	}

	@Test
	public void shopTabOpensExchangeAndAlipayDeductsTheBalance() throws Exception {
		server = Host.server(0);
		server.user("10002").put("exchange", 2500000);
		MainActivity main = main("10002");
		Host.tap(main, R.id.tab_exchange);
		assertEquals("2500000", text(main, R.id.shop_exchange));
		Host.tap(main, R.id.shop_entry_exchange);
		ExchangeActivity ex = Host.launchNext(ExchangeActivity.class);
		assertEquals("2500000 " + server.data.getJSONObject("exchangeDetail").getString("zfb_detail"),
				text(ex, R.id.exchange_score, R.id.zfb_exchange_explain));
		type(ex, R.id.zfb_account_edit, "lisi@example.com");
		// Here chargetype_10 takes 1000000, so 2500000 drops to 1500000. The typed alipay account
		// is also saved to prefs.
		exchange(ex, R.id.chargetype_10, "abcdef");
		Host.until(() -> text(ex, R.id.exchange_score).equals("1500000"));
		assertEquals(1500000, server.user("10002").getLong("exchange"));
		assertEquals("lisi@example.com", prefs().getAlipay());
		// A second dialog appears after a successful exchange. Confirming it starts a page whose
		// URL carries the uid.
		confirm();
		assertTrue(startedWith().contains("/page/menuPage?uid=10002"));
		Host.tap(ex, R.id.exchang_notice);
		assertTrue(startedWith().contains("/page/exchangeNotice"));
		Host.tap(ex, R.id.exchang_record);
		assertTrue(startedWith().contains("/page/exchangeRecord"));
	}

	@Test
	public void qcoinAndPhoneCreditTabsDeductWhatTheServerDeducts() throws Exception {
		ExchangeActivity ex = open("10002", 5000000, "13800000000");
		Host.tap(ex, R.id.menu_qbi);
		// The qbi tab builds its fields after the tap, so the test waits until qq_account_edit
		// exists before typing into it.
		Host.until(() -> ex.findViewById(R.id.qq_account_edit) != null);
		type(ex, R.id.qq_account_edit, "12345");
		exchange(ex, R.id.chargetype_10, "abcdef");
		Host.until(() -> text(ex, R.id.exchange_score).equals("4000000"));
		Host.tap(ex, R.id.menu_donate);
		Host.until(() -> ex.findViewById(R.id.uid_edit) != null);
		// The phone credit tab prefills uid_edit with the stored mobile.
		assertEquals("13800000000", text(ex, R.id.uid_edit));
		// chargetype_30 takes 3000000 on this tab, so 4000000 drops to 1000000 on the screen, on
		// the server and in prefs.
		exchange(ex, R.id.chargetype_30, "abcdef");
		Host.until(() -> text(ex, R.id.exchange_score).equals("1000000"));
		assertEquals(1000000, server.user("10002").getLong("exchange"));
		assertEquals("1000000", prefs().getExchange());
		confirm();
		assertTrue(startedWith().contains("/page/exchangeResult"));
		type(ex, R.id.uid_edit, "13800000000");
		type(ex, R.id.lezhuan_password_edit, "abcdef");
		Host.tap(ex, R.id.sure_btn);
		// With 1000000 left, sure_btn with the amount still selected is refused on the client with
		// not_enouchlebi.
		assertEquals(ex.getString(R.string.not_enouchlebi), Host.toast(null));
	}

	@Test
	public void exchangeRefusals() throws Exception {
		ExchangeActivity ex = open("10001", 2000000, "");
		// With no amount chosen, sure_btn only shows the charge_entertoexchange toast.
		Host.tap(ex, R.id.sure_btn);
		assertEquals(ex.getString(R.string.charge_entertoexchange), Host.toast(null));
		// With a 2000000 balance, chargetype_50 is refused as not enough before any password is
		// asked for.
		Host.tap(ex, R.id.chargetype_50);
		Host.tap(ex, R.id.sure_btn);
		assertEquals(ex.getString(R.string.not_enouchlebi), Host.toast(null));
		// Without a bound mobile, the exchange starts UpdatePhoneActivity instead of sending
		// anything.
		exchange(ex, R.id.chargetype_10, "123456");
		assertEquals("UpdatePhoneActivity -1", startedWith());
		server.user("10001").put("mobile", "13900000009");
		prefs().setMobile("13900000009");
		// Once a mobile is bound, a wrong password reaches the server. Its refusal is shown behind
		// a failure prefix and the balance stays at 2000000.
		exchange(ex, R.id.chargetype_10, "wrong");
		assertEquals("兑换失败!\n密码错误", Host.toast(null));
		assertEquals("2000000", text(ex, R.id.exchange_score));
	}
}
