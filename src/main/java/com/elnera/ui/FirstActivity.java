/*
 * Plays a three-second welcome animation on the whole content view, then routes the user onward
 * and closes this screen. A zero run count opens the guide pages. Otherwise the main screen opens,
 * followed by the direct screen unless the "showdirect" flag was set false.
 */
package com.elnera.ui;

import android.content.Intent;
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
		welcomeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// 首次运行进入引导页，之后进入主界面（新手指引只显示一次）
			public void onAnimationEnd(Animation animation) {
				if (getUserInfo().getTimes() == 0) {
					startActivity(new Intent(FirstActivity.this, GuideActivity.class));
				} else {
					startActivity(new Intent(FirstActivity.this, MainActivity.class));
					if (getUserInfo().getBoolean("showdirect", true)) {
						startActivity(new Intent(FirstActivity.this, DirectActivity.class));
					}
				}
				// Finishing here keeps this splash screen out of the back stack, so Back from the
				// next screen does not return to it.
				finish();
			}
		});
		findViewById(android.R.id.content).startAnimation(welcomeAnimation);
	}
}
