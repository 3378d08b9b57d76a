/*
 * Drives mailing end to end under Robolectric. setUp points the stored mail settings at a local
 * GmailSmtpStandIn that saves each received message as a file in a temporary inbox, marks the
 * Gmail login and registers the account. Tests then call recordAndPressMail, sendTo and send in
 * that order. The outcome is judged by the latest toast, the inbox files, the recording file and
 * its database row. Each test sets or withholds the auth token, or swaps the server and password,
 * to choose the path MyAdActivity takes.
 */
package com.talbemex.voice2mail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import smtpstandin.GmailSmtpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mailing a recording: through the recorder, MyAdActivity and GetUsernameTask to the
 * SMTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	/**
	 * Must equal MyAdActivity's scope, so that tokens set under it are the ones the mail task asks
	 * for.
	 */
	private static final String SCOPE = "oauth2:https://mail.google.com/";
	private final Account account = new Account("me@gmail.com", "com.google");
	private SharedPreferences prefs;
	private GmailSmtpStandIn standIn;
	private File inbox;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		inbox = Files.createTempDirectory("inbox").toFile();
		// The port the app dials is read back from standIn.getPort below, not taken from this 0.
		standIn = new GmailSmtpStandIn(0, inbox);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utility.VOICE2MAIL_PREF, 0);
		MailSettings settings = new MailSettings();
		// Loading first and writing back with setMailSettings keeps every stored field the test
		// does not override.
		Utility.getMailSettings(settings, prefs);
		settings.smtpHostName = "127.0.0.1";
		settings.smtpPortNum = String.valueOf(standIn.getPort());
		settings.selfEmailId = account.name;
		// Left empty because the Gmail path signs in with the account's token, not a password.
		settings.selfEmailPwd = "";
		Utility.setMailSettings(settings, prefs);
		// With this flag, MyAdActivity calls GetUsernameTask.execute, the token path. Without it,
		// the send goes straight to the thread pool with the stored password.
		prefs.edit().putBoolean(Utility.IS_GMAIL_LOGIN, true).commit();
		// The account has to exist in AccountManager; whether it has a token under SCOPE is left
		// to each test.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
	}

	@After
	public void tearDown() {
		// Stops whichever server is current, including the one the Yahoo test puts in its place.
		standIn.stop();
	}

	/** Records with the record button, writes the file where the app put it, and presses mail. */
	private RecorderActivity recordAndPressMail() throws Exception {
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		recorder.btnRecord.performClick();
		// Record stores the new file's path in MAIL_FILEPATH. Writing three bytes there gives the
		// mail a real attachment, since nothing records audio here.
		Files.write(new File(prefs.getString(Utility.MAIL_FILEPATH, "")).toPath(), new byte[] { 1, 2, 3 });
		recorder.btnMail.performClick();
		// Drains posted work so the dialog the mail button opens is showing before the caller
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return recorder;
	}

	/** Enters the recipient in the "To mail" dialog and presses Ok. */
	private void sendTo(String recipient) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails early if the mail button showed some other dialog, such as the password prompt or
		// an error.
		assertEquals("To mail", shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.txtRecepEmail)).setText(recipient);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs MyAdActivity as the recorder started it, until it hands back to the recorder or asks for a result. */
	private ShadowActivity send(RecorderActivity recorder) throws Exception {
		Intent intent = shadowOf(recorder).getNextStartedActivity();
		assertEquals(MyAdActivity.class.getName(), intent.getComponent().getClassName());
		// Cleared so that later reads of the recorder's started activities see only what happens
		// after this point.
		shadowOf(recorder).clearNextStartedActivities();
		// Built with the recorder's own intent, whose SEND_BY extra makes onCreate call
		// sendByEmail.
		ShadowActivity mailer = shadowOf(Robolectric.buildActivity(MyAdActivity.class, intent).setup().get());
		// Polls up to 200 times with 50 ms sleeps, about ten seconds, draining the looper each
		// time so mProgressHandler can run. It stops once the mailer has started RecorderActivity
		// or asked for a sign-in result; peeking leaves those intents for the caller to take.
		for (int i = 0; i < 200 && mailer.peekNextStartedActivity() == null
				&& mailer.peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mailer;
	}

	@Test
	public void mailsTheRecordingThroughGmail() throws Exception {
		AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, SCOPE, "token");
		RecorderActivity recorder = recordAndPressMail();
		File recording = new File(prefs.getString(Utility.MAIL_FILEPATH, ""));
		// Two addresses split by a semicolon; assertSentAndDeleted expects them back as two
		// recipients and two inbox files.
		sendTo("friend@example.com;other@example.com");
		ShadowActivity mailer = send(recorder);

		// handleMessage hands back to the recorder on every outcome, so only the toast text tells
		// success apart.
		assertEquals(RecorderActivity.class.getName(), mailer.getNextStartedActivity().getComponent().getClassName());
		assertSentAndDeleted(recording, recorder, "friend@example.com", "other@example.com");
	}

	/** The stand-in holds one mail to the recipients (a copy each) with the recording, and the file and its row are gone. */
	private void assertSentAndDeleted(File recording, RecorderActivity recorder, String... recipients) throws Exception {
		assertEquals("Mail sent successfully.", ShadowToast.getTextOfLatestToast());
		File[] received = inbox.listFiles();
		// One file per recipient: with two addresses the inbox holds two copies, and only the
		// first is parsed.
		assertEquals(recipients.length, received.length);
		MimeMessage message;
		try (InputStream in = new FileInputStream(received[0])) {
			message = new MimeMessage(Session.getInstance(new Properties()), in);
		}
		// Every address sits on the one message, joined by InternetAddress.toString with a comma
		// and a space.
		assertEquals(String.join(", ", recipients), InternetAddress.toString(message.getAllRecipients()));
		assertEquals("Voice Recorder", message.getSubject());
		// The recording is the first body part, named after the file.
		assertEquals(recording.getName(), ((Multipart) message.getContent()).getBodyPart(0).getFileName());
		// After a successful send the file is removed and the database keeps no recording row.
		assertFalse(recording.exists());
		DBAdapter db = new DBAdapter(recorder);
		db.open();
		Cursor files = db.getFiles(Utility.FILE_TYPE_RECORDING);
		assertEquals(0, files.getCount());
		files.close();
		db.close();
	}

	@Test
	public void mailsTheRecordingWithThePasswordThroughYahoo() throws Exception {
		standIn.stop();
		// A server built with an address and password, matching what the settings screen stores
		// below.
		standIn = new GmailSmtpStandIn(0, inbox, "me@yahoo.com", "secret");
		SettingsDialogActivity settings = Robolectric.buildActivity(SettingsDialogActivity.class).setup().get();
		// Index 1 is Yahoo, which shows the password field and clears the Gmail login when OK is
		// pressed.
		settings.spnrSmtpServerName.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		settings.edtHostName.setText("127.0.0.1");
		settings.edtPortNum.setText(String.valueOf(standIn.getPort()));
		settings.edtEmailId.setText("me@yahoo.com");
		settings.edtPwd.setText("secret");
		// Saving through the screen writes IS_GMAIL_LOGIN false, so MyAdActivity sends with the
		// stored password on the thread pool.
		settings.onOkPress(null);

		RecorderActivity recorder = recordAndPressMail();
		File recording = new File(prefs.getString(Utility.MAIL_FILEPATH, ""));
		sendTo("friend@example.com");
		send(recorder);
		assertSentAndDeleted(recording, recorder, "friend@example.com");

		// A wrong stored password makes the second send fail sign-in. The toast says so, the inbox
		// still holds only the first mail, and the new recording stays on disk.
		prefs.edit().putString(Utility.SELF_EMAIL_PWD_FIELD, "wrong").commit();
		recorder = recordAndPressMail();
		sendTo("friend@example.com");
		send(recorder);
		assertEquals("Authentication failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, inbox.listFiles().length);
		assertTrue(new File(prefs.getString(Utility.MAIL_FILEPATH, "")).exists());
	}

	@Test
	public void withoutNetworkSaysSoAndClearsAnUnrememberedPassword() throws Exception {
		// A stored password with remember unchecked, followed by no active network.
		prefs.edit().putString(Utility.SELF_EMAIL_PWD_FIELD, "secret").putBoolean(Utility.PASSWORD_CHECK_BOX, false).commit();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(RuntimeEnvironment.getApplication().CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RecorderActivity recorder = recordAndPressMail();
		sendTo("friend@example.com");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The check runs after Ok in the To mail dialog; by then the unremembered password has
		// been cleared to an empty string.
		assertEquals("No network available.", shadowOf(dialog).getMessage());
		assertEquals("", prefs.getString(Utility.SELF_EMAIL_PWD_FIELD, null));
		// Cleared so the next started activity can only come from the dialog's button.
		shadowOf(recorder).clearNextStartedActivities();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Ok finishes the recorder and starts a fresh RecorderActivity.
		assertTrue(recorder.isFinishing());
		assertEquals(RecorderActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountWithoutTokenAsksTheUserThenReportsACancel() throws Exception {
		// No token is set under SCOPE for this account, so the mailer asks the user through
		// handleException instead of sending.
		RecorderActivity recorder = recordAndPressMail();
		sendTo("friend@example.com");
		ShadowActivity mailer = send(recorder);

		ShadowActivity.IntentForResult recovery = mailer.getNextStartedActivityForResult();
		assertEquals(GetUsernameTask.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, recovery.requestCode);
		// A cancelled result makes onActivityResult post MAIL_SENT_FAILED, which the handler shows
		// as the default message.
		mailer.receiveResult(recovery.intent, android.app.Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Could not send mail!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, inbox.listFiles().length);
	}

	@Test
	public void refusedSignInReportsFailureAndKeepsTheRecording() throws Exception {
		// An empty token gives the failure toast, nothing delivered and the recording kept.
		AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, SCOPE, "");
		RecorderActivity recorder = recordAndPressMail();
		sendTo("friend@example.com");
		ShadowActivity mailer = send(recorder);

		assertEquals(RecorderActivity.class.getName(), mailer.getNextStartedActivity().getComponent().getClassName());
		assertEquals("Could not send mail!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, inbox.listFiles().length);
		assertTrue(new File(prefs.getString(Utility.MAIL_FILEPATH, "")).exists());
	}

	@Test
	public void passwordDialogForAnotherAccountReloadsTheStoredAddress() throws Exception {
		// With the Gmail flag off, the mail button first asks for the password of the stored
		// address.
		prefs.edit().putBoolean(Utility.IS_GMAIL_LOGIN, false).commit();
		RecorderActivity recorder = recordAndPressMail();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Email Id: me@gmail.com", ((TextView) dialog.findViewById(R.id.tvTxtEmaiId)).getText().toString());
		// Ok with the password left empty closes the prompt.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// The next press reads the address again from the preferences, so the changed one appears.
		// Entering a password saves it and opens the To mail dialog.
		prefs.edit().putString(Utility.SELF_EMAIL_UNAME_FIELD, "me@example.com").commit();
		recorder.btnMail.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Email Id: me@example.com", ((TextView) dialog.findViewById(R.id.tvTxtEmaiId)).getText().toString());
		((EditText) dialog.findViewById(R.id.edTxtPwd)).setText("secret");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("secret", prefs.getString(Utility.SELF_EMAIL_PWD_FIELD, null));
		assertEquals("To mail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void mailRules() throws Exception {
		// A fresh recorder has no recording, so mail only shows a message.
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		recorder.btnMail.performClick();
		assertEquals("No recording to mail.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		recorder = recordAndPressMail();
		// A blank recipient is refused with a toast.
		sendTo(" ");
		assertEquals("Please enter email id.", ShadowToast.getTextOfLatestToast());
		File recording = new File(prefs.getString(Utility.MAIL_FILEPATH, ""));
		// Pressing mail again and choosing the negative button of the dialog it shows deletes the
		// recording.
		recorder.btnMail.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(recording.exists());

		recorder = recordAndPressMail();
		// Clearing the host in the activity's own mailSettings, not in the preferences, is enough
		// to bring up the configure message.
		recorder.mailSettings.smtpHostName = "";
		recorder.btnMail.performClick();
		assertEquals("Please configure Outgoing Mail Server(SMTP).", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
