/*
 * The FragmentActivity counterpart of BaseActivity, with the same injection, back-button, title
 * and application registration steps. It adds a Handler whose callback is this activity.
 * Subclasses post codes through sendEmptyMessage and receive them in handleMessage on the thread
 * that created the activity.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.util.AppPrefs;

import org.xutils.x;

/**
 * 带Fragment的界面基类：注入布局与控件，标题栏，消息处理
 */
public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * The Handler is built during field initialization, so it binds to the looper of the thread
	 * that constructs the activity and dispatches to handleMessage below.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(this);
		}
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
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

	public Handler getHandler() {
		return handler;
	}

	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler fall through to its own handleMessage. Subclasses
		// override this method and return true for the codes they handle.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
