/*
 * Gives app fragments shared plumbing: xUtils view injection driven by a subclass's @ContentView
 * and @ViewInject annotations, lazily fetched AppPrefs, a loading dialog and toast helpers.
 * onCreate captures the host activity that the prefs, dialog and toast helpers use, so calling
 * them before onCreate passes them a null activity.
 */
package com.elnera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elnera.util.AppPrefs;
import com.elnera.util.DialogManager;

import org.xutils.x;

public class BaseFragment extends Fragment implements Handler.Callback, View.OnClickListener {

	private Activity activity;
	private boolean viewInjected = false;
	private AppPrefs userInfo;
	private Handler handler = new Handler(this);
	private Dialog loadingDialog;

	/**
	 * Closes only the dialog from the latest showLoadingDialog call, and does nothing if none was
	 * shown or it is already closed.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public AppPrefs getUserInfo() {
		// Fallback for calls made before onCreate has set the field.
		if (userInfo == null) {
			userInfo = AppPrefs.getInstance(activity);
		}
		return userInfo;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		userInfo = AppPrefs.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Records that injection happened here, so onViewCreated skips it; a subclass that
		// replaces onCreateView without calling super is injected there instead.
		viewInjected = true;
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!viewInjected) {
			x.view().inject(this, getView());
		}
	}

	public void showLoadingDialog() {
		loadingDialog = new DialogManager(activity).showProgressDialog();
	}

	public void showLongToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
