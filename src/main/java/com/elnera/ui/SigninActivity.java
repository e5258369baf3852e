/*
 * Handles the daily sign-in. The date of the last successful sign-in is kept in user info under
 * "signdate" as formatted by AppUtils.formatDate. onCreate greys the button when that date equals
 * today. The button calls ApiClient.signIn only when it does not, and a successful reply stores
 * today's date and greys the button.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_signin)
public class SigninActivity extends BaseActivity {

	@ViewInject(R.id.signin_btn)
	private Button signinButton;

	@ViewInject(R.id.sign_explain2)
	private TextView signExplainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.signin);
		signinButton.setOnClickListener(this);
		signExplainView.setText(Html.fromHtml(getString(R.string.signin_explain2)));
		String today = AppUtils.formatDate(new Date());
		if (getUserInfo().getString("signdate", "")
				.equals(today)) {
			this.signinButton.setText(R.string.signin_arleady);
			signinButton.setBackgroundResource(R.color.grey);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.signin_btn:
			String today = AppUtils.formatDate(new Date());
			// Checked again on click because greying only changes the text and background; the
			// listener stays set, so a repeat tap on the same date only shows a toast.
			if (getUserInfo().getString("signdate", "")
					.equals(today)) {
				this.showLongToast(getString(R.string.signin_done));
			} else {
				signIn();
			}

			break;
		}
	}

	public void signIn() {
		ApiClient.signIn(this, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object obj) {
				handleResponse((String) obj);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				SigninActivity.this
						.showLongToast(getString(R.string.signin_fail));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			public void handleResponse(String result) {

				JSONObject object = null;
				// An empty or null reply counts as failure without any parsing.
				if (TextUtils.isEmpty(result)) {
					SigninActivity.this
							.showLongToast(getString(R.string.signin_fail));
				} else {
					try {
						object = new JSONObject(result);
						// errMsg must be present: an empty value means success, and any other
						// value is shown as the failure text; a reply lacking the key throws and
						// is only logged. Example: signTimes "5" makes the toast read the success
						// text, a new line, then the streak text with 5 between its two parts.
						if (object.getString("errMsg").equals("")) {
							SigninActivity.this.showLongToast(getString(R.string.signin_success)
									+ "\n"
									+ getString(R.string.signin_continuetime)
									+ object.getString("signTimes")
									+ getString(R.string.signin_continuetime1));
							getUserInfo().putString(
									"signdate",
									AppUtils.formatDate(new Date()));
							signinButton.setText(R.string.signin_arleady);
							signinButton.setBackgroundResource(R.color.grey);
						} else {
							SigninActivity.this.showLongToast(object
									.getString("errMsg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
