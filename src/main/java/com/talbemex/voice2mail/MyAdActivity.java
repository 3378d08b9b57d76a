package com.talbemex.voice2mail;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.File;

/**
 * Shown while the recordings are mailed: runs GetUsernameTask, which gets the Gmail token and
 * sends (or, for other accounts, sends with the stored password), then reports the outcome and
 * returns to RecorderActivity.
 */
public class MyAdActivity extends AppCompatActivity {

	/**
	 * OAuth 2.0 scope of Gmail's SMTP server.
	 */
	private static final String SCOPE = "oauth2:https://mail.google.com/";

	/**
	 * Full paths of the stored recordings, filled by getFilesList.
	 */
	String[] mFilesListPath;

	MailSettings mailSettings;

	/**
	 * Gets GetUsernameTask's Utility codes on the main thread, tells the outcome and returns to the
	 * recorder.
	 */
	Handler mProgressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String text;
			switch (msg.what) {
			case Utility.MAIL_SENT_SUCCESSFUL:
				text = "Mail sent successfully.";
				break;
			case Utility.AUTHENTICATION_FAILED:
				text = "Authentication failed!";
				break;
			case Utility.NETWORK_ERROR:
				text = "Could not send mail, network error!";
				break;
			default:
				text = "Could not send mail!";
			}
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			startActivity(new Intent(MyAdActivity.this, RecorderActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sending);
		setTitle("Voice Recorder");
		if (Utility.GOOGLE_ADS_SUPPORTED) {
			AdSinglton.getInstance(getApplicationContext()).displayInterstitial(this);
		}

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings,
				getSharedPreferences(Utility.VOICE2MAIL_PREF, MODE_PRIVATE));
		if (Utility.SEND_BY_EMAIL.equals(getIntent().getStringExtra(Utility.SEND_BY))) {
			sendByEmail();
		}
	}

	private void sendByEmail() {
		final GetUsernameTask task = new GetUsernameTask(this, mailSettings.selfEmailId, SCOPE,
				mailSettings.mailFilePath, "Voice recording attached.", getApplicationContext(),
				mProgressHandler);
		if (task.mySharedPreferences.getBoolean(Utility.IS_GMAIL_LOGIN, false)) {
			task.execute();
		} else {
			// Yahoo and others: no token to fetch; the send signs in with the stored password.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				public void run() {
					task.sendEmailThroughGmail(task.body);
				}
			});
		}
	}

	/**
	 * Fills mFilesListPath with the recordings that the database holds (column 0 the folder,
	 * column 1 the name).
	 */
	void getFilesList() {
		DBAdapter dbAdapter = new DBAdapter(getBaseContext());
		dbAdapter.open();
		Cursor cursor = dbAdapter.getFiles(Utility.FILE_TYPE_RECORDING);
		mFilesListPath = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			mFilesListPath[i] = cursor.getString(0) + File.separator + cursor.getString(1);
		}
		cursor.close();
		dbAdapter.close();
	}

	/**
	 * Called from GetUsernameTask's thread: lets the user resolve the sign-in problem.
	 */
	void handleException(final UserRecoverableAuthException e) {
		runOnUiThread(new Runnable() {
			public void run() {
				startActivityForResult(e.getIntent(),
						GetUsernameTask.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GetUsernameTask.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			if (resultCode == RESULT_OK) {
				sendByEmail();
			} else {
				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
			}
		}
	}
}
