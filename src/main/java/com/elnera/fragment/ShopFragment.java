/*
 * Shows the stored exchange balance and opens ExchangeActivity from its entry; refreshData can be
 * called again to redisplay the balance.
 */
package com.elnera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnera.ttdr.R;
import com.elnera.ui.ExchangeActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 兑换页：可兑换余额和兑换入口
 */
@ContentView(R.layout.fragment_shop)
public class ShopFragment extends BaseFragment {

	@ViewInject(R.id.shop_exchange)
	private TextView exchangeView;
	@ViewInject(R.id.shop_entry_exchange)
	private View exchangeEntry;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		exchangeEntry.setOnClickListener(this);
		// The listener is set and the balance shown only after super.onCreateView, when the
		// injected views exist.
		refreshData();
		return v;
	}

	/**
	 * 刷新余额；界面未创建时不做任何事
	 */
	public void refreshData() {
		if (exchangeView == null) {
			return;
		}
		// Shows the stored text as is, without the formatAmount step used for totals.
		exchangeView.setText(getUserInfo().getExchange());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shop_entry_exchange) {
			startActivity(new Intent(getActivity(), ExchangeActivity.class));
		}
	}
}
