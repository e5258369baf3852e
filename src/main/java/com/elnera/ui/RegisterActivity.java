/*
 * Registers a new account. The register button collects and trims the three text fields,
 * validateInputs checks them in a fixed order, and register sends them through ApiClient.register
 * with a loading indicator up until the request finishes. A reply carrying errMsg goes to the
 * error view and a dialog. Otherwise the returned id and account are stored in the user info,
 * three broadcasts go out (the last carrying a success toast text) and the activity closes. The
 * username, password and surePassword fields are filled only by the click handler, which must run
 * before validation reads them.
 */
package com.elnera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.username)
	private EditText usernameInput;

	@ViewInject(R.id.password)
	private EditText passwordInput;

	@ViewInject(R.id.surepass)
	private EditText surePasswordInput;

	@ViewInject(R.id.register_btn)
	private Button registerButton;

	@ViewInject(R.id.errmsg)
	private TextView errorView;

	@ViewInject(R.id.xieyi_tv)
	private TextView agreementView;

	private String username = "";
	private String password = "";
	private String surePassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.register);

		// The button gets its listener only when the stored username is empty, so with a username
		// already saved, tapping it does nothing here.
		if (AppPrefs.getInstance(this).getUsername().equals("")) {
			registerButton.setOnClickListener(this);
		}

		SpannableString spanableInfo = new SpannableString(
				getString(R.string.regist_xieyi_name));
		// The whole agreement text, from index 0 to its length, is one clickable span that opens
		// the agreement page; the LinkMovementMethod set below is what lets the span receive taps.
		spanableInfo.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AppUtils.openWebPage(RegisterActivity.this,
						getString(R.string.regist_xieyi_title),
						getString(R.string.regist_xieyi_html));
			}
		}, 0, spanableInfo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		agreementView.append(spanableInfo);
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Stops at the first failing check, which is both toasted and written to the error view.
	 * Username must be 6–15 characters and password 6–20. Lengths are checked before the character
	 * pattern: "ab" fails on length although it matches, while "user name" (9 characters) passes
	 * length and then fails the pattern.
	 */
	public boolean validateInputs() {
		if (username.length() > 15 || username.length() < 6) {
			this.showLongToast(getString(R.string.usernamenotnull));
			errorView.setText(R.string.usernamenotnull);
			return false;
		}
		if (password.length() < 6 || password.length() > 20) {
			this.showLongToast(getString(R.string.passwordnotnull));
			errorView.setText(R.string.passwordnotnull);
			return false;
		}
		if (!isUsernameValid(username)) {
			this.showLongToast(getString(R.string.usernamenotmatches));
			errorView.setText(R.string.usernamenotmatches);
			return false;
		}
		if (!password.equals(surePassword)) {
			this.showLongToast(getString(R.string.passwordnotequal));
			errorView.setText(R.string.passwordnotequal);
			return false;
		}

		return true;
	}

	// 判断用户名格式
	public boolean isUsernameValid(String s) {
		// Whole-string match of one or more ASCII letters, digits or underscores; an empty string
		// does not match.
		return s.matches("^[0-9a-zA-Z_]+$");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.register_btn: {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(usernameInput.getWindowToken(),
					0);
			inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(),
					0);

			// Values are trimmed, so surrounding spaces neither count toward the length limits nor
			// reach the server.
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			surePassword = surePasswordInput.getText().toString().trim();

			if (validateInputs()) {
				register(username, password);
			}
			break;
		}

		default:
			break;
		}
	}

	public void register(String username, String password) {
		this.showLoading();

		ApiClient.register(this, username, password,
				new Callback.CommonCallback() {

					@Override
					public void onSuccess(Object obj) {
						handleResponse((String) obj);
					}

					@Override
					public void onFinished() {
						RegisterActivity.this.hideLoading();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						showShortToast(getString(R.string.network_exception));
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					public void handleResponse(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// The errMsg key being present marks failure whatever its value. A
							// reply without it is treated as success and must then hold id and
							// account, or getString throws and the catch below only prints the
							// trace.
							if (object.has("errMsg")) {
								errorView.setText(object.getString("errMsg"));
								DialogUtil.showDialog(
										RegisterActivity.this,
										getString(R.string.login_fail) + ":"
												+ object.getString("errMsg"),
										getString(R.string.sure),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
							} else {
								getUserInfo().setUid(object.getString("id"));
								getUserInfo().setUsername(
										object.getString("account"));
								sendBroadcast(new Intent(
										"com.elnera.applist"));
								sendBroadcast(new Intent(
										"com.elnera.score"));
								sendBroadcast(new Intent(
										"com.elnera.toast")
										.putExtra(
												"msg",
												RegisterActivity.this
														.getString(R.string.register_success)));
								RegisterActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
}
