/*
 * Collects an exchange request (amount choice, account and password), checks it against the cached
 * balance and a bound mobile number, asks for confirmation and submits it through ApiClient.
 * Control flows from onClick through checkInput, a confirmation dialog and submitExchange to
 * handleResult. checkInput also fills the amount, qq and password fields that the later steps
 * read. A successful result updates the stored balance and the host ExchangeActivity's score
 * display.
 */
package com.elnera.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.ttdr.R;
import com.elnera.ui.ExchangeActivity;
import com.elnera.ui.UpdatePhoneActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Q币兑换
 */
@ContentView(R.layout.fragment_qbi)
public class ExchangeFragment extends BaseFragment {

	@ViewInject(R.id.chargetype_group)
	private RadioGroup chargeTypeGroup;
	@ViewInject(R.id.qq_account_edit)
	private EditText qqEdit;
	@ViewInject(R.id.lezhuan_password_edit)
	private EditText passwordEdit;
	@ViewInject(R.id.sure_btn)
	private Button sureButton;
	@ViewInject(R.id.forgetpassword)
	private TextView forgetPasswordView;

	private Activity activity;
	/**
	 * Taken from the user info when the activity is created and replaced after each successful
	 * exchange; checkInput compares against it.
	 */
	private long balance = 0;
	private String qq = "";
	private String password = "";
	int amount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		sureButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		qqEdit.setText(getUserInfo().getQq());
		// Throws NumberFormatException if the stored exchange value is not a whole number.
		balance = Long.parseLong(getUserInfo().getExchange());
	}

	public boolean checkInput() {
		// Reset first, so a choice from an earlier call cannot carry over when no radio button is
		// checked.
		amount = 0;
		switch (chargeTypeGroup.getCheckedRadioButtonId()) {
		case R.id.chargetype_10:
			amount = 10;
			break;
		case R.id.chargetype_30:
			amount = 30;
			break;
		case R.id.chargetype_50:
			amount = 50;
			break;
		default:
			break;
		}
		qq = qqEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (amount == 0) {
			showShortToast(getString(R.string.charge_entertoexchange));
			return false;
		}
		if (qq.equals("")) {
			showShortToast(getString(R.string.scr_qbi_qqnotnull));
			return false;
		}
		if (password.equals("")) {
			showShortToast(getString(R.string.password_notnull));
			return false;
		}
		// Each unit of amount needs 100000 of balance: choosing 30 needs at least 3000000, so a
		// balance of 2500000 is refused.
		if (balance < 100000 * amount) {
			showShortToast(getString(R.string.not_enouchlebi));
			return false;
		}
		// The mobile check comes last, so the bind prompt shows only for an otherwise valid
		// request; even after confirming, which opens UpdatePhoneActivity, this request is
		// refused.
		if (AppPrefs.getInstance(activity).getMobile().equals("")) {
			DialogUtil.showConfirmDialog(activity, getString(R.string.notice),
					getString(R.string.bindmobile_detail), getString(R.string.sure),
					getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(activity, UpdatePhoneActivity.class));
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			return false;
		}
		return true;
	}

	private String buildConfirmMessage() {
		// Reads the amount and qq values filled by the last checkInput call, so it must run after
		// checkInput returned true.
		String str = "提现金额为：" + amount + "元\n";
		str += "提现方式：Q币\n";
		str += "QQ号：" + qq + "\n";
		str += "预计到账时间：" + AppUtils.getExpectedArrivalTime();
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			if (checkInput()) {
				DialogUtil.showConfirmDialog(activity, getString(R.string.charge_before_title),
						buildConfirmMessage(), getString(R.string.sure),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Submission starts only after the user confirms; the loading
								// dialog is closed again in onFinished.
								showLoadingDialog();
								submitExchange();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
			break;
		case R.id.forgetpassword:
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", getString(R.string.forget_password));
			intent.putExtra("url", ApiClient.getForgetPasswordUrl(activity));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void submitExchange() {
		// Sends the fixed "1", the account, the amount as text (for example "30") and the
		// password; the callback handles every outcome.
		ApiClient.requestExchange(activity, "1", qq, String.valueOf(amount), password,
				new Callback.CommonCallback() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(activity, R.string.exchange_fail, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(Object result) {
						handleResult((String) result);
					}

					public void handleResult(String result) {
						dismissLoadingDialog();
						try {
							JSONObject json = new JSONObject(result);
							// Looks for the text errMsg anywhere in the raw reply before reading
							// any field, so any reply containing that text counts as a failure.
							if (result.contains("errMsg")) {
								showLongToast(getString(R.string.exchange_fail) + "!\n"
										+ json.getString("errMsg"));
							} else {
								// On success the balance from the reply replaces the stored user
								// info and the local balance, the password box is cleared and a
								// "com.elnera.score" broadcast is sent.
								String exchange = String.valueOf(json.getLong("exchange"));
								getUserInfo().setExchange(exchange);
								balance = Long.parseLong(exchange);
								passwordEdit.setText("");
								activity.sendBroadcast(new Intent("com.elnera.score"));
								((ExchangeActivity) activity).refreshScore();
								// Confirming the notice passes the exchange record address to
								// AppUtils.openWebPage.
								DialogUtil.showNoticeDialog(activity,
										getString(R.string.exchange_result_line1),
										getString(R.string.exchange_result_line2),
										getString(R.string.sure),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												AppUtils.openWebPage(activity, getString(R.string.me_menu7),
														ApiClient.getExchangeRecordUrl(activity));
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not a JSON object, or that lacks the exchange field,
							// ends here with the failure toast.
							Toast.makeText(activity, R.string.exchange_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
}
