/*
 * Shows the user's invitation figures, code and address, and handles the screen's share, copy,
 * QR-code and help actions. refreshData fills the figures from string values in AppPrefs, falling
 * back to defaults. The introduction and address lines are built from text it has just written
 * into other views, so the order of its steps matters. Every control sends its clicks to the
 * single onClick switch.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.ui.RecordActivityOld;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogManager;
import com.elnera.util.DialogUtil;
import com.elnera.util.ShareHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_invite_friend)
public class InviteFriendFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.invite_record)
	private TextView inviteRecordView;
	@ViewInject(R.id.tv_total_money)
	private TextView totalMoney;
	@ViewInject(R.id.tv_first_money)
	private TextView firstMoney;
	@ViewInject(R.id.tv_first_man_count)
	private TextView firstManCount;
	@ViewInject(R.id.tv_second_man_count)
	private TextView secondManCount;
	@ViewInject(R.id.tv_introduction)
	private TextView introduction;
	@ViewInject(R.id.tv_copy1)
	private TextView copyCodeButton;
	@ViewInject(R.id.tv_copy2)
	private TextView copyAddressButton;
	@ViewInject(R.id.tv_invitation_code)
	private TextView invitationCode;
	@ViewInject(R.id.tv_invitaion_address)
	private TextView invitationAddress;
	@ViewInject(R.id.btn_code)
	private Button codeButton;
	@ViewInject(R.id.btn_send)
	private Button sendButton;
	@ViewInject(R.id.rl_why_invite)
	private RelativeLayout whyInviteLayout;
	@ViewInject(R.id.rl_how_invite)
	private RelativeLayout howInviteLayout;

	/**
	 * Captured in onCreate and used by every click action below.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Listeners are attached after super.onCreateView, whose injection fills these fields.
		setClickListeners();
		return v;
	}

	private void setClickListeners() {
		inviteRecordView.setOnClickListener(this);
		copyCodeButton.setOnClickListener(this);
		copyAddressButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		whyInviteLayout.setOnClickListener(this);
		howInviteLayout.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each view is null-checked, so a call before injection leaves the screen untouched.
	 */
	public void refreshData() {
		if (totalMoney != null) {
			totalMoney.setText(AppUtils.formatAmount(getUserInfo().getString("inviteTotal", "0")));
		}
		if (firstMoney != null) {
			// An empty stored introRadio shows 20%; otherwise the stored value gets a percent
			// sign, e.g. "15" shows "15%".
			if (getUserInfo().getString("introRadio", "").equals("")) {
				firstMoney.setText("20%");
			} else {
				firstMoney.setText(getUserInfo().getString("introRadio", "20") + "%");
			}
		}
		if (firstManCount != null) {
			firstManCount.setText(getUserInfo().getString("inviteSize", "0"));
		}
		if (secondManCount != null) {
			secondManCount.setText(getUserInfo().getString("inviteTwoSize", "0"));
		}
		// Reads the percentage back from firstMoney, so this must follow the block above.
		if (introduction != null) {
			introduction.setText("免费发送3元红包给好友，好友安装成功，你可获得好友赚得收入的"
					+ firstMoney.getText().toString() + "奖励和随机红包一个");
		}
		if (invitationCode != null) {
			invitationCode.setText(getUserInfo().getString("inviteCode", "10004"));
		}
		if (invitationAddress != null) {
			// The address is built from the code view's text, so it depends on the line above
			// having run.
			invitationAddress.setText("http://www.reward.example/r/" + invitationCode.getText().toString());

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.invite_record :
				Intent intent = new Intent(activity, RecordActivityOld.class);
				// Passes order=2 as an extra to the record screen.
				intent.putExtra("order", 2);
				startActivity(intent);
				break;
			case R.id.btn_send:
				// The share mode is set on the shared application instance before the share board
				// is shown.
				MyApplication.getInstance().shareMode = 3;
				new ShareHelper(activity).showShareBoard();
				break;
			case R.id.tv_copy1:
				// The success notice appears first, and the copy happens only when its button is
				// pressed.
				DialogUtil.showNoticeDialog(activity, getString(R.string.notice),
						getString(R.string.feedback_copy_succ),
						getString(R.string.hasknown), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppUtils.copyToClipboard(activity, invitationCode.getText().toString()) ;
							}
						});
				break;
			case R.id.tv_copy2:
				DialogUtil.showNoticeDialog(activity, getString(R.string.notice),
						getString(R.string.feedback_copy_succ),
						getString(R.string.hasknown), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Copies the address text as displayed, so it matches whatever
								// refreshData last wrote.
								AppUtils.copyToClipboard(activity, invitationAddress.getText().toString()) ;
							}
						});
				break;
			case R.id.btn_code:
				// The same address refreshData builds, encoded as a 200 by 200 QR image and shown
				// with the user's ID.
				String url = "http://www.reward.example/r/" + invitationCode.getText().toString();
				new DialogManager(activity).showInviteCodeDialog(
						"ID:"+getUserInfo().getUid(), AppUtils.createQrCode(url,200,200));
				break;
			case R.id.rl_how_invite:
				AppUtils.openWebPage(activity,"如何邀请更多好友","http://engine.reward.example/share-method.html");
				break;
			case R.id.rl_why_invite:
				AppUtils.openWebPage(activity, "为什么要邀请好友", "http://engine.reward.example/share-why.html");
				break;

			default:
				break;
		}
	}
}
