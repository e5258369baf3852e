/*
 * Shows the user's bound QQ, Alipay, WeChat and phone values on an account screen, hiding every
 * row whose value is empty. The rows are filled in onResume, so a value changed in one of the edit
 * screens shows when the user comes back. onClick sends the help row to a web page and the QQ,
 * Alipay and phone rows to their edit screens, choosing by view id.
 */
package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ApiClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity {
	
	@ViewInject(R.id.qqstate)
	private TextView qqState;
	
	@ViewInject(R.id.qqlin)
	private LinearLayout qqLayout;
	
	@ViewInject(R.id.alipaystate)
	private TextView alipayState;
	
	@ViewInject(R.id.alipaylin)
	private LinearLayout alipayLayout;
	
	@ViewInject(R.id.wechatstate)
	private TextView wechatState;
	
	@ViewInject(R.id.phonestate)
	private TextView phoneState;
	
	@ViewInject(R.id.wechatlin)
	private LinearLayout wechatLayout;
	
	@ViewInject(R.id.phonelin)
	private LinearLayout phoneLayout;
	
	@ViewInject(R.id.help)
	private LinearLayout helpLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.account_title);

		// Only the help row gets its listener here; the other rows get one in onResume, and only
		// when they have a value, so a hidden row never has a click handler.
		helpLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty string hides the whole row; the getter must return a non-null string because
		// equals is called on its result.
		if(!getUserInfo().getQq().equals("")) {
			qqState.setTextColor(getResources().getColor(R.color.text_halfblack));
			qqState.setText(getUserInfo().getQq());
			qqLayout.setOnClickListener(this);
		} else {
			qqLayout.setVisibility(View.GONE);
		}
		if(!getUserInfo().getAlipay().equals("")) {
			alipayState.setTextColor(getResources().getColor(R.color.text_halfblack));
			alipayState.setText(getUserInfo().getAlipay());
			alipayLayout.setOnClickListener(this);
		} else {
			alipayLayout.setVisibility(View.GONE);
		}
		    
		// The WeChat row shows its value but is given no click listener, so tapping it opens
		// nothing.
		if(!getUserInfo().getWechat().equals("")) {
			wechatState.setTextColor(getResources().getColor(R.color.text_halfblack));
			wechatState.setText(getUserInfo().getWechat());
		} else {
			wechatLayout.setVisibility(View.GONE);
		}
			
		if(!getUserInfo().getMobile().equals("")) {
			phoneState.setTextColor(getResources().getColor(R.color.text_halfblack));
			phoneState.setText(getUserInfo().getMobile());
			phoneLayout.setOnClickListener(this);
		} else {
			phoneLayout.setVisibility(View.GONE);
		}
			
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before the switch below.
		super.onClick(v);
		switch (v.getId()) {
		//帮助
		case R.id.help:
			// The help address comes from ApiClient and opens as an in-app web page titled with
			// the help string.
			String url = ApiClient.getHelpUrl(this);
			AppUtils.openWebPage(this, getString(R.string.help), url);
			break;
		//qq
		case R.id.qqlin:
			startActivity(new Intent(this, UpdateQqActivity.class));
			break;
		//支付宝
		case R.id.alipaylin: 
			startActivity(new Intent(this, UpdateZfbActivity.class));
			break;
		case R.id.phonelin:
			startActivity(new Intent(this, UpdatePhoneActivity.class));
			break;
		}
	}

}
