/*
 * Serves one centre-cropped ImageView page per ActiveInfo in a ViewPager. Each page loads its
 * item's image URL, and tapping a page opens WebActiveActivity with that item. Pages are added to
 * and removed from the pager directly, and the object returned for each page is the view itself,
 * which is what isViewFromObject compares against.
 */
package com.elnera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elnera.model.ActiveInfo;
import com.elnera.ui.WebActiveActivity;
import com.elnera.util.ImageLoaderUtil;

import java.util.ArrayList;

public class ActivePagerAdapter extends PagerAdapter {
	private ArrayList<ActiveInfo> items;
	private Activity activity;

	public ActivePagerAdapter(Activity activity, ArrayList<ActiveInfo> items) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView img = new ImageView(activity);
		// The position stored in the tag is how the one shared clickListener knows which item was
		// tapped.
		img.setTag(position);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setOnClickListener(clickListener);
		((ViewPager) container).addView(img);
		ImageLoaderUtil.displayImage(items.get(position).getImageUrl(), img, activity,
				ImageLoaderUtil.exactOptions);
		return img;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState never has anything to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the page position set in instantiateItem. The matching item is passed
			// to the new activity under the extra key "active".
			int index = (Integer) v.getTag();
			if (items.get(index) != null) {
				ActiveInfo activeInfo = items.get(index);
				Intent intent = new Intent(activity, WebActiveActivity.class);
				intent.putExtra("active", activeInfo);
				activity.startActivity(intent);
			}
		}
	};

}
