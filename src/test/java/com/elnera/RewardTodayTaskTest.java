/*
 * Tests the points-activity screen reached from home(): open() waits for its six list rows, row()
 * finds a row by the start of its text, and scratch() drags over the GuaGuaKa card before lifting.
 * Row taps are checked against the server's balance and its records under rewardDays/10001. The
 * scratch card is checked against the value stored in prefs as scratch_score, which is cleared
 * once the card pays. Native graphics mode makes frame() draw real pixels, which the card's
 * scratched area depends on.
 */
package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.ui.ExchangeActivity;
import com.elnera.ui.TaskActivity;
import com.elnera.ui.TodayTaskActivity;
import com.elnera.ui.WallActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.ApiClient;
import com.elnera.widget.GuaGuaKa;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-3: the points-activity screen, its scratch card and its signed pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardTodayTaskTest extends RewardBase {

	TodayTaskActivity open() throws Exception {
		home().findViewById(R.id.home_entry_todaytask).performClick();
		TodayTaskActivity a = Host.launchNext(TodayTaskActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// All six rows must be laid out before any row lookup.
		Host.until(() -> list.getChildCount() == 6);
		return a;
	}

	static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Takes the first row whose text starts with the title, so a title that is a prefix of
			// an earlier row's title would match that row.
			if (Host.texts(list.getChildAt(i)).startsWith(title)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void rowsSignInClaimAndOpenTheirScreens() throws Exception {
		TodayTaskActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Signing in from the row pays 10 (5200 to 5210) and then shows the row's claim button.
		Host.tap(list, "每日签到");
		Host.toast("签到成功！\n您已连续签到1天");
		ok("签到成功，记得明天再来哦！");
		Host.until(() -> row(list, "每日签到").findViewById(R.id.getreward).getVisibility() == View.VISIBLE);
		assertEquals(5210, total());
		Host.tap(list, "每日签到");
		Host.toast("今天已经签过到了，明天再来吧");

		row(list, "每日签到").findViewById(R.id.getreward).performClick();
		// Claiming the sign-in row leaves one scratch chance.
		ok("领取成功，获得5钻石");
		Host.until(() -> row(list, "每日签到").findViewById(R.id.done).getVisibility() == View.VISIBLE);
		assertEquals("剩余刮奖次数：1次", ((TextView) a.findViewById(R.id.lefttimes)).getText().toString());

		Host.tap(list, "完成一个应用任务");
		Host.opened(TaskActivity.class);
		Host.tap(list, "完成一个积分墙任务");
		Host.opened(WallActivity.class);
		Host.tap(list, "兑换一次奖品");
		Host.opened(ExchangeActivity.class);
		Host.tap(list, "完成一个高额任务");
		// The high-value row opens a screen with pageindex 1; which class it opens is not checked.
		assertEquals(1, Host.opened(null).getIntExtra("pageindex", 0));
		Host.tap(list, "分享应用给好友");
		// The share row starts no activity, shows the share board and sets mode 2.
		assertNull(Host.started());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(2, MyApplication.getInstance().shareMode);
	}

	@Test
	public void rewardForARowNotDoneIsRefused() throws Exception {
		// the app-task row, all claimed, is claimable again once an app task is completed today
		JSONObject done = server.data.getJSONObject("rewardDays").getJSONObject("10001").getJSONObject("done").put("2", 2);
		server.list("taskDownloads").put(new JSONObject().put("uid", "10001").put("id", "101"));
		// Checking app 101 pays through the server, and the balance moving from 5200 to 55200
		// shows the task was counted.
		ApiClient.checkTask(Host.app(), "101", "", null);
		Host.until(() -> total() == 55200);
		ListView list = (ListView) open().findViewById(R.id.listview);
		assertEquals(View.VISIBLE, row(list, "完成一个应用任务").findViewById(R.id.getreward).getVisibility());
		// "3" set to 0 leaves the wall row not done, so its claim must be refused.
		done.put("3", 0);
		row(list, "完成一个积分墙任务").findViewById(R.id.getreward).performClick();
		Host.dialog("任务还没有完成", false);
	}

	/** Strokes from side to side (up to x) over the given height, then lifts the finger. */
	static void scratch(GuaGuaKa card, int x, int height) {
		// Starts at (5,5); each pass goes out to x and back 10 px lower, and passes are 20 px
		// apart, so a height of 10 gives a single pass at y=5.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		for (int y = 5; y < height; y += 20) {
			card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
			card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y + 10, 0));
		}
		// Drawn before the finger lifts, so the card sees a frame with the strokes applied.
		frame(card);
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void scratchCardPaysTheDrawnValueOncePastTheThreshold() throws Exception {
		TodayTaskActivity a = open();
		a.findViewById(R.id.start).performClick();
		// The draw comes from the server and is stored before scratching starts; it must equal the
		// server's "draw".
		Host.until(() -> prefs.getLong("scratch_score", 0) > 0);
		long value = prefs.getLong("scratch_score", 0);
		assertEquals(value, server.data.getJSONObject("rewardDays").getJSONObject("10001").getInt("draw"));

		GuaGuaKa card = (GuaGuaKa) a.findViewById(R.id.guagua);
		// One pass 40 px wide stays under the threshold, so the stored score is left unpaid.
		scratch(card, 40, 10);
		Host.idle(500);
		frame(card);
		assertEquals(value, prefs.getLong("scratch_score", 0));

		// Strokes over the full width and height clear the card; frames are drawn until the score
		// is cleared.
		scratch(card, card.getWidth() - 5, card.getHeight());
		Host.until(() -> {
			frame(card);
			return prefs.getLong("scratch_score", 0) == 0;
		});
		Host.dialog("恭喜您获得" + value + "乐币", false);
		// Paid once: 5200 plus the drawn value.
		assertEquals(5200 + value, total());
	}

	@Test
	public void aScratchedCardWorthNothingClaimsNothingAndLeavesNoSpinner() throws Exception {
		// The server returns a scratch worth 0 with an empty message.
		server.api.put("scratch", req -> new JSONObject().put("errMsg", "").put("taskOut", 0));
		TodayTaskActivity a = open();
		a.findViewById(R.id.start).performClick();
		GuaGuaKa card = (GuaGuaKa) a.findViewById(R.id.guagua);
		// The card's "clearable" field is read by reflection and turns true once the draw has
		// arrived.
		Host.until(() -> (Boolean) ReflectionHelpers.getField(card, "clearable"));
		scratch(card, card.getWidth() - 5, card.getHeight());
		Host.until(() -> {
			frame(card);
			return !(Boolean) ReflectionHelpers.getField(card, "clearable"); // the card has reported its value
		});
		// A card worth nothing must leave no progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recordLinksOpenPagesSignedForThisUser() throws Exception {
		TodayTaskActivity a = open();
		int[] links = { R.id.zsrecord, R.id.playway, R.id.rewarddetail };
		String[] titles = { "抽奖记录", "玩法说明", "抽奖详情" };
		for (int i = 0; i < 3; i++) {
			a.findViewById(links[i]).performClick();
			Intent web = Host.opened(WebActivity.class);
			assertEquals(titles[i], web.getStringExtra("title"));
			String url = web.getStringExtra("url");
			// Each record URL must carry the platform type, a timestamp and the device type for
			// this user's page.
			assertTrue(url, url.contains("platType=1") && url.contains("tstamp=") && url.contains("deviceType="));
			assertTrue(get(url).contains("<h3>" + titles[i] + "</h3>"));
		}
	}
}
