/*
 * Exchange screen with three tabs, each of which swaps a different fragment into the
 * exchange_content container and shows its own underline. onCreate wires the tabs and the notice
 * and record links to onClick, shows the exchange value from getUserInfo and opens the menu_zfb
 * tab first. Tab clicks go through selectMenu, which commits a replace transaction and then calls
 * updateMenuLines. The notice and record links open web pages instead, and refreshScore rereads
 * the value from AppPrefs.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnera.fragment.AlipayExchangeFragment;
import com.elnera.fragment.DonateFragment;
import com.elnera.fragment.ExchangeFragment;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 兑换界面
 */
@ContentView(R.layout.activity_exchange)
public class ExchangeActivity extends BaseFragmentActivity {

	@ViewInject(R.id.exchange_score)
	private TextView scoreView;
	
	@ViewInject(R.id.menu_donate)
	private LinearLayout donateMenu;
	
	@ViewInject(R.id.menu_qbi)
	private LinearLayout qbiMenu;
	
	@ViewInject(R.id.menu_zfb)
	private LinearLayout zfbMenu;
	
	@ViewInject(R.id.menu_line1)
	private ImageView line1;
	
	@ViewInject(R.id.menu_line2)
	private ImageView line2;
	
	@ViewInject(R.id.menu_line3)
	private ImageView line3;
	
	@ViewInject(R.id.exchang_notice)
	private TextView noticeView; //兑换公告
	
	@ViewInject(R.id.exchang_record)
	private TextView recordView; //兑换记录
	
	/**
	 * Holds only the latest transaction; every selectMenu call begins and commits a fresh one.
	 */
	private FragmentTransaction transaction;
	
	private ArrayList<Integer> menuIds = new ArrayList<Integer>();
	
	/**
	 * Each call builds a new fragment instance, so the previous tab's fragment is replaced rather
	 * than reused; an unknown id leaves the content and lines unchanged.
	 */
	private void selectMenu(int menuId){
		switch (menuId) {
		case R.id.menu_zfb:
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.exchange_content, new AlipayExchangeFragment());
			transaction.commit();
			// Tabs and underlines don't pair in declaration order: menu_qbi pairs with line1,
			// menu_zfb with line2 and menu_donate with line3.
			updateMenuLines(R.id.menu_line2);
			break;
		case R.id.menu_qbi:
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.exchange_content, new ExchangeFragment());
			transaction.commit();
			updateMenuLines(R.id.menu_line1);
			break;
		case R.id.menu_donate:
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.exchange_content, new DonateFragment());
			transaction.commit();
			updateMenuLines(R.id.menu_line3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows exactly one of the three underlines and hides the other two; any other id leaves all
	 * three as they are.
	 */
	private void updateMenuLines(int lineId) {
		switch (lineId) {
		case R.id.menu_line2:
			line1.setVisibility(android.view.View.GONE);
			line2.setVisibility(android.view.View.VISIBLE);
			line3.setVisibility(android.view.View.GONE);
			break;
		case R.id.menu_line1:
			line1.setVisibility(android.view.View.VISIBLE);
			line2.setVisibility(android.view.View.GONE);
			line3.setVisibility(android.view.View.GONE);
			break;
		case R.id.menu_line3:
			line1.setVisibility(android.view.View.GONE);
			line2.setVisibility(android.view.View.GONE);
			line3.setVisibility(android.view.View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.exchange);
		
		qbiMenu.setOnClickListener(this);
		zfbMenu.setOnClickListener(this);
		donateMenu.setOnClickListener(this);
		recordView.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		
		scoreView.setText(getUserInfo().getExchange());
		
		// Cleared before filling so the list holds exactly these three ids.
		menuIds.clear();
		menuIds.add(R.id.menu_zfb);
		menuIds.add(R.id.menu_qbi);
		menuIds.add(R.id.menu_donate);
		
		// menu_zfb is the tab selected on entry.
		selectMenu(R.id.menu_zfb);
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		scoreView.requestFocus();
	};
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.exchang_notice:
			// Both links open a web page titled from a string resource, with its address built by
			// ApiClient for this context.
			AppUtils.openWebPage(this, getString(R.string.exchange_notice), ApiClient.getExchangeNoticeUrl(this));
			break;
		case R.id.exchang_record:
			AppUtils.openWebPage(this, getString(R.string.exchangerecord), ApiClient.getExchangeRecordUrl(this));
			break;
		case R.id.menu_zfb:
			selectMenu(R.id.menu_zfb);
			break;
		case R.id.menu_qbi:
			selectMenu(R.id.menu_qbi);
			break;
		case R.id.menu_donate:
			selectMenu(R.id.menu_donate);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the value from AppPrefs rather than from getUserInfo as onCreate does; it is public so
	 * that code holding this activity can update the display.
	 */
	public void refreshScore() {
		scoreView.setText(AppPrefs.getInstance(this).getExchange());
	}
}
