/*
 * Lets the user redeem their balance for an Alipay payout of 10, 30 or 50. onCreateView wires the
 * confirm button and the forgot-password link to onClick, and onActivityCreated fills the account
 * field and balance from user info and loads the explanation text from the local JSON cache. On
 * confirm, validateInput picks the amount and checks the inputs, a dialog shows
 * buildConfirmMessage, and submitExchange sends the request. Its success handler then stores the
 * new balance and account and tells other screens to refresh. The fields amount, account, password
 * and balance carry state between these steps, so validateInput has to run before submitExchange.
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

import com.elnera.cache.JsonStrDao;
import com.elnera.model.JsonEntry;
import com.elnera.ttdr.R;
import com.elnera.ui.UpdatePhoneActivity;
import com.elnera.ui.ExchangeActivity;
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

@ContentView(R.layout.fragment_zfb)
public class AlipayExchangeFragment extends BaseFragment {

	private Activity activity;
	/**
	 * Balance in the same units as the user info's exchange value. It is set in onActivityCreated
	 * and again after a successful exchange, and compared against 100000 per unit of amount.
	 */
	private long balance = 0;
	private String account;
	private String password;
	/**
	 * Payout chosen in the radio group, where 0 means none is chosen. Each validateInput call
	 * resets it.
	 */
	int amount = 0;
	@ViewInject(R.id.chargetype_group)
	private RadioGroup chargeTypeGroup;
	@ViewInject(R.id.sure_btn)
	private TextView sureTextView;
	/**
	 * Injected from the same view id as sureTextView, so both fields refer to one view.
	 */
	@ViewInject(R.id.sure_btn)
	private Button sureButton;
	@ViewInject(R.id.zfb_exchange_explain)
	private TextView explainView;
	@ViewInject(R.id.lezhuan_password_edit)
	private EditText passwordEdit;
	@ViewInject(R.id.zfb_account_edit)
	private EditText accountEdit;


	/**
	 * Checks run in order and stop at the first failure with a toast: amount chosen, balance
	 * enough, account and password not empty, account is a phone number or email, and account
	 * matches any Alipay account already on record. If all of these pass but no mobile is bound,
	 * it offers UpdatePhoneActivity in a dialog and still returns false. It also stores amount,
	 * account and password for submitExchange.
	 */
	public boolean validateInput() {
		boolean flag = true;
		this.amount = 0;
		switch (this.chargeTypeGroup.getCheckedRadioButtonId()) {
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
		account = accountEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if (amount == 0) {
			flag = false;
			showShortToast(getString(R.string.charge_entertoexchange));
			return flag;
		}
		// Each unit of amount costs 100000 of balance, so choosing 30 needs a balance of at least
		// 3000000.
		if (balance < 100000 * amount) {// "余额不足，无法兑换相应额度"
			flag = false;
			showShortToast(getString(R.string.not_enouchlebi));
			return flag;
		}
		if (account.equals("")) {
			flag = false;
			showShortToast(getString(R.string.zfb_accountnotnull));
			return flag;
		}
		if (password.equals("")) {
			flag = false;
			showShortToast(getString(R.string.password_notnull));
			return flag;
		}
		if (!AppUtils.isPhoneNumber(account) && !AppUtils.isEmail(account)) {
			flag = false;
			showShortToast(getString(R.string.input_phonenumoremail));
			return flag;
		}
		// An Alipay account already on record fixes the payout target; an empty record accepts any
		// valid account.
		if (!getUserInfo().getAlipay().equals("")
				&& !getUserInfo().getAlipay().equals(account)) {
			flag = false;
			showLongToast(getString(R.string.input_different));
			return flag;
		}
		// A missing mobile is the last check, so the bind-phone dialog only appears once every
		// other input is valid.
		if (AppPrefs.getInstance(activity).getMobile().equals("")) {
			flag = false;
			DialogUtil.showConfirmDialog(activity, getString(R.string.notice),
					getString(R.string.bindmobile_detail),
					getString(R.string.sure), getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(activity,
									UpdatePhoneActivity.class));
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		return flag;
	}
	/**
	 * Dialog body with four lines: the amount in yuan, the payout method, the account text as
	 * typed, and the expected arrival time.
	 */
	private String buildConfirmMessage(){
		String str = "提现金额为："+amount+"元\n" ;
		str += "提现方式：支付宝"+"\n";
		str += ""+accountEdit.getText().toString()+"\n";
		str += "预计到账时间："+AppUtils.getExpectedArrivalTime();
		return str;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept in a field because the dialogs and the request callbacks use it later.
		activity = getActivity();
		accountEdit.setText(getUserInfo().getAlipay());
		// Long.parseLong throws NumberFormatException if the stored exchange value is not a whole
		// number.
		balance = Long.parseLong(getUserInfo().getExchange());
		// 兑换说明动态获取
		JsonEntry entry = JsonStrDao.getInstance(activity).queryByName(
				"zfb_detail");
		// Without a cached zfb_detail entry, the layout's own explanation text stays in place.
		if (entry != null) {
			explainView.setText(entry.getJsonStr());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {	
			case R.id.sure_btn:
				// The request goes out only after validation passes and the user confirms. The
				// loading dialog shown just before it is dismissed in onFinished.
				if (validateInput()) {
					DialogUtil.showConfirmDialog(activity, getString(R.string.charge_before_title),
						buildConfirmMessage(), getString(R.string.sure),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Sends type "2", the account, the amount as a decimal string and the password. onFinished
	 * hides the loading dialog on every outcome, while a network error or an unparsable reply
	 * shows exchange_fail.
	 */
	private void submitExchange() {
		ApiClient.requestExchange(activity,"2", account, String.valueOf(amount), password,
			new Callback.CommonCallback() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(activity, R.string.exchange_fail,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(Object result) {
				handleSuccess((String) result);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			// A reply whose text contains errMsg anywhere counts as a refusal, and its message is
			// shown. Otherwise the reply's exchange value becomes the new balance in both user
			// info and this fragment, the typed account is saved as the Alipay account, and a
			// com.elnera.score broadcast plus refreshScore let other screens update.
			public void handleSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					dismissLoadingDialog();
					if (result.contains("errMsg")) {
						showLongToast(getString(R.string.exchange_fail)
								+ "!\n" + jsonObject.getString("errMsg"));
					} else {
						String exchange = String.valueOf(jsonObject.getLong("exchange"));
						getUserInfo().setExchange(exchange); 
						getUserInfo().setAlipay(accountEdit.getText().toString());
						balance = Long.parseLong(exchange);
						accountEdit.setText(getUserInfo().getAlipay());
						activity.sendBroadcast(new Intent("com.elnera.score"));
						((ExchangeActivity) activity).refreshScore();
						DialogUtil.showMessageDialog(activity,
							getString(R.string.exchange_result_line1),
							getString(R.string.exchange_result_line2),
							getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// Confirming the result dialog opens the menu page URL, titled
									// me_menu7, through AppUtils.openWebPage.
									String url = ApiClient.getMenuPageUrl(activity);
									AppUtils.openWebPage(activity,
										getString(R.string.me_menu7), url);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(activity, R.string.exchange_fail,
									Toast.LENGTH_LONG).show();
					}
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// These injected views are used right after super.onCreateView, which must already have
		// injected them.
		sureButton.setOnClickListener(this);
		sureTextView.setOnClickListener(this);
		view.findViewById(R.id.forgetpassword).setOnClickListener(this);
		return view;
	}
}
