/*
 * Shows three record lists (task records, exchange records, invitation detail) as WebFragments in
 * a ViewPager, with clickable tab labels and an indicator line under the selected tab. onCreate
 * runs in order: views, pager, indicator width, then reads the "order" extra to pick the starting
 * tab. Tab clicks and page selection both set the pager item and the selected label.
 * TabPageChangeListener moves the line with zero-length translate animations, sharing currentPage,
 * the two offsets and isReleased across its callbacks. Analytics sessions are reported in onResume
 * and onPause.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elnera.fragment.WebFragment;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;

public class RecordActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView titleView;
	private ViewPager viewPager;
	/**
	 * Index of the last selected page, updated only in onPageSelected. onPageScrolled uses it to
	 * tell forward from backward drags.
	 */
	private int currentPage;
	private TextView taskRecordTab;
	private TextView exchangeRecordTab;
	private TextView invitationTab;
	private ImageView tabLine;
	private int[] tabTitleIds = { R.string.me_menu6, R.string.me_menu7,
			R.string.me_menu8 };
	/**
	 * One fragment per tab, in the same order as the indexes 0 to 2 used by every switch in this
	 * class.
	 */
	private Fragment[] fragments = new Fragment[] {
			new WebFragment(ApiClient.getTaskRecordUrl(this)),
			new WebFragment(ApiClient.getExchangeRecordUrl(this)),
			new WebFragment(ApiClient.getInvitationDetailUrl(this))};
	/**
	 * Values 0 to 2 pick a tab; any other value leaves the pager on page 0 with no label selected.
	 */
	private int initialOrder;
	private int tabWidth = 0;
	/**
	 * Horizontal translations of the indicator line in pixels. currentTabOffset is the latest
	 * target, and lastTabOffset is the start point of the next animation.
	 */
	private int currentTabOffset,lastTabOffset;
	/**
	 * True from the settling state until the next drag, so onPageScrolled stops moving the line
	 * while the pager snaps.
	 */
	private boolean isReleased;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		findViewById(R.id.back).setOnClickListener(this);
		initViews();
		initPager();
		// The indicator width must be set before updateTabSelection, whose setCurrentItem can
		// trigger the page callbacks that use tabWidth.
		initTabLine();
		initialOrder = getIntent().getIntExtra("order", 0);
		updateTabSelection();

	}

	private void initPager() {
		viewPager.setAdapter(new RecordPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new TabPageChangeListener());
	}
	private void updateTabSelection(){
		switch (initialOrder) {
		case 0:
			viewPager.setCurrentItem(0);
			taskRecordTab.setSelected(true);
			exchangeRecordTab.setSelected(false);
			invitationTab.setSelected(false);
			break;
		case 1:
			viewPager.setCurrentItem(1);
			taskRecordTab.setSelected(false);
			exchangeRecordTab.setSelected(true);
			invitationTab.setSelected(false);
			break;
		case 2:
			viewPager.setCurrentItem(2);
			taskRecordTab.setSelected(false);
			exchangeRecordTab.setSelected(false);
			invitationTab.setSelected(true);
			break;

		}
	}
	private void initViews(){
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.record_detail));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		taskRecordTab = (TextView) findViewById(R.id.tv_task_record);
		exchangeRecordTab = (TextView) findViewById(R.id.tv_exchange_record);
		invitationTab = (TextView) findViewById(R.id.tv_invitation_detail);
		taskRecordTab.setOnClickListener(this);
		exchangeRecordTab.setOnClickListener(this);
		invitationTab.setOnClickListener(this);
	}
	private void initTabLine(){
		tabLine = (ImageView) findViewById(R.id.iv_tab_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The indicator line spans one of the three tabs
		tabWidth = screenW / 3;
		tabLine.getLayoutParams().width = tabWidth;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_task_record:
			viewPager.setCurrentItem(0);
			taskRecordTab.setSelected(true);
			exchangeRecordTab.setSelected(false);
			invitationTab.setSelected(false);
			break;
		case R.id.tv_exchange_record:
			viewPager.setCurrentItem(1);
			taskRecordTab.setSelected(false);
			exchangeRecordTab.setSelected(true);
			invitationTab.setSelected(false);
			break;
		case R.id.tv_invitation_detail:
			viewPager.setCurrentItem(2);
			taskRecordTab.setSelected(false);
			exchangeRecordTab.setSelected(false);
			invitationTab.setSelected(true);
			break;
		}
	}

	class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isReleased) {
				// Forward drag: with tabWidth 360, currentPage 0, position 0 and offset 0.5, the
				// line moves to 180. Backward drag: with currentPage 1, position 0 and offset
				// 0.75, it moves to 360 − 90 = 270.
				if (currentPage == position) {
					currentTabOffset = tabWidth * currentPage
							+ (int) (tabWidth * positionOffset);
				}
				if (currentPage == position + 1) {
					currentTabOffset = tabWidth * currentPage
							- (int) (tabWidth * (1 - positionOffset));
				}

				// A zero-duration animation with fillAfter places the line at once and keeps it
				// there; lastTabOffset then becomes the start of the next step.
				Animation animation = new TranslateAnimation(lastTabOffset,
						currentTabOffset, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				tabLine.startAnimation(animation);
				lastTabOffset = currentTabOffset;
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			Animation animation = null;
			switch (position) {
			case 0:
				viewPager.setCurrentItem(0);
				taskRecordTab.setSelected(true);
				exchangeRecordTab.setSelected(false);
				invitationTab.setSelected(false);
				break;
			case 1:
				viewPager.setCurrentItem(1);
				taskRecordTab.setSelected(false);
				exchangeRecordTab.setSelected(true);
				invitationTab.setSelected(false);
				break;
			case 2:
				viewPager.setCurrentItem(2);
				taskRecordTab.setSelected(false);
				exchangeRecordTab.setSelected(false);
				invitationTab.setSelected(true);
				break;

			}
			// Snaps the line from wherever the drag left it to the selected tab's slot, tabWidth ×
			// position.
			animation = new TranslateAnimation(currentTabOffset, tabWidth*position,
					0, 0);

			lastTabOffset = tabWidth*position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				tabLine.startAnimation(animation);
			}			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// ViewPager states: 1 is dragging, 2 is settling. The line follows scroll offsets only
			// while isReleased is false.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isReleased = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isReleased = true;
				// On release, the line is snapped to the current page's slot. The 1 ms animation
				// replaces any partial drag position, and currentTabOffset is reset to match.
				lastTabOffset = currentPage * tabWidth;
				if (viewPager.getCurrentItem() == currentPage) {
					tabLine.clearAnimation();
					Animation animation = new TranslateAnimation(
							currentTabOffset, currentPage * tabWidth, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					tabLine.startAnimation(animation);
					currentTabOffset = currentPage * tabWidth;
				}
			}
		}

	}

	/**
	 * Serves the shared fragment array. An empty or null array yields a count of 0, so getItem's
	 * null branch is not reached by the pager.
	 */
	class RecordPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;

		public RecordPagerAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			if (fragments == null || fragments.length == 0) {
				return null;
			}
			return fragments[i];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session to the analytics agent; each onResume is paired with the onPause
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
