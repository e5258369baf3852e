/*
 * Covers the sign-in screen, the score page and the quiz, each opened from home() and picked up
 * with Host.launchNext. The checks look at both the UI and the balance the server keeps for user
 * 10001, which starts at 5200. Answers, the share board and the failure paths are driven by clicks
 * and checked through toasts, dialogs and total(). The failure test takes calls out of server.api
 * and puts them back, so the app first meets a network error and then a working call.
 */
package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.ui.QuestionActivity;
import com.elnera.ui.ScoreActivity;
import com.elnera.ui.SigninActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.AppUtils;
import com.umeng.socialize.b.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubserver.StubServer;

/** Jobs 4-6: the sign-in screen, the score page and the quiz. */
@RunWith(RobolectricTestRunner.class)
public class RewardDailyTest extends RewardBase {

	@Test
	public void signInCountsOnceADay() throws Exception {
		home().findViewById(R.id.home_entry_signin).performClick();
		SigninActivity a = Host.launchNext(SigninActivity.class);
		Button button = (Button) a.findViewById(R.id.signin_btn);
		// The first sign-in pays 10: 5200 becomes 5210.
		button.performClick();
		Host.toast("签到成功！\n您已连续签到1天");
		assertEquals("今日已签到", button.getText().toString());
		assertEquals(5210, total());
		button.performClick();
		Host.toast("今天已经签过到了，明天再来吧");
		// A fresh SigninActivity also shows the signed label, so the state outlives the screen.
		Button again = (Button) Robolectric.buildActivity(SigninActivity.class).setup().get().findViewById(R.id.signin_btn);
		assertEquals("今日已签到", again.getText().toString());
		// without the local date the server still refuses a second one
		prefs.putString("signdate", "");
		button.performClick();
		Host.toast("今天已经签到过了");
		assertEquals(5210, total());
	}

	@Test
	public void scorePageAlertOpensTheShareBoardWithItsText() throws Exception {
		home().findViewById(R.id.user_menu_score).performClick();
		ScoreActivity a = Host.launchNext(ScoreActivity.class);
		WebView web = (WebView) a.findViewById(R.id.spread_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = get(url);
		assertTrue(page.contains("累计收入：5200乐币"));
		// The text the page alerts is what the share board must carry.
		String text = between(page, "alert('", "')");
		// Fires the page's alert as the WebView would, with a result that does nothing.
		shadowOf(web).getWebChromeClient().onJsAlert(web, url, text, new JsResult(r -> {}));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(text, e.a("com.umeng.share").entity.content);
		// The score page's share sets mode 3; the share row in RewardTodayTaskTest sets mode 2.
		assertEquals(3, MyApplication.getInstance().shareMode);
	}

	@Test
	public void quizPaysRightAnswersThenBlocksForTheDay() throws Exception {
		home().findViewById(R.id.home_entry_question).performClick();
		QuestionActivity a = Host.launchNext(QuestionActivity.class);
		View answer = a.findViewById(R.id.answer);
		// The answer button becomes visible only after the question has loaded.
		Host.until(() -> answer.getVisibility() == View.VISIBLE);

		// The ad's user link opens the merchant dialog, and confirming it opens a WebActivity
		// whose page must hold the merchant's address.
		a.findViewById(R.id.aduser).performClick();
		ok("阳光果汁店");
		Intent merchant = Host.opened(WebActivity.class);
		assertTrue(get(merchant.getStringExtra("url")).contains("人民路88号"));

		answer.performClick();
		TextView[] choices = { a.findViewById(R.id.pop_choice1), a.findViewById(R.id.pop_choice2) };
		assertEquals("广告里的果汁是什么口味？", ((TextView) a.findViewById(R.id.pop_question)).getText().toString());
		assertEquals("苹果", choices[0].getText().toString());
		// A wrong pick only toasts and pays nothing, and the same question can be answered again.
		choices[0].performClick();
		Host.toast("回答错误，请再仔细看看广告");
		answer.performClick();
		choices[1].performClick();
		// A right answer pays 20, so 5200 becomes 5220; the negative button closes the dialog.
		Host.<AlertDialog>dialog("回答正确，获得20乐币", false).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(5220, total());

		Host.until(() -> answer.getVisibility() == View.VISIBLE);
		answer.performClick();
		((TextView) a.findViewById(R.id.pop_choice3)).performClick();
		// The second right answer pays 30 (5220 to 5250), and afterwards the day's block panel
		// shows.
		Host.<AlertDialog>dialog("回答正确，获得30乐币", false).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.until(() -> a.findViewById(R.id.qt_error).getVisibility() == View.VISIBLE);
		// The day is stored under "addate", which is why a new QuestionActivity shows the block at
		// once.
		assertEquals(AppUtils.formatDate(new Date()), prefs.getString("addate", ""));
		QuestionActivity later = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		assertEquals(View.VISIBLE, later.findViewById(R.id.qt_error).getVisibility());
		assertEquals(5250, total());
	}

	@Test
	public void quizNetworkFailuresAreShownAndLeaveNoLoadingOpen() throws Exception {
		String failed = Host.app().getString(R.string.network_exception);
		// The answer call is removed so the pick fails, and it is kept so it can be restored
		// below.
		StubServer.Call answer = server.api.remove("answer");
		home().findViewById(R.id.home_entry_question).performClick();
		QuestionActivity a = Host.launchNext(QuestionActivity.class);
		View button = a.findViewById(R.id.answer);
		Host.until(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		Host.tap(a.findViewById(R.id.pop_choice2), null);
		assertEquals(failed, Host.toast(null));
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the same pick is sent again once the server answers
		server.api.put("answer", answer);
		button.performClick();
		a.findViewById(R.id.pop_choice2).performClick();
		AlertDialog reward = Host.dialog("回答正确，获得20乐币", false);
		// Removing "question" makes the load that follows the reward fail; the 20 is already paid
		// by then.
		StubServer.Call question = server.api.remove("question");
		Host.tap(reward.getButton(AlertDialog.BUTTON_NEGATIVE), null);
		assertEquals(failed, Host.toast(null));
		server.api.put("question", question);
		// an image that does not load
		server.list("questions").getJSONObject(1).put("img", "/img/none.png");
		ShadowToast.reset();
		Robolectric.buildActivity(QuestionActivity.class).setup();
		assertEquals(failed, Host.toast(null));
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only the one right answer was paid: 5200 + 20 = 5220.
		assertEquals(5220, total());
	}
}
