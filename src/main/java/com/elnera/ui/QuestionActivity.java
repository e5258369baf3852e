/*
 * Shows one quiz question at a time, fetched from the server, with an image, four answer choices
 * and a reward dialog. onCreate compares today's formatted date with the saved "addate" value and
 * either shows the error state or calls fetchQuestion. A successful response is parsed into
 * question, and the image is loaded. Only when the image finishes loading does showQuestionViews
 * reveal the answer and merchant buttons. A correct choice sends message 2 to resultHandler, which
 * submits the answer; the server reply opens a reward dialog whose buttons send 4 (finish) or 5
 * (hide the views and fetch again), while answerSubmitted blocks duplicate submits.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.elnera.model.Merchant;
import com.elnera.model.Question;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ApiClient;
import com.elnera.util.DialogUtil;
import com.elnera.util.ImageLoaderUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_question)
public class QuestionActivity extends BaseActivity {

	@ViewInject(R.id.question_image)
	private ImageView questionImage;

	@ViewInject(R.id.aduser)
	private ImageButton adUserButton;

	@ViewInject(R.id.answer)
	private TextView answerView;

	@ViewInject(R.id.question_panel)
	private View questionPanel;

	/**
	 * Stays null until the first successful parse, which is why both click cases check it; each
	 * fetch replaces it.
	 */
	private Question question;
	private PopupWindow resultPopup;
	private PopupWindow loadingPopup;
	private Animation slideInTop;
	private Animation slideInBottom;
	private Animation slideInLeft;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.question_title);
		adUserButton.setOnClickListener(this);
		answerView.setOnClickListener(this);
		// Offsets are in pixels relative to each view's laid-out position: from 400 above, 500 to
		// the left and 800 below, each lasting 1000 ms. The same instances are reused every time
		// the views appear.
		slideInTop = new TranslateAnimation(0, 0, -400, 0);
		slideInLeft = new TranslateAnimation(-500, 0, 0, 0);
		slideInBottom = new TranslateAnimation(0, 0, 800, 0);
		slideInLeft.setDuration(1000);
		slideInTop.setDuration(1000);
		slideInBottom.setDuration(1000);
		resources = getResources();

		// Both sides are strings from AppUtils.formatDate, so they match only when the saved value
		// was written on a day that formats the same way. When nothing is saved, the default never
		// equals a real date, so a question is fetched.
		String currentDate = AppUtils.formatDate(new Date());
		String savedDate = getUserInfo().getString("addate", "");

		// No more questions today once the server has reported an error for this date
		if (savedDate.equals(currentDate)) {
			showErrorState();
		} else {
			fetchQuestion();
		}

	}

	/**
	 * Used both at startup and when a question response carries errMsg. It swaps the title and
	 * leaves only the qt_error block visible.
	 */
	protected void showErrorState() {
		this.answerView.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(R.string.qt_error);
		findViewById(R.id.qt_error).setVisibility(View.VISIBLE);
		findViewById(R.id.qt_normal).setVisibility(View.GONE);
		findViewById(R.id.qt_other).setVisibility(View.GONE);
	}

	/**
	 * The question views become visible only once the image has finished loading. Failure closes
	 * the loading overlay and shows a toast; both leave them hidden, and cancel leaves the overlay
	 * as it was.
	 */
	protected void loadQuestionImage() {
		ImageLoaderUtil.displayImage(question.getImg(), questionImage, this,
				ImageLoaderUtil.exactOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Each callback is skipped once the activity is finishing, so no overlay
						// or toast is shown over a closing screen.
						if (!isFinishing()) {
							showLoading();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (!isFinishing()) {
							hideLoading();
							Toast.makeText(QuestionActivity.this, R.string.network_exception,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (!isFinishing()) {
							hideLoading();
							showQuestionViews();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops this activity's pending image loads and closes the overlay, so a late load
		// callback has nothing left to show.
		ImageLoaderUtil.stopImageLoader(this);
		hideLoading();
		finish();
	}

	/**
	 * Every key read here is required; a missing one throws JSONException. The response handler
	 * catches it and prints it, leaving question as it was. "merchant" holds a JSON string that is
	 * parsed a second time.
	 */
	public Question parseQuestion(JSONObject response) throws JSONException {
		int id = response.getInt("id");
		int advId = response.getInt("advId");
		String title = response.getString("title");
		String img = response.getString("img");
		String pageLink = response.getString("pageLink");
		String url = response.getString("url");
		String stype = response.getString("stype");
		int status = response.getInt("status");
		String question = response.getString("question");
		String answer = response.getString("answer");
		String adType = response.getString("adType");
		String options = response.getString("options");
		long taskOut = response.getLong("taskOut");
		String merchantText = response.getString("merchant");
		JSONObject merchantObject = new JSONObject(merchantText);
		String merchantTitle = merchantObject.getString("title");
		String merchantAddress = merchantObject.getString("address");
		// The merchant url is treated as optional. When the raw merchant text has no "url"
		// anywhere, the url becomes an empty string, which the aduser dialog treats as "no link".
		String merchantUrl = merchantText.contains("url") ? merchantObject
				.getString("url") : "";
		String merchantMobile = merchantObject.getString("mobile");
		Merchant merchant = new Merchant(merchantTitle, merchantAddress,
				merchantUrl, merchantMobile);
		return new Question(id, advId, title, img, pageLink, url, stype,
				status, question, answer, adType, options, taskOut, merchant);
	}

	/**
	 * Called before fetching the next question, so the old question stays hidden until the new
	 * image has loaded.
	 */
	public void hideQuestionViews() {
		findViewById(R.id.qt_error).setVisibility(View.GONE);
		findViewById(R.id.qt_normal).setVisibility(View.GONE);
		findViewById(R.id.qt_other).setVisibility(View.GONE);
		this.answerView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back:
			ImageLoaderUtil.stopImageLoader(this);
			hideLoading();
			this.finish();
			break;
		case R.id.answer:
			if (question != null) {
				// split takes a regex, so the pipe is escaped. For example, "A|B|C|D" gives four
				// entries. showOptions reads indexes 0 to 3, so fewer than four parts throws
				// ArrayIndexOutOfBoundsException.
				String[] options = question.getOptions().split("\\|");
				showOptions(question.getQuestion(), options,
						question.getAnswer(), resultHandler);
			}
			break;
		case R.id.aduser:
			if (question != null) {
				// The dialog shows the merchant's display text. The first listener opens
				// WebActivity with the merchant title and url, or shows a toast when the url is
				// empty; the second does nothing.
				DialogUtil.showConfirmDialog(QuestionActivity.this,
						resources.getString(R.string.adusermsg), question
								.getMerchant().toDisplayText(), resources
								.getString(R.string.gotonet), resources
								.getString(R.string.hasknown),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								if (!question.getMerchant().getUrl()
										.equals("")) {
									Intent intent = new Intent(
											QuestionActivity.this,
											WebActivity.class);
									intent.putExtra("title", question
											.getMerchant().getTitle());
									intent.putExtra("url", question
											.getMerchant().getUrl());
									startActivity(intent);
								} else {
									Toast.makeText(QuestionActivity.this,
											R.string.qt_nofindurl,
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {

							}
						});
			}
			break;
		}
	}

	// 2: correct answer chosen, 4: exit, 5: next question
	@SuppressLint("HandlerLeak")
	Handler resultHandler = new Handler() {

		// Messages arriving after the activity starts finishing are ignored.
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case 2:
					// The loading overlay opened here is closed by submitAnswer's onFinished,
					// whatever the outcome.
					if (loadingPopup != null && loadingPopup.isShowing()) {
						loadingPopup.dismiss();
					}
					if (!isFinishing())
						showLoading();
					// Prevents a second submission while one is pending. The flag is cleared only
					// when a submit response or error is handled.
					if (!answerSubmitted) {
						// The correct answer stored on the question is sent, because message 2 is
						// only posted when the chosen text matched it.
						submitAnswer(String.valueOf(question.getId()),
								question.getAnswer());
						answerSubmitted = true;
					}
					break;
				case 4:
					if (resultPopup != null && resultPopup.isShowing()) {
						resultPopup.dismiss();
					}
					finish();
					break;
				case 5:
					if (resultPopup != null && resultPopup.isShowing()) {
						resultPopup.dismiss();
					}
					// Views are hidden before the request, so nothing stale shows while the next
					// question and its image load.
					hideQuestionViews();
					fetchQuestion();
					break;
				}
			}

		}

	};

	private boolean answerSubmitted = false;

	/**
	 * The request runs asynchronously; results come back through the callback below, and
	 * onFinished always closes the loading overlay.
	 */
	public void submitAnswer(String id, String answer) {
		ApiClient.submitAnswer(this, id, answer,
				new org.xutils.common.Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String msg) {
						handleResponse(msg);
					}

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException cancelledException) {

					}

					@Override
					public void onError(Throwable err, boolean isOnCallback) {
						answerSubmitted = false;
						if (!isFinishing()) {
							Toast.makeText(QuestionActivity.this, R.string.network_exception,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinished() {
						hideLoading();
					}

					// The reply must contain an errMsg key. A non-empty errMsg is shown as a long
					// toast; an empty one opens the reward dialog with "money". A JSON error is
					// only printed, so neither appears.
					public void handleResponse(String response) {
						if (!isFinishing()) {
							answerSubmitted = false;
							try {
								JSONObject resultObject = new JSONObject(
										response);
								if (!resultObject.getString("errMsg").equals("")) {
									Toast.makeText(QuestionActivity.this,
											resultObject.getString("errMsg"),
											Toast.LENGTH_LONG).show();
								} else {
									if (!isFinishing()) {
										showRewardDialog(
												resultObject.getString("money"),
												resultHandler);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});

	}

	/**
	 * Unlike submitAnswer, no loading overlay is shown here; the image loader shows it later. A
	 * network error produces only a toast.
	 */
	public void requestQuestion() {
		ApiClient.getQuestion(this, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String msg) {
				handleResponse(msg);
			}

			@Override
			public void onCancelled(
					org.xutils.common.Callback.CancelledException cancelledException) {

			}

			@Override
			public void onError(Throwable err, boolean isOnCallback) {
				if (!isFinishing()) {
					Toast.makeText(QuestionActivity.this, R.string.network_exception,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinished() {

			}

			public void handleResponse(String response) {
				if (!isFinishing()) {
					try {
						// The reply is parsed first, so malformed text fails here before the error
						// check.
						JSONObject questionObject = new JSONObject(response);
						// The raw text is searched, so any occurrence of "errMsg" counts as an
						// error, even one with an empty value. Saving today's date makes the next
						// onCreate on the same day go straight to the error state.
						if (response.contains("errMsg")) {
							showErrorState();
							getUserInfo()
									.putString("addate",
											AppUtils.formatDate(new Date()));
							return;
						}
						question = parseQuestion(questionObject);
						loadQuestionImage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	/**
	 * The message is the adresult_get string, then money, then the lebi string. For example, money
	 * "5" is placed between the two strings. The first listener (exit) posts 4 and the second
	 * (next) posts 5.
	 */
	public void showRewardDialog(String money, final Handler resultHandler) {
		DialogUtil.showConfirmDialog(
				QuestionActivity.this,
				new StringBuilder(resources.getString(R.string.adresult_get))
						.append(money)
						.append(resources.getString(R.string.lebi)).toString(),
				resources.getString(R.string.exit), resources
						.getString(R.string.qt_next),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resultHandler.sendEmptyMessage(4);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						resultHandler.sendEmptyMessage(5);
					}
				});
	}

	/**
	 * Shows the normal and other blocks and the answer button, then slides the merchant button in
	 * from the left and the answer button in from the top.
	 */
	public void showQuestionViews() {
		findViewById(R.id.qt_error).setVisibility(View.GONE);
		findViewById(R.id.qt_normal).setVisibility(View.VISIBLE);
		findViewById(R.id.qt_other).setVisibility(View.VISIBLE);
		this.answerView.setVisibility(View.VISIBLE);
		this.adUserButton.startAnimation(slideInLeft);
		this.answerView.startAnimation(slideInTop);
	}

	/**
	 * A new listener replaces the previous one on all four choices each time the panel opens. A
	 * match posts 2; a mismatch shows a toast. The panel hides after any choice, so each opening
	 * allows one attempt.
	 */
	public void showOptions(String question, String[] options,
			final String answer, final Handler resultHandler) {
		questionPanel.setVisibility(View.VISIBLE);
		questionPanel.startAnimation(slideInBottom);
		((TextView) findViewById(R.id.pop_question)).setText(question);
		TextView choice1 = (TextView) findViewById(R.id.pop_choice1);
		TextView choice2 = (TextView) findViewById(R.id.pop_choice2);
		TextView choice3 = (TextView) findViewById(R.id.pop_choice3);
		TextView choice4 = (TextView) findViewById(R.id.pop_choice4);
		choice1.setText(options[0]);
		choice2.setText(options[1]);
		choice3.setText(options[2]);
		choice4.setText(options[3]);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (((TextView) view).getText().equals(answer)) {
					resultHandler.sendEmptyMessage(2);
				} else {
					Toast.makeText(QuestionActivity.this,
							getResources().getString(R.string.answer_wrong),
							Toast.LENGTH_SHORT).show();
				}
				questionPanel.setVisibility(View.GONE);
			}

		};
		choice1.setOnClickListener(listener);
		choice2.setOnClickListener(listener);
		choice3.setOnClickListener(listener);
		choice4.setOnClickListener(listener);
	}

	/**
	 * Every fetch goes through this wrapper; startup and message 5 both call it.
	 */
	public void fetchQuestion() {
		requestQuestion();
	}
}
