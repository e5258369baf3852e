/*
 * Follows the app's start from the launcher. shortcut() runs EmptyMainActivity and takes the
 * splash intent from its install-shortcut broadcast, splash() starts FirstActivity with that
 * intent, and animate() steps the looper and draws frames until the splash starts its next screen.
 * On a first run the splash leads to the guide and then to choosing a user mode. Once prefs times
 * is set, it opens the main screen plus the directions, and the directions do not come back on the
 * next start.
 */
package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elnera.main.EmptyMainActivity;
import com.elnera.ttdr.R;
import com.elnera.ui.DirectActivity;
import com.elnera.ui.FirstActivity;
import com.elnera.ui.GuideActivity;
import com.elnera.ui.MainActivity;
import com.elnera.ui.UserModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 10: the shortcut's splash, the first-run guide and the directions. */
@RunWith(RobolectricTestRunner.class)
public class RewardFirstRunTest extends RewardBase {

	/** The splash intent of the shortcut that the launcher screen installs on the first run. */
	static Intent shortcut() throws Exception {
		Robolectric.buildActivity(EmptyMainActivity.class).setup();
		// Clears what the launcher screen started, so animate() sees only the splash's own start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only the install-shortcut broadcast carries the splash intent, in
			// EXTRA_SHORTCUT_INTENT.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) {
				return b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		throw new AssertionError("no shortcut");
	}

	static FirstActivity splash(Intent shortcut) {
		return Robolectric.buildActivity(FirstActivity.class, shortcut).setup().get();
	}

	/** Runs the splash's animation frame by frame until it starts the next screen, which must be cls. */
	static Intent animate(Activity a, Class<?> cls) throws Exception {
		// 50 steps of 100 ms give the splash up to 5 s of looper time, and each step draws one
		// frame because none is drawn otherwise.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame(a.getWindow().getDecorView());
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) return Host.opened(cls);
		}
		throw new AssertionError("the splash went nowhere");
	}

	@Test
	public void firstRunSplashEndsInTheGuideThenUserMode() throws Exception {
		FirstActivity first = splash(shortcut());
		Intent next = animate(first, GuideActivity.class);
		assertTrue(first.isFinishing());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_activity_viewpager);
		// The guide has two pages, and its button is pressed from the last one.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		guide.findViewById(R.id.guide_btn).performClick();
		Host.opened(UserModeActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunsGoToTheMainScreenWithTheDirectionsOnce() throws Exception {
		Intent shortcut = shortcut();
		// Setting times to 1 sends the splash down the later-run path.
		prefs.setTimes(1);
		Intent next = animate(splash(shortcut), DirectActivity.class);
		// DirectActivity was the first intent started; MainActivity must be the next one.
		Host.opened(MainActivity.class);
		DirectActivity direct = Robolectric.buildActivity(DirectActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) direct.findViewById(R.id.viewpager);
		for (int i = 0; i < 3; i++) {
			// The direction controls use ids 0 to 3: ids 0, 1 and 2 move the pager to pages 1, 2
			// and 3, and id 3 closes the screen.
			direct.findViewById(i).performClick();
			assertEquals(i + 1, pager.getCurrentItem());
		}
		direct.findViewById(3).performClick();
		assertTrue(direct.isFinishing());

		// The next start goes to MainActivity only, and no directions intent follows it.
		animate(splash(shortcut), MainActivity.class);
		assertNull(Host.started());
	}
}
