/*
 * A static explanation screen: the layout comes from @ContentView, and onCreate only sets the
 * title.
 */
package com.elnera.ui;

import android.os.Bundle;

import com.elnera.ttdr.R;

import org.xutils.view.annotation.ContentView;

/**
 * 未获得奖励的说明，由任务详情的更多菜单打开
 */
@ContentView(R.layout.activity_noreward)
public class NoRewardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.noreward_title);
	}

}
