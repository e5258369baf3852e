/*
 * Entry screen for choosing between a new account and an existing one. onCreate stores the device
 * id in AppPrefs. The new-user button calls createAccount, whose reply either opens LoginActivity
 * with the server's errMsg, or saves uid, total and exchange, reports the channel and opens
 * MainActivity flagged as new. The existing-user button opens LoginActivity directly. Each of
 * these paths finishes this activity.
 */
package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.socialize.g.h;
import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;
import com.elnera.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_usermode)
public class UserModeActivity extends BaseActivity {
	@ViewInject(R.id.newuser_btn)
	private Button newUserButton;
	@ViewInject(R.id.olduser_btn)
	private Button oldUserButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newUserButton.setOnClickListener(this);
		oldUserButton.setOnClickListener(this);

		// Stored on every creation, before either button can start an account request.
		AppPrefs.getInstance(this).setDeviceId(AppUtils.getDeviceId(this));
	}

	@Override
	protected void onDestroy() {		

		super.onDestroy();
	}

	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findaccount:
			String text = ApiClient.getFindAccountText(this);
			AppUtils.showInfoDialog(this, getString(R.string.findaccount), text);
			break;
		case R.id.newuser_btn:
			showLoading();
			createAccount();
			break;
		case R.id.olduser_btn:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	public void createAccount() {
		ApiClient.requestNewAccount(this, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showShortToast(getString(R.string.network_exception));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {				
				
			}

			@Override
			public void onFinished() {
				hideLoading();
			}
			
			public void handleResponse(String response){
				try {
					final JSONObject json = new JSONObject(response);
					h.b("wq", "json=" + json.toString());
					// Tests the raw reply text for the substring errMsg rather than the parsed
					// field. Any reply containing that key, even with an empty value, takes the
					// login path.
					if (response.contains("errMsg")) {
						Intent intent = new Intent(UserModeActivity.this, LoginActivity.class);
						intent.putExtra("errMsg", json.getString("errMsg"));
						startActivity(intent);
						finish();
					} else {
						// Numbers are stored as strings, so a uid of 1234 becomes "1234".
						AppPrefs.getInstance(UserModeActivity.this).setUid(String.valueOf(JsonUtil.getJsonInt(json, "uid")));
						AppPrefs.getInstance(UserModeActivity.this).setTotal(String.valueOf(JsonUtil.getJsonInt(json, "total")));
						AppPrefs.getInstance(UserModeActivity.this).setExchange(String.valueOf(JsonUtil.getJsonInt(json, "exchange")));
						// The channel report's callbacks ignore both the reply and errors, so its
						// outcome never affects this flow.
						reportChannel();
						Intent intent = new Intent(UserModeActivity.this, MainActivity.class);
						intent.putExtra("isnew", true);
						// Sets MyApplication's exiting flag only when a username is already stored
						// locally.
						if(!AppUtils.getUsername(UserModeActivity.this).equals("")){
							MyApplication.getInstance().exiting = true;
						} 
						startActivity(intent);
						finish();
					}
					// onFinished also calls hideLoading, so the indicator is hidden even when
					// parsing fails.
					hideLoading();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void reportChannel() {
		ApiClient.submitChannel(this, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {				
				
			}

			@Override
			public void onFinished() {
			}
			
			public void handleResponse(String response){
				
			}
		});
	}

}
