/*
 * Shows the user's name, id, total income and exchange balance. Its menu opens the account, score,
 * record, message, help, invite and spread screens. refreshData rebuilds the texts and can be
 * called again later, and onClick turns each menu id into an Intent.
 */
package com.elnera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.ui.AccountActivity;
import com.elnera.ui.HelpActivity;
import com.elnera.ui.InviteActivity;
import com.elnera.ui.MessageActivity;
import com.elnera.ui.RecordActivity;
import com.elnera.ui.ScoreActivity;
import com.elnera.ui.SpreadActivity;
import com.elnera.util.AppUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的：账户信息、收入和各菜单入口
 */
@ContentView(R.layout.fragment_user)
public class UserFragment extends BaseFragment {

	@ViewInject(R.id.user_name)
	private TextView nameView;
	@ViewInject(R.id.user_id)
	private TextView idView;
	@ViewInject(R.id.user_total)
	private TextView totalView;
	@ViewInject(R.id.user_exchange)
	private TextView exchangeView;

	/**
	 * Every id must exist in the layout, since each gets a click listener without a null check.
	 */
	private int[] menuIds = { R.id.user_menu_account, R.id.user_menu_score, R.id.user_menu_taskrecord,
			R.id.user_menu_exchangerecord, R.id.user_menu_invitedetail, R.id.user_menu_message,
			R.id.user_menu_help, R.id.user_menu_invite, R.id.user_menu_spread };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		for (int id : menuIds) {
			v.findViewById(id).setOnClickListener(this);
		}
		refreshData();
		return v;
	}

	/**
	 * 刷新账户与收入；界面未创建时不做任何事
	 */
	public void refreshData() {
		if (nameView == null) {
			return;
		}
		nameView.setText(getUserInfo().getUsername());
		idView.setText("ID:" + getUserInfo().getUid());
		// The total goes through AppUtils.formatAmount, while the exchange balance is shown as
		// stored.
		totalView.setText(AppUtils.formatAmount(getUserInfo().getTotal()));
		exchangeView.setText(getUserInfo().getExchange());
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_menu_account:
			intent = new Intent(getActivity(), AccountActivity.class);
			break;
		case R.id.user_menu_score:
			intent = new Intent(getActivity(), ScoreActivity.class);
			break;
		case R.id.user_menu_taskrecord:
			// The three record entries open the same RecordActivity and differ only in the "order"
			// extra: 0 for task records, 1 for exchange records, 2 for invite details.
			intent = new Intent(getActivity(), RecordActivity.class);
			intent.putExtra("order", 0);
			break;
		case R.id.user_menu_exchangerecord:
			intent = new Intent(getActivity(), RecordActivity.class);
			intent.putExtra("order", 1);
			break;
		case R.id.user_menu_invitedetail:
			intent = new Intent(getActivity(), RecordActivity.class);
			intent.putExtra("order", 2);
			break;
		case R.id.user_menu_message:
			intent = new Intent(getActivity(), MessageActivity.class);
			intent.putExtra("type", 1);
			break;
		case R.id.user_menu_help:
			intent = new Intent(getActivity(), HelpActivity.class);
			break;
		case R.id.user_menu_invite:
			intent = new Intent(getActivity(), InviteActivity.class);
			break;
		case R.id.user_menu_spread:
			intent = new Intent(getActivity(), SpreadActivity.class);
			break;
		default:
			break;
		}
		// An id outside the switch leaves intent null, so nothing starts.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
