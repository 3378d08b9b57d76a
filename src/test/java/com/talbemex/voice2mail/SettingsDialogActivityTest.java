/*
 * Drives SettingsDialogActivity under Robolectric; setUp builds a fresh screen, which selects
 * Gmail and launches the account picker for a result. choose switches the spinner, ok presses OK
 * and returns the info dialog text or null, and assertRecorderStarted checks that the screen
 * finished into RecorderActivity. Results are read from the preferences the screen writes.
 */
package com.talbemex.voice2mail;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mail Settings screen: Gmail through the account picker, Yahoo and Others by hand, and the
 * Terms and Privacy links.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogActivityTest {

	private SharedPreferences prefs;
	private SettingsDialogActivity settings;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utility.VOICE2MAIL_PREF, 0);
		settings = Robolectric.buildActivity(SettingsDialogActivity.class).setup().get();
	}

	/** Chooses a provider in the spinner; Gmail, the first, is chosen when the screen opens. */
	private void choose(String provider) {
		// Any name but Yahoo selects index 2, Others.
		settings.spnrSmtpServerName.setSelection(provider.equals("Yahoo") ? 1 : 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses OK and answers the text of the info dialog it showed, or null. The dialog is removed,
	 * as Robolectric prepares a reused dialog only once.
	 */
	private String ok() {
		settings.onOkPress(null);
		Dialog info = shadowOf(settings).getDialogById(SettingsDialogActivity.DIALOG_INFO);
		// Removed after each read so the next OK builds the dialog again with its own message.
		settings.removeDialog(SettingsDialogActivity.DIALOG_INFO);
		return info == null ? null : ((TextView) info.findViewById(android.R.id.message)).getText().toString();
	}

	private void assertRecorderStarted() {
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(RecorderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void gmailPresetsAndPicksTheAccount() {
		assertEquals("smtp.gmail.com", settings.edtHostName.getText().toString());
		assertEquals("587", settings.edtPortNum.getText().toString());
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(SettingsDialogActivity.PICK_ACCOUNT_REQUEST_CODE, picker.requestCode);
		// A picked account comes back as KEY_ACCOUNT_NAME and appears in the label after two
		// spaces.
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
		TextView label = settings.findViewById(R.id.lblSelemail);
		assertEquals("  me@gmail.com", label.getText().toString());

		// null means no info dialog. Gmail needs no password, and the chosen address is saved as
		// both sender and recipient.
		assertEquals(null, ok());
		assertEquals("smtp.gmail.com", prefs.getString(Utility.EMAIL_HOSTNAME_FIELD, ""));
		assertEquals("587", prefs.getString(Utility.EMAIL_HOSTPORT_FIELD, ""));
		assertEquals("me@gmail.com", prefs.getString(Utility.SELF_EMAIL_UNAME_FIELD, ""));
		assertEquals("me@gmail.com", prefs.getString(Utility.RECEPIENTS_EMAIL_FIELD, ""));
		assertTrue(prefs.getBoolean(Utility.IS_GMAIL_LOGIN, false));
		assertRecorderStarted();
	}

	@Test
	public void cancelledPickerPromptsInRed() {
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		// A cancelled picker leaves the address empty and turns the label into a visible red
		// prompt.
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

		TextView label = settings.findViewById(R.id.lblSelemail);
		assertEquals("  Click here to choose email id.", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("", settings.edtEmailId.getText().toString());
	}

	@Test
	public void yahooChecksEachFieldInOrder() {
		choose("Yahoo");
		assertEquals("smtp.mail.yahoo.com", settings.edtHostName.getText().toString());
		assertEquals(View.VISIBLE, settings.edtPwd.getVisibility());
		// Fields are checked in the order host, port, address, password. Each OK reports only the
		// first empty one, and the screen stays open until all four are filled.
		settings.edtHostName.setText("");
		settings.edtPortNum.setText("");
		assertEquals("Please enter Outgoing Mail Server(SMTP).", ok());
		settings.edtHostName.setText("smtp.mail.yahoo.com");
		assertEquals("Please enter Port#.", ok());
		settings.edtPortNum.setText("587");
		assertEquals("Please enter E-mail Id.", ok());
		settings.edtEmailId.setText("me@yahoo.com");
		assertEquals("Please enter Password.", ok());
		assertFalse(settings.isFinishing());

		settings.edtPwd.setText("secret");
		ok();
		assertEquals("secret", prefs.getString(Utility.SELF_EMAIL_PWD_FIELD, ""));
		// The default here is true, so the assertion proves false was written.
		assertFalse(prefs.getBoolean(Utility.IS_GMAIL_LOGIN, true));
		assertRecorderStarted();
	}

	@Test
	public void othersWithoutRememberSavesNoPassword() {
		choose("Others");
		assertEquals("", settings.edtHostName.getText().toString());
		assertEquals("", settings.edtPortNum.getText().toString());
		settings.edtHostName.setText("mail.example.com");
		settings.edtPortNum.setText("25");
		settings.edtEmailId.setText("me@example.com");
		settings.edtPwd.setText("secret");
		// With remember unchecked, the password is stored as empty text.
		settings.chxPwd.setChecked(false);
		ok();

		assertEquals("mail.example.com", prefs.getString(Utility.EMAIL_HOSTNAME_FIELD, ""));
		// The default is x, so an empty result proves an empty string was written rather than
		// nothing.
		assertEquals("", prefs.getString(Utility.SELF_EMAIL_PWD_FIELD, "x"));
		assertFalse(prefs.getBoolean(Utility.PASSWORD_CHECK_BOX, true));
		assertRecorderStarted();

		// A new screen loads the saved host and port into the fields, and OK keeps them.
		settings = Robolectric.buildActivity(SettingsDialogActivity.class).setup().get();
		assertEquals("mail.example.com", settings.edtHostName.getText().toString());
		assertEquals("25", settings.edtPortNum.getText().toString());
		ok();
		assertEquals("mail.example.com", prefs.getString(Utility.EMAIL_HOSTNAME_FIELD, ""));
	}

	@Test
	public void cancelAndBackSaveNothing() {
		// Cancel and Back both return to the recorder without writing settings, so the host stays
		// empty or unset.
		settings.onCancelPress(null);
		assertRecorderStarted();
		settings = Robolectric.buildActivity(SettingsDialogActivity.class).setup().get();
		settings.onBackPressed();
		assertRecorderStarted();
		assertEquals("", prefs.getString(Utility.EMAIL_HOSTNAME_FIELD, ""));
	}

	@Test
	public void termsAndPrivacyOpenInTheWebView() {
		// Terms opens HelpVideoContainer, whose web view loads the terms link from the string
		// resources.
		settings.findViewById(R.id.terms).performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(HelpVideoContainer.class.getName(), page.getComponent().getClassName());
		HelpVideoContainer container = Robolectric.buildActivity(HelpVideoContainer.class, page).setup().get();
		assertEquals(settings.getString(R.string.terms_link),
				shadowOf((WebView) container.findViewById(R.id.webViewURL)).getLastLoadedUrl());

		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Without an active network, Privacy shows a toast instead.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		settings.findViewById(R.id.privacy).performClick();
		assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
	}
}
