/*
 * Starts the app under Robolectric with the launcher's MAIN intent and follows it from screen to
 * screen. While the current activity is finishing, it builds the activity that one started in its
 * place, so a first start that hands over to another screen is followed there. It then prints the
 * last screen's name and title, every non-empty visible text on it, and the same for the latest
 * alert dialog if that is still showing.
 */
package com.talbemex.voice2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: launches RecorderActivity in its host (Robolectric) as the launcher
 * would, follows it to the screen that it opens in its place, and prints what comes on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
		// An activity that finished during setup is taken to have started its successor; the next
		// started intent names the class, which is built with that same intent.
		while (activity.isFinishing()) {
			System.out.println(activity.getClass().getSimpleName() + " closed and opened another screen.");
			intent = shadowOf(activity).getNextStartedActivity();
			Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(next, intent).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView(), "  ");
		// The latest dialog may already be dismissed, hence the isShowing check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: \"" + shadowOf(dialog).getTitle() + "\"");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	/**
	 * Walks the view tree depth first. An invisible or gone view hides its whole subtree, and the
	 * indent is passed on unchanged, so the output is flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
