/*
 * Updates the user's qq value. The update tap reads the field, checks it with AppUtils.isQq and
 * asks for confirmation, showing the value. updateQq then sends it, and when errMsg is empty the
 * local user info takes the new value. The loading shown on confirm is hidden in onFinished on
 * both success and error.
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

@ContentView(R.layout.activity_updateqq)
public class UpdateQqActivity extends BaseActivity {
	@ViewInject(R.id.qqedit)
	private EditText qqEdit;
	@ViewInject(R.id.update)
	private Button updateButton;
	/**
	 * Kept in a field so the confirm callback sends the value read at tap time.
	 */
	private String qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.updateqq_title);
		updateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.update:
			qq = qqEdit.getText().toString();
			// Input that fails the check does nothing and shows no message.
			if (AppUtils.isQq(qq)) {
				DialogUtil.showConfirmDialog(this, getString(R.string.updateqq_title),
						getString(R.string.updateqq_msg) + qq, getString(R.string.sure),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								showLoading();
								updateQq(qq);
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

	public void updateQq(final String qq) {
		ApiClient.bindQq(this, qq, new Callback.CommonCallback() {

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
					// Comparing from the literal's side means a null from the helper counts as an
					// error and does not throw.
					if ("".equals(JsonUtil.getJsonString(json, "errMsg"))) {
						showLongToast(getString(R.string.update_success));
						getUserInfo().setQq(qq);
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
