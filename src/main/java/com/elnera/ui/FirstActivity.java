package com.elnera.ui;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnera.ttdr.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_first)
public class FirstActivity extends BaseActivity {

	private Animation welcomeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		welcomeAnimation = AnimationUtils.loadAnimation(FirstActivity.this,
				R.anim.welcome_fade_in_scale);
		welcomeAnimation.setDuration(3000);
	}
}
