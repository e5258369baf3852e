/*
 * Changes the account's bound phone number using a code the server sends. The phone field is
 * filled from the stored mobile, and the get-code view is clickable only while the field holds a
 * valid number. A successful requestSignCode locks the field, records the number in boundPhone and
 * starts a 60-second countdown: a Timer posts each second to countdownHandler. The update tap
 * needs a code and a non-empty boundPhone, asks for confirmation, and calls updatePhone. On
 * success updatePhone sends the com.elnera.applist broadcast, stores the new number and finishes.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_updatephone)
public class UpdatePhoneActivity extends BaseActivity {
	@ViewInject(R.id.getsigncode)
	private TextView getSignCodeView;
	@ViewInject(R.id.phoneedit)
	private EditText phoneEdit;
	@ViewInject(R.id.codeedit)
	private EditText codeEdit;
	@ViewInject(R.id.update)
	private Button updateButton;

	/**
	 * Empty until the server accepts a code request. The number submitted later is this one, not
	 * the field's current text.
	 */
	private String boundPhone = "";
	/**
	 * Created for each successful code request and cancelled by countdownHandler when the count
	 * reaches -1.
	 */
	private Timer timer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.updatephone_title);

		getSignCodeView.setOnClickListener(this);
		// The watcher is added after this line, so the prefilled number does not change the
		// get-code view's clickable state or background.
		phoneEdit.setText(AppUtils.getMobile(this));
		updateButton.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Only the clickable state and background change here. The click handler checks
				// the number again before sending.
				if (AppUtils.isPhoneNumber(s.toString().trim())) {
					getSignCodeView.setClickable(true);
					getSignCodeView.setBackgroundResource(R.drawable.orangebg);
				} else {
					getSignCodeView.setClickable(false);
					getSignCodeView.setBackgroundResource(R.drawable.greybg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.help:
			String helpText = ApiClient.getHelpText(this);
			AppUtils.showInfoDialog(this, getString(R.string.help), helpText);
			break;
		case R.id.getsigncode:
			String phone = phoneEdit.getText().toString().trim();
			if (AppUtils.isPhoneNumber(phone)) {
				// Disabled while the request is pending. A server or network error or the end
				// of the countdown enables it again.
				getSignCodeView.setEnabled(false);
				getSignCodeView.setText(R.string.bindmobile_sending);
				requestSignCode(phone);
			} else {
				showShortToast(getString(R.string.bindmobile_numformaterror));
			}
			break;
		case R.id.update:
			final String code = codeEdit.getText().toString().trim();
			// Needs a non-empty code and a number the server has already sent a code to.
			if (!code.equals("") && !boundPhone.equals("")) {
				DialogUtil.showConfirmDialog(this, getString(R.string.updateqq_title),
						getString(R.string.updatephone_msg) + boundPhone, getString(R.string.sure),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								showLoading();
								updatePhone(boundPhone, code);
							}
						}, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						});
			} else {
				showShortToast(getString(R.string.bindmobile_codeerror));
			}
			break;
		default:
			break;
		}
	}
	
    // 验证码的handler
    @SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// msg.what carries the seconds left, posted as 60, 59, down to 0 and then -1. The
        	// countdown text is always set first and is replaced by the button label at -1.
        	int secondsLeft = msg.what;
			getSignCodeView.setText("" + secondsLeft +
					getResources().getString(R.string.bindmobile_afterget));

			// At -1 the timer stops and the view is enabled, so a new code can be requested.
			if (secondsLeft == -1) {
				timer.cancel();
				getSignCodeView.setEnabled(true);
				getSignCodeView.setText(R.string.bindmobile_getcodebtn);
			}
        }
    };

	public void requestSignCode(final String phone) {
		ApiClient.sendSignCode(this, phone, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleSignCodeResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				getSignCodeView.setText(R.string.bindmobile_getcodebtn);
				getSignCodeView.setEnabled(true);
				showShortToast(getString(R.string.network_exception));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
			
			public void handleSignCodeResponse(String response){
				try {
					final JSONObject json = new JSONObject(response);
					final String errMsg = json.getString("errMsg");
		
					// An empty errMsg means the code was sent. Any other value restores the button
					// and shows that text.
					if (errMsg.equals("")) {
						boundPhone = phone;
						// Locking the field keeps the visible number equal to boundPhone, which is
						// the number that will be submitted.
						phoneEdit.setFocusable(false);
						phoneEdit.setEnabled(false);
						showShortToast(getString(R.string.bindmobile_senddone));
	
						// The task runs on the timer thread and only posts to countdownHandler, so the
						// views are touched on the main thread. It fires at once, then every 1000
						// ms, so -1 arrives after about 61 seconds.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							// The counter lives in the task and drops after each post, so the
							// handler receives 60 down to -1, which is 62 messages in all.
							int i = 60;
	
							@Override
							public void run() {
								Message message = new Message();
								message.what = i;
								countdownHandler.sendMessage(message);
								i--;
							}
	
						}, new Date(), 1000);
					} else {
						getSignCodeView.setText(R.string.bindmobile_getcodebtn);
						getSignCodeView.setEnabled(true);
						showShortToast(json.getString("errMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void updatePhone(String phone, String code) {
		ApiClient.bindPhone(this, phone, code, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleUpdateResponse((String) result);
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
			
			public void handleUpdateResponse(String response){
				try {
					final JSONObject json = new JSONObject(response);
					final String errMsg = json.getString("errMsg");
					// On an empty errMsg, the stored user mobile takes boundPhone before the
					// screen finishes. A non-empty errMsg leaves the screen open with the server's
					// text shown.
					if (errMsg.equals("")) {
						sendBroadcast(new Intent("com.elnera.applist"));
						showShortToast(getString(R.string.bindmobile_success));
						getUserInfo().setMobile(boundPhone);
						finish();
					} else {
						showShortToast(json.getString("errMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
