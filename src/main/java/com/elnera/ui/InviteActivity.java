/*
 * Takes an invite code from the user, or a fixed code when the user skips, and submits it through
 * ApiClient. A reply containing "errMsg" is shown and the screen stays open. Any other reply shows
 * its "success" text and stores the "inviter" value in user info. It then broadcasts
 * "com.elnera.score", sets the app's exiting flag and closes with RESULT_OK. Both paths show the
 * loading indicator before the request, and both error and success replies hide it.
 */
package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invite)
public class InviteActivity extends BaseActivity {
	@ViewInject(R.id.input_invitecode)
	private EditText inviteCodeInput;

	@ViewInject(R.id.submit)
	private Button submitButton;

	@ViewInject(R.id.notcode)
	private Button skipButton;

	private String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Title
		setTitle(R.string.invitecode);
		((TextView) findViewById(R.id.invite_title))
				.setText(R.string.invitecode);
		((TextView) findViewById(R.id.invite_detail))
				.setText(R.string.invitecode_summary);
		// 设置Content
		submitButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			// The input is trimmed, so a code of only spaces counts as empty and shows the
			// invitecode_null toast without sending a request.
			inviteCode = inviteCodeInput.getText().toString().trim();
			if (!inviteCode.equals("")) {
				showLoading();
				submitInviteCode(inviteCode);
			} else {
				this.showLongToast(getString(R.string.invitecode_null));
			}
			break;

		case R.id.notcode:
			showLoading();
			// Skipping still goes through the server, with a fixed code in place of user input.
			submitInviteCode("275c2fc");
			break;
		}
	}

	/**
	 * 提交邀请码
	 */
	public void submitInviteCode(String code) {
		ApiClient.submitInviteCode(InviteActivity.this, code,
				new Callback.CommonCallback() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						LogUtil.logError(ex.getMessage());
						hideLoading();
						showLongToast(getString(R.string.network_exception));
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(Object response) {
						handleResult((String) response);
					}

					public void handleResult(String result) {
						hideLoading();
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							// The error test is a substring check on the raw text, so any reply
							// containing errMsg takes this branch. If the expected key is missing,
							// getString throws JSONException, which the catch handles.
							if (result.contains("errMsg")) {
								showLongToast(json.getString("errMsg"));
							} else {
								showLongToast(json.getString("success"));
								getUserInfo().putString(
										"inviter",
										JsonUtil.getJsonString(json, "inviter"));
								Intent intent = new Intent("com.elnera.score");
								InviteActivity.this.sendBroadcast(intent);
								MyApplication.getInstance().exiting = true;
								Intent data = new Intent();
								setResult(RESULT_OK, data);
								InviteActivity.this.finish();
							}
						} catch (JSONException e) {
							// Invalid JSON, or a reply without the expected key, ends here with a
							// network-error toast, and the screen stays open.
							e.printStackTrace();
							showLongToast(getString(R.string.network_exception));
						}
					}
				});
	}
}
