/*
 * Shows the same three record WebFragments in a ViewPager, with no tab strip; the activity title
 * follows the current page through tabTitleIds. The "order" extra selects both the first page and
 * the first title. The page listener only reacts to selection, setting the title for the new
 * position. Analytics sessions are reported in onResume and onPause.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.elnera.fragment.WebFragment;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_record_old)
public class RecordActivityOld extends BaseFragmentActivity {
    private int initialOrder;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Array order matches tabTitleIds, so each position indexes both arrays.
     */
    private Fragment[] fragments = new Fragment[] {new WebFragment(ApiClient.getTaskRecordUrl(this)),
            new WebFragment(ApiClient.getExchangeRecordUrl(this)),
            new WebFragment(ApiClient.getInvitationDetailUrl(this))};
    private int[] tabTitleIds = {R.string.me_menu6, R.string.me_menu7, R.string.me_menu8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as both a pager index and an array index. A value outside 0 to 2 makes
        // tabTitleIds[initialOrder] throw ArrayIndexOutOfBoundsException.
        initialOrder = getIntent().getIntExtra("order", 0);
        viewPager.setAdapter(new OldRecordPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new OldTabPageChangeListener());
        viewPager.setCurrentItem(initialOrder);
        this.setTitle(tabTitleIds[initialOrder]);
    }

    class OldTabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions come from the adapter and are 0 to 2, so they fit tabTitleIds.
            RecordActivityOld.this.setTitle(tabTitleIds[position]);

        }

    }

    class OldRecordPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        public OldRecordPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.length;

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
            // Forwards to the ViewGroup overload of FragmentPagerAdapter.
            return super.instantiateItem((ViewGroup) container, position);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View view) {
        // Click handling is left to BaseFragmentActivity.
        super.onClick(view);
    }
}
