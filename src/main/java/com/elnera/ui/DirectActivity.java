/*
 * Shows four full-screen images in a swipeable pager as a one-time guide, and marks that guide as
 * already shown. onCreate builds one ImageView per drawable and hands that list to a pager adapter
 * that adds and removes those same views. It then routes their taps to onClick, which moves to the
 * next page or closes the activity from the last one.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnera.ttdr.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_direct)
public class DirectActivity extends BaseActivity{

	@ViewInject(R.id.viewpager)
	private ViewPager pager;

	/**
	 * Drawables in page order; each page's view id is its index in this array.
	 */
	private int [] pictureIds = new int[]{R.drawable.direct_pic1,R.drawable.direct_pic2,R.drawable.direct_pic3,R.drawable.direct_pic4};

	private ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
	
	
	
	private void bindClickListeners() {
		for(int i = 0; i<pageViews.size(); i++){
			pageViews.get(i).setOnClickListener(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter is set, because getCount and instantiateItem read pageViews.
		createPageViews();

		pager.setAdapter(new ImagePagerAdapter());
		
		bindClickListeners();

		getUserInfo().putBoolean("showdirect", false); //不显示首次安装
	}


	public void createPageViews() {

		for(int i = 0; i< pictureIds.length;i++) {
			ImageView view = new ImageView(this);
			// The id equals the page index, 0 to 3, which is what onClick switches on.
			view.setId(i);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			view.setImageResource(pictureIds[i]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(view);
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// A tap on page 0, 1 or 2 shows the following page, and a tap on page 3 closes the screen;
		// any other id does nothing.
		switch (v.getId()) {
		case 0:
			pager.setCurrentItem(1);
			break;
		case 1:
			pager.setCurrentItem(2);
			break;
		case 2:
			pager.setCurrentItem(3);
			break;
		case 3:
			finish();
			break;

		default:
			break;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager)view).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager)view).addView(pageViews.get(position));

			// The view itself is returned as the page key, so isViewFromObject can compare by
			// identity.
			return pageViews.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
