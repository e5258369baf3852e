/*
 * Runs a login screen whose views are filled in by the xUtils annotations. Clicks from every
 * control arrive in one onClick and are routed by view id. On login it checks that both fields are
 * filled, hides the keyboard and sends the credentials through ApiClient. A successful JSON reply
 * stores the id, qq and alipay fields plus the typed username in AppPrefs, then starts
 * MainActivity and closes this screen. At creation an account lookup also runs and fills the
 * username field only while it is still empty.
 */
package com.elnera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.username_edit)
	private EditText usernameEdit;

	@ViewInject(R.id.password_edit)
	private EditText passwordEdit;

	@ViewInject(R.id.login_btn)
	private Button loginButton;

	@ViewInject(R.id.errmsg)
	private TextView errorMessage;

	/*
	 * 页面初始化入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.login);
		/*
		 * 初始化控件
		 */
		((TextView) findViewById(R.id.findaccount)).setOnClickListener(this);
		((TextView) findViewById(R.id.forgetpassword))
				.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// The lookup is asynchronous, so if the user has already typed a username,
		// parseAccountInfo leaves it alone.
		prefillAccount();
	}

	/**
	 * The username is checked before the password, so when both are empty only the username toast
	 * appears; the result is true only when both lengths are above zero.
	 */
	public boolean validateInput() {
		boolean valid = false;
		int usernameLength = usernameEdit.getText().length();
		int passwordLength = passwordEdit.getText().length();
		if (usernameLength <= 0) {
			showLongToast(getString(R.string.usernamenotnull));
		} else {
			if (passwordLength <= 0) {
				showLongToast(getString(R.string.passwordnotnull));
			} else {
				valid = true;
			}
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String url;
		switch (v.getId()) {
		case R.id.login_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

			// 输入信息非空才执行登陆操作
			if (validateInput()) {
				// The loading view shown here is hidden in the callback's onFinished, which runs
				// after both success and error.
				showLoading();
				// server check login
				login(usernameEdit.getText().toString(), passwordEdit.getText()
						.toString());
			}
			break;
		case R.id.findaccount:
			url = ApiClient.getFindAccountUrl(this);
			AppUtils.openUrl(this, getString(R.string.findaccount), url);
			break;
		case R.id.forgetpassword:
			url = ApiClient.getForgetPasswordUrl(this);
			AppUtils.openUrl(this, getString(R.string.forget_password), url);
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	public void login(final String username, String password) {
		ApiClient.login(this, username, password, new Callback.CommonCallback() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network failure only shows a toast and leaves both fields as typed, so the
				// user can retry.
				showShortToast(getString(R.string.network_exception));
			}

			@Override
			public void onFinished() {
				hideLoading();
			}

			@Override
			public void onSuccess(Object result) {
				parseLoginResult((String) result);
			}

			public void parseLoginResult(final String result) {
				try {
					final JSONObject json = new JSONObject(result);
					// Failure is detected by a substring search on the raw text, so any reply that
					// contains "errMsg" anywhere, even inside a value, takes this branch.
					if (result.contains("errMsg")) {
						DialogUtil.showConfirmDialog(LoginActivity.this, getString(R.string.login_fail)
								+ ":" + json.getString("errMsg"),
								getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The password is cleared and errMsg copied into the
										// inline error view only when the dialog button is
										// pressed.
										passwordEdit.setText("");
										try {
											errorMessage.setText(json.getString("errMsg"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						// If id, qq or alipay is missing, getInt or getString throws into the
						// catch below. Any values saved before that point stay in AppPrefs, and
						// MainActivity is not started.
						AppPrefs
								.getInstance(LoginActivity.this)
								.setUid(String.valueOf(json.getInt("id")));
						AppPrefs.getInstance(LoginActivity.this).setUsername(
								usernameEdit.getText().toString());
						AppPrefs.getInstance(LoginActivity.this).setQq(
								json.getString("qq"));
						AppPrefs.getInstance(LoginActivity.this).setAlipay(
								json.getString("alipay"));

						// 登录成功，启动首页
						startActivity(new Intent(LoginActivity.this,
								MainActivity.class).putExtra("loginmsg",
								getResources().getString(R.string.login_success)));
						// Finishing removes the login screen from the back stack, so Back from
						// MainActivity does not return here.
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON shows the same toast as a network error.
					showShortToast(getString(R.string.network_exception));
				}
			}
		});
	}

	public void prefillAccount() {
		ApiClient.fetchAccount(this, new Callback.CommonCallback() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(Object result) {
				parseAccountInfo((String)result);
			}

			public void parseAccountInfo(String result){
				try {
					JSONObject json = new JSONObject(result);
					// Only an empty field is overwritten, so text the user typed before the reply
					// arrived is kept.
					if (usernameEdit.getText().toString().equals("")) {
						usernameEdit.setText(json.getString("account"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
