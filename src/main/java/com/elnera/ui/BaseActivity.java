/*
 * Base screen for plain activities. On creation it lets xUtils inject the @ContentView layout and
 * the @ViewInject fields, wires an optional back button and registers the activity with the
 * application; on destruction it undoes the registration. Title changes are copied into an
 * optional title TextView. One loading dialog is tracked at a time so it can be replaced or
 * dismissed.
 */
package com.elnera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.util.AppPrefs;
import com.elnera.util.DialogManager;

import org.xutils.x;

/**
 * 界面基类：注入布局与控件，标题栏，加载框与提示
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the layout, so it must run before findViewById. Subclasses can use their
		// injected fields only after calling super.onCreate.
		x.view().inject(this);
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(this);
		}
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Any loading dialog still showing is dismissed here, before the window is torn down.
		hideLoading();
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView titleView = (TextView) findViewById(R.id.title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public AppPrefs getUserInfo() {
		return AppPrefs.getInstance(this);
	}

	public void showLoading() {
		// Any earlier dialog is dismissed first, so repeated calls never stack two spinners; the
		// field then holds only the newest one.
		hideLoading();
		loadingDialog = new DialogManager(this).showProgressDialog();
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showShortToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		// This is the shared click handler. A subclass that overrides onClick must call super, or
		// the back button will stop closing the screen.
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
