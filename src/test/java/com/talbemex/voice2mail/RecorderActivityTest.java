/*
 * Exercises RecorderActivity under Robolectric with storage marked mounted. launch stores complete
 * Yahoo-style mail settings first, so the screen stays open instead of taking the first-start
 * path. record presses record and creates the file at the path the app saved in MAIL_FILEPATH.
 * dialog drains the main looper before taking the latest alert dialog, because several dialogs are
 * shown by posted work, and rows counts recording rows in the database.
 */
package com.talbemex.voice2mail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder screen: first start, recording, cancelling, a new take, the menu, Back and the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utility.VOICE2MAIL_PREF, 0);
	}

	private ActivityController<RecorderActivity> launch() {
		MailSettings settings = new MailSettings();
		// Loaded, overridden and written back, leaving other stored fields as they were.
		Utility.getMailSettings(settings, prefs);
		settings.smtpHostName = "smtp.mail.yahoo.com";
		settings.smtpPortNum = "587";
		settings.selfEmailId = "me@yahoo.com";
		settings.selfEmailPwd = "secret";
		Utility.setMailSettings(settings, prefs);
		return Robolectric.buildActivity(RecorderActivity.class).setup();
	}

	/** Presses record and writes the file, as the microphone would, where the app put it. */
	private File record(RecorderActivity recorder) throws Exception {
		recorder.btnRecord.performClick();
		File recording = new File(prefs.getString(Utility.MAIL_FILEPATH, ""));
		// createNewFile must return true, which shows the file did not exist before the test made
		// it.
		assertTrue(recording.createNewFile());
		return recording;
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int image(ImageView view) {
		// The resource id the shown drawable was created from, used to tell icon states apart.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private int rows(RecorderActivity recorder) {
		DBAdapter db = new DBAdapter(recorder);
		db.open();
		Cursor files = db.getFiles(Utility.FILE_TYPE_RECORDING);
		int count = files.getCount();
		files.close();
		db.close();
		return count;
	}

	@Test
	public void firstStartOpensMailSettingsWithHelp() {
		// Built without stored settings: the recorder requests three permissions in a fixed order,
		// finishes and starts the settings screen, which opens with Help.
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();

		assertTrue(recorder.isFinishing());
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION),
				Arrays.asList(shadowOf(recorder).getLastRequestedPermission().requestedPermissions));
		Robolectric.buildActivity(SettingsDialogActivity.class, shadowOf(recorder).getNextStartedActivity()).setup();
		assertEquals("Help", shadowOf(dialog()).getTitle());
	}

	@Test
	public void recordStartsARecordingWithItsRowAndTimer() throws Exception {
		RecorderActivity recorder = launch().get();
		// As when onCreate ran before the storage permission was granted: the folder is made on record.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Recorder").delete());
		File recording = record(recorder);

		assertEquals(new File(Environment.getExternalStorageDirectory(), "Recorder"), recording.getParentFile());
		// Expected name: Recording$, eight digits, an underscore, six digits, then .3gp; the
		// dollar sign is escaped in the regex.
		assertTrue(recording.getName().matches("Recording\\$\\d{8}_\\d{6}\\.3gp"));
		assertEquals(1, rows(recorder));
		try (Cursor time = recorder.openOrCreateDatabase(DBAdapter.DATABASE_NAME, 0, null)
				.rawQuery("select file_time from tblFiles", null)) {
			time.moveToFirst();
			// file_time holds milliseconds since the epoch as text, within a minute of now.
			assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(time.getString(0))) < 60000);
		}
		// After half a second of recording the timer already reads one second, and the record
		// button shows the cancel icon.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:01", ((TextView) recorder.findViewById(R.id.lblTimer)).getText().toString());
		assertEquals(R.drawable.cancel_recording, image(recorder.btnRecord));
		assertEquals(R.drawable.mice_on, image(recorder.imageMice));
	}

	@Test
	public void recordWithoutSdCardSaysSo() {
		RecorderActivity recorder = launch().get();
		// Storage is removed after launch, so only the record press sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		recorder.btnRecord.performClick();

		assertEquals("SD Card not mounted!", shadowOf(dialog()).getMessage());
		assertFalse(recorder.isRecordingOn);
	}

	@Test
	public void cancellingDeletesTheRecordingAndItsRow() throws Exception {
		RecorderActivity recorder = launch().get();
		File recording = record(recorder);
		// A second press while recording asks to cancel. Yes deletes the file and its row and
		// resets the timer and icons.
		recorder.btnRecord.performClick();
		assertEquals("Cancel Recording?", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);

		assertFalse(recording.exists());
		assertEquals(0, rows(recorder));
		assertEquals("00:00:00", ((TextView) recorder.findViewById(R.id.lblTimer)).getText().toString());
		assertEquals(R.drawable.start_recording, image(recorder.btnRecord));
		assertEquals(R.drawable.mice_off, image(recorder.imageMice));
	}

	@Test
	public void newTakeKeepsTheRecordingWaitingToBeSent() throws Exception {
		RecorderActivity recorder = launch().get();
		// A recording that has both a file and a row counts as waiting to be sent, so record asks
		// before starting a new one.
		File waiting = new File(Environment.getExternalStorageDirectory(), "Recorder/Recording$20260101_010101.3gp");
		assertTrue(waiting.createNewFile());
		DBAdapter db = new DBAdapter(recorder);
		db.open();
		db.insertFile(waiting.getName(), waiting.getParent(), Utility.FILE_TYPE_RECORDING);
		db.close();

		recorder.btnRecord.performClick();
		assertEquals("Start new recording?", shadowOf(dialog()).getTitle());
		// No leaves everything as it was. Yes starts a second recording, keeps the waiting file
		// and points MAIL_FILEPATH at the new one.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(recorder.isRecordingOn);
		assertEquals(1, rows(recorder));

		recorder.btnRecord.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(recorder.isRecordingOn);
		assertTrue(waiting.exists());
		assertEquals(2, rows(recorder));
		assertFalse(prefs.getString(Utility.MAIL_FILEPATH, "").equals(waiting.getPath()));
	}

	@Test
	public void recordingsWhoseFileIsGoneAreNotWaiting() throws Exception {
		RecorderActivity recorder = launch().get();
		// The new recording's file is deleted while its row stays, and a note row with an existing
		// file is added under another type.
		record(recorder).delete();
		File note = new File(Environment.getExternalStorageDirectory(), "Recorder/note.txt");
		assertTrue(note.createNewFile());
		DBAdapter db = new DBAdapter(recorder);
		db.open();
		db.insertFile(note.getName(), note.getParent(), "note");
		db.close();
		recorder.btnMail.performClick();

		assertEquals("No recording to mail.", shadowOf(dialog()).getMessage());
		// Mail drops recording rows whose file is missing, leaving none; the note row is of
		// another type and is not counted here.
		assertEquals(0, rows(recorder));
	}

	@Test
	public void optionsMenu() {
		RecorderActivity recorder = launch().get();
		shadowOf(recorder).clickMenuItem(R.id.menu_help);
		assertEquals("Help", shadowOf(dialog()).getTitle());

		// The interstitial is loaded at launch and is no longer loaded after the settings item,
		// which then finishes the recorder and opens the settings screen.
		InterstitialAd interstitial = AdSinglton.getInstance(recorder).interstitial;
		assertTrue(interstitial.isLoaded());
		shadowOf(recorder).clickMenuItem(R.id.menu_settings);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(interstitial.isLoaded());
		assertTrue(recorder.isFinishing());
		assertEquals(SettingsDialogActivity.class.getName(),
				shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWhileRecordingShowsTheAdThenQuitDeletesTheRecording() throws Exception {
		ActivityController<RecorderActivity> controller = launch();
		File recording = record(controller.get());
		controller.get().onBackPressed();
		// Back shows no dialog straight away; only after the looper is drained does Quit appear.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Quit", shadowOf(dialog()).getTitle());
		// The neutral button quits; the deletion is checked after pause, stop and destroy have
		// run.
		press(AlertDialog.BUTTON_NEUTRAL);

		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertFalse(recording.exists());
	}

	@Test
	public void saveAndQuitKeepsTheRecording() throws Exception {
		ActivityController<RecorderActivity> controller = launch();
		File recording = record(controller.get());
		controller.get().onBackPressed();
		// Called only to drain the looper so the Quit dialog is showing.
		dialog();
		press(AlertDialog.BUTTON_POSITIVE);

		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(recording.exists());
	}

	@Test
	public void backWhenIdleAsksToExit() {
		RecorderActivity recorder = launch().get();
		recorder.onBackPressed();
		assertEquals(" Do you want to exit from the app? ", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(recorder.isFinishing());

		recorder.onBackPressed();
		dialog();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(recorder.isFinishing());

		// A static flag shared with other tests, so the finally block restores it.
		Utility.GOOGLE_ADS_SUPPORTED = false;
		try {
			recorder = launch().get();
			recorder.onBackPressed();
			assertEquals(" Do you want to exit from the app? ", shadowOf(dialog()).getMessage());
			// With ads off, Back still asks to exit, and the settings item finishes the recorder
			// without the looper being drained.
			shadowOf(recorder).clickMenuItem(R.id.menu_settings);
			assertTrue(recorder.isFinishing());
		} finally {
			Utility.GOOGLE_ADS_SUPPORTED = true;
		}
	}

	@Test
	public void bannersAndInterstitialLoad() throws Exception {
		RecorderActivity recorder = launch().get();
		// The banners on the recorder, in the dialog the mail button opens and in the cancel
		// dialog each show the text Ad.
		assertEquals("Ad", ((AdView) recorder.findViewById(R.id.adviewRecorder)).getText().toString());
		assertTrue(AdSinglton.getInstance(recorder).interstitial.isLoaded());
		recorder.btnMail.performClick();
		assertEquals("Ad", ((AdView) dialog().findViewById(R.id.adviewInfo)).getText().toString());
		record(recorder);
		recorder.btnRecord.performClick();
		assertEquals("Ad", ((AdView) dialog().findViewById(R.id.adviewCanel)).getText().toString());
	}
}
