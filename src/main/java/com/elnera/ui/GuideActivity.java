/*
 * Shows two inflated guide pages in a ViewPager; a button on the last page opens UserModeActivity
 * and closes this screen. The pages are inflated once and held in pageViews. The adapter attaches
 * and detaches those same View objects as the pager asks, so each page keeps its state.
 * bindGuideButton must run before setGuideButtonListener, which sets the listener on the button it
 * found.
 */
package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.elnera.ttdr.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.guide_activity)
public class GuideActivity extends BaseActivity {
	@ViewInject(R.id.guide_activity_viewpager)
	private ViewPager viewPager;
	private List<View> pageViews = new ArrayList<View>();
	private View page2View;
	private View page3View;
	private ImageButton guideButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page2View = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_activity_page2, null);
		page3View = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_activity_page3, null);
		bindGuideButton();
		setGuideButtonListener();
		pageViews.add(page2View);
		pageViews.add(page3View);
		viewPager.setAdapter(new GuidePagerAdapter());
	}
	
	public void bindGuideButton(){
		// The button belongs to the page-3 layout, not the activity layout, so it is looked up on
		// page3View instead of being injected.
		guideButton = (ImageButton)page3View.findViewById(R.id.guide_btn);
	}
	
	public void setGuideButtonListener(){
		guideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, UserModeActivity.class));
				// Finishing keeps the guide out of the back stack, so it is not shown again on
				// Back.
				finish();
			}
		});
	}

	/**
	 * Each page object is the View itself, which is why isViewFromObject compares by identity.
	 * saveState returns null, so no pager state is kept across recreation.
	 */
	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
