/*
 * Checks WhizTimer's text by seeding upTime, letting restartTimer run briefly, then pausing. The
 * main looper is drained so the posted text update reaches the view before it is read.
 */
package com.talbemex.timer;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder's timer text: each of hours, minutes and seconds in two digits.
 */
@RunWith(RobolectricTestRunner.class)
public class WhizTimerTest {

	@Test
	public void showsHoursMinutesAndSeconds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView view = new TextView(activity);
		WhizTimer timer = new WhizTimer(activity, view);
		// Each expected text is one second past its seed: 45295+1 = 45296 = 12 h (43200) + 34 min
		// (2040) + 56 s.
		String[] expected = { "00:00:10", "00:01:00", "01:00:00", "10:10:09", "12:34:56" };
		long[] before = { 9, 59, 3599, 36608, 45295 };
		for (int i = 0; i < before.length; i++) {
			timer.upTime = before[i];
			timer.restartTimer();
			Thread.sleep(300);
			timer.pauseTimer();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i], view.getText().toString());
		}
	}
}
