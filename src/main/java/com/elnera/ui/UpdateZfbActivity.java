/*
 * Updates the user's zfb account together with a real name. The account must pass either the
 * phone-number or the email check. After the user confirms, updateZfb sends both values. When
 * errMsg is empty, only the account is written into the local user info through setAlipay, and the
 * real name is sent to the server but not kept. Loading starts on confirm and is hidden in
 * onFinished.
 */
package com.elnera.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;
import com.elnera.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_updatezfb)
public class UpdateZfbActivity extends BaseActivity {
	@ViewInject(R.id.zfbedit)
	private EditText zfbEdit;
	@ViewInject(R.id.realnameedit)
	private EditText realNameEdit;
	@ViewInject(R.id.update)
	private Button updateButton;

	/**
	 * Both values are read at tap time and kept in fields for the confirm callback.
	 */
	private String zfbAccount;
	private String realName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.updatezfb_title);
		updateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.update:
			zfbAccount = zfbEdit.getText().toString();
			realName = realNameEdit.getText().toString();
			// Either format is accepted. The real name is not checked here and can be empty.
			if (!AppUtils.isPhoneNumber(zfbAccount) && !AppUtils.isEmail(zfbAccount)) {
				showShortToast(getString(R.string.updatezfb_match));
			} else {
				DialogUtil.showConfirmDialog(this, getString(R.string.updateqq_title),
						getString(R.string.updatezfb_msg) + zfbAccount, getString(R.string.sure),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								showLoading();
								updateZfb(zfbAccount, realName);
							}
						}, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						});
			}
			break;
		default:
			break;
		}
	}

	public void updateZfb(final String zfbAccount, final String realName) {

		ApiClient.bindZfb(this, zfbAccount, realName, new Callback.CommonCallback() {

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
					JSONObject json = new JSONObject(response);
					// An empty errMsg means the server accepted the change. Otherwise the server's
					// errMsg text is shown and local data is left unchanged.
					if (JsonUtil.getJsonString(json, "errMsg").equals("")) {
						showLongToast(getString(R.string.update_success));
						getUserInfo().setAlipay(zfbAccount);
					} else {
						showLongToast(json.getString("errMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
