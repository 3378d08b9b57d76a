/*
 * Runs the recording screen: one button starts or cancels a recording into a Recorder folder on
 * external storage, and another stops it and leads through mail dialogs to a separate sending
 * activity. The current file's path is kept in MailSettings and saved to shared preferences, and
 * each recording is also stored as a database row of type "recording". isDataAvailable reads those
 * rows to decide whether a new recording can start at once or must be confirmed first. Most user
 * choices go through numbered dialogs built in onCreateDialog. Lifecycle methods reload settings,
 * copy the file path into a temporary key, and delete the file on exit when asked to.
 */
package com.talbemex.voice2mail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talbemex.audiorecorder.WhizAudioRecorder;
import com.talbemex.timer.WhizTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecorderActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the matching dialog once, and the
	 * framework caches it until removeDialog is called.
	 */
	private final int DIALOG_INFO = 1;
	private final int DIALOG_CLEAR = 2;
	private final int DIALOG_RESTART_RECORDING = 3;
	private final int DIALOG_RECEIVER_MAIL = 5;
	private static final int DIALOG_HELP = 6;
	private static final int DIALOG_EXIT = 7;
	private static final int DIALOG_EXIT_APP = 8;
	private static final int DIALOG_INFO_PASSWORD = 9;
	private static final int DIALOG_INFO_FOR_NETWORK = 10;

	/**
	 * True only between a successful start and a stop or cancel; it decides the button icons,
	 * which exit dialog is shown and whether onDestroy stops the recorder.
	 */
	boolean isRecordingOn = false;
	/**
	 * Set by the Quit and Save & Quit buttons of DIALOG_EXIT and read in onDestroy to decide
	 * whether the file under temp_file_path is deleted.
	 */
	boolean shouldDeleteRecording = false;

	ImageView imageMice;
	ImageButton btnRecord;
	ImageButton btnMail;

	WhizAudioRecorder whizAudioRecorder;
	WhizTimer timer;

	/**
	 * Message for DIALOG_INFO and DIALOG_INFO_FOR_NETWORK; it must be assigned before showDialog,
	 * because onPrepareDialog copies it into the cached info dialog.
	 */
	private String infoString = "";
	/**
	 * Bare file name of the latest recording, used both to build the output path and as the
	 * database key.
	 */
	private String mRecordingFileName;
	/**
	 * Recording folder on external storage; every new recording file and database path is taken
	 * from it.
	 */
	private File dir;

	private DBAdapter dbAdapter;
	MailSettings mailSettings;
	private Activity activity;
	private AdView adView, adView1, adView2, adView3, adView4;
	private InterstitialAd interstitial;
	/**
	 * Never assigned, so the permission request uses the int default of 0 as its request code.
	 */
	int MY_PERMISSIONS_REQUEST;

	private SharedPreferences mySharedPreferences;
	private AdSinglton adSinglton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.recorder);
		setTitle("Voice Recorder");
		// A banner ad is loaded into the main layout, and the shared interstitial is preloaded so
		// onBackPressed and the settings menu can show it later.
		if (Utility.GOOGLE_ADS_SUPPORTED) {
			adView = (AdView) this.findViewById(R.id.adviewRecorder);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			/* Load Intestial Ad */
			adSinglton = AdSinglton.getInstance(getApplicationContext());
			adSinglton.loadAd(this);
		}

		// Reset on every creation and set to true below only when this screen redirects to
		// settings on first use.
		Utility.isSettingShownOnFirstStartup = false;

		mySharedPreferences = getSharedPreferences(Utility.VOICE2MAIL_PREF,
				MODE_PRIVATE);

		mailSettings = new MailSettings();
		// Fills mailSettings from preferences so that the file and server fields below reflect the
		// saved state.
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		// Check for existence of file.
		if (!doesFileExist(mailSettings.mailFilePath)) {
			mailSettings.mailFilePath = "";
			mailSettings.mailFileName = "";
			Utility.setMailSettings(mailSettings, mySharedPreferences);
		}
		dbAdapter = new DBAdapter(getBaseContext());

		// The request is asynchronous and is not awaited, so the folder creation below can run
		// before storage access is granted.
		checkAndRequestPermissions();

		whizAudioRecorder = new WhizAudioRecorder();

		// create Recording dir on SD Card
		dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Recorder");

		if (!dir.exists()) {
			if (dir.mkdir())
				Log.i("Voice2Mail", "dir created.");
		}

		Log.e("", "is_start_by_setting  "
				+ getIntent().getBooleanExtra("is_start_by_setting", false));
		// The user is sent to settings only when host, port, address and password are all blank
		// and this launch did not itself come from settings, which prevents a loop between the two
		// screens.
		if (mailSettings.smtpHostName.trim().length() <= 0
				&& mailSettings.smtpPortNum.trim().length() <= 0
				&& mailSettings.selfEmailId.trim().length() <= 0
				&& mailSettings.selfEmailPwd.trim().length() <= 0
				&& !getIntent().getBooleanExtra("is_start_by_setting", false)) {
			Intent intntSettings = new Intent(this, SettingsDialogActivity.class);
			startActivity(intntSettings);
			Utility.isSettingShownOnFirstStartup = true;
			finish();
		}

		/* Setup Record Button */
		btnRecord = (ImageButton) findViewById(R.id.btnRecording);
		btnMail = (ImageButton) findViewById(R.id.btnMail);
		imageMice = (ImageView) findViewById(R.id.imgMice);
		// Sets the initial button and microphone icons from isRecordingOn, which is false on a
		// fresh start.
		refreshRecorderState();

		/* Setup Timer */
		timer = new WhizTimer(this, this.findViewById(R.id.lblTimer));

		/* Record Button Click Handler */
		btnRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("Voice2Mail", "Recording pressed!");
				// Recording needs mounted external storage; without it an info dialog is shown and
				// nothing changes.
				if (!isExternalStorageWritable()) {
					infoString = "SD Card not mounted!";
					showDialog(DIALOG_INFO);
					return;
				}
				if (isRecordingOn == false) {

					// Settings are reloaded here because another screen may have changed them
					// since onCreate or onResume.
					Utility.getMailSettings(mailSettings, mySharedPreferences);

					// A new recording starts at once only when no stored recording still exists on
					// disk; otherwise the user must confirm through DIALOG_RESTART_RECORDING.
					if (!isDataAvailable()) {
						String outputFile = "";

						// onCreate may have run before the storage permission was granted.
						if (!dir.exists())
							dir.mkdir();

						// GetFileName get the file
						mRecordingFileName = GetFileName();

						// Set the path for the recorded file.
						outputFile = String.format(dir.getAbsolutePath()
								+ File.separator + mRecordingFileName);
						Log.i("Voice2Mail", "Recording file : " + outputFile);

						/* Start Recording */
						mailSettings.mailFileName = outputFile;
						// On failure the method returns before any database row is written and
						// before the timer starts, so isRecordingOn stays false.
						if (whizAudioRecorder.startRecording(outputFile) == false) {
							infoString = "Unable to start Recording!";
							showDialog(DIALOG_INFO);
							return;
						}

						// If the database insert fails, the recorder that has just started is
						// stopped, so no recording keeps running without a row that
						// isDataAvailable could find.
						try {
							dbAdapter.open();

							// Insert the file name, its path and type for new
							// recording.
							dbAdapter.insertFile(mRecordingFileName,
									dir.getAbsolutePath(), "recording");
							dbAdapter.close();
						} catch (SQLiteException e) {
							e.printStackTrace();
							infoString = "Unable to start Recording!";
							whizAudioRecorder.stopRecording();
							showDialog(DIALOG_INFO);
							return;
						}

						/* Start Timer */
						timer.startTimer();
						/* Update Recorder State */
						isRecordingOn = true;
						// The path is stored and persisted only after the recorder and the
						// database insert have both succeeded; onPause later copies it into
						// temp_file_path.
						mailSettings.mailFilePath = outputFile;

						Utility.setMailSettings(mailSettings,
								mySharedPreferences);
					} else {
						// Provide option for new recording due to available
						// data.
						showDialog(DIALOG_RESTART_RECORDING);
					}
				} else {
					/* Cancel Recording */
					showDialog(DIALOG_CLEAR);
				}

				// Runs on every branch; in the dialog branches the state has not changed yet, so
				// those dialogs call refreshRecorderState again themselves.
				refreshRecorderState();
			}
		});

		/* Mail Button Click Handler */
		btnMail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.i("Voice2Mail", "Mail pressed!");
				// If no recording is available. Ask the user to record.
				if (!isDataAvailable()) {
					infoString = "No recording to mail.";
					showDialog(DIALOG_INFO);
				} else {
					/* Stop Recording */
					if (isRecordingOn) {
						whizAudioRecorder.stopRecording();
						isRecordingOn = false;
						timer.pauseTimer();
						Log.i("Voice2Mail", "isRecordingOn" + isRecordingOn);
					}

					// Check if self email settings are set. If not ask the
					// user to set it.
					if (mailSettings.smtpHostName.trim().length() == 0) {
						infoString = "Please configure Outgoing Mail Server(SMTP).";
						showDialog(DIALOG_INFO);
						return;
					}

					if (mailSettings.smtpPortNum.trim().length() == 0) {
						infoString = "Please configure port number.";
						showDialog(DIALOG_INFO);
						return;
					}

					if (mailSettings.selfEmailId.trim().length() == 0) {
						infoString = "Please configure self email Id.";
						showDialog(DIALOG_INFO);
						return;
					}

					// A blank password is accepted when the is_gmail_login preference is set;
					// otherwise the password dialog asks for one and may then open the recipient
					// dialog itself.
					if (mailSettings.selfEmailPwd.trim().length() == 0 &&
							!mySharedPreferences.getBoolean(
							"is_gmail_login", false)) {
						showDialog(DIALOG_INFO_PASSWORD);
						return;
					}

					Log.e("","smtpHostName  "+mailSettings.smtpHostName + "  smtpPortNum  "+mailSettings.smtpPortNum + "  selfEmailId  "+mailSettings.selfEmailId + "mySharedPreferences.getBoolean(Utility.IS_GMAIL_LOGIN, false)"+mySharedPreferences.getBoolean("is_gmail_login", false)+"" +
							""+!(mySharedPreferences.getString("self_email_pwd", "").equalsIgnoreCase("")
                            && !mySharedPreferences.getBoolean("is_gmail_login", false)));
					// Repeats the four checks above in one condition; because every failing case
					// has already returned, this branch is reached only when all of them pass.
					if (mailSettings.smtpHostName.trim().length() > 0
							&& mailSettings.smtpPortNum.trim().length() > 0
							&& mailSettings.selfEmailId.trim().length() > 0
							&& (mailSettings.selfEmailPwd.trim().length() > 0 || mySharedPreferences.getBoolean("is_gmail_login", false))) {

						Log.e("", "DIALOG_RECEIVER_MAIL called");
						/* Show Receiver Mail Dialog */
						showDialog(DIALOG_RECEIVER_MAIL);
					} else {
						Log.e("", "DIALOG_RECEIVER_MAIL not called.");
					}
				}
			}
		});
		Log.e("",
				"self_email_id  "
						+ mySharedPreferences.getString("self_email_id", ""));
	}

	@Override
	public void onBackPressed() {
		// When an interstitial is ready it is shown first, and the exit choice is offered from its
		// close callback; otherwise the choice is offered at once.
		if (adSinglton != null && adSinglton.interstitial.isLoaded()) {
			adSinglton.interstitial.show();
			adSinglton.interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (isRecordingOn) {
						showDialog(DIALOG_EXIT);
					} else {
						showDialog(DIALOG_EXIT_APP);
					}
				}
			});
		} else {
			if (isRecordingOn) {
				showDialog(DIALOG_EXIT);
			} else {
				showDialog(DIALOG_EXIT_APP);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		Log.d("TAG", "onPause: isFinishing():  " + isFinishing());
		// The path is copied only when it is not empty, so temp_file_path keeps the last recorded
		// path even after deleteFile has cleared the main path.
		if (!mySharedPreferences.getString(Utility.MAIL_FILEPATH, "").equals(
				"")) {
			mySharedPreferences
					.edit()
					.putString("temp_file_path",
							mySharedPreferences.getString(Utility.MAIL_FILEPATH,
									"")).commit();
		}
		Log.e("",
				"file path"
						+ mySharedPreferences.getString(Utility.MAIL_FILEPATH,
								"not exist"));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a recording that is still running so the recorder is not left active once the
		// activity is gone.
		if (isRecordingOn) {
			/* Stop Recording */
			whizAudioRecorder.stopRecording();
			isRecordingOn = false;
			timer.stopTimer();
		}
		// The delete runs inside the log call, so the file named by temp_file_path, together with
		// its database row, is removed while the log text is built.
		if (shouldDeleteRecording) {

			Log.e("",
					"temp_file_path path"
							+ mySharedPreferences.getString("temp_file_path",
									""));
			Log.e("",
					"file name"
							+ mySharedPreferences.getString(
									Utility.MAIL_FILE_NAME, "not exist"));
			Log.e("",
					"isDeleteFile"
							+ deleteFile(mySharedPreferences.getString(
									"temp_file_path", "")));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded because settings screens opened from here may have changed them;
		// the timer is reset only when no recording is running.
		Utility.getMailSettings(mailSettings, mySharedPreferences);
		if (isRecordingOn == false) {
			timer.reset();
		}
		Log.e("",
				"self_email_id  "
						+ mySharedPreferences.getString("self_email_id", ""));
		// Update recorder status.
		refreshRecorderState();
		// Turned back on whenever this screen resumes; SendEmail turns it off just before handing
		// over to the sending activity.
		Utility.SHOW_ADS = true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Only the info dialog has changing text; since created dialogs are reused, its message is
		// refreshed from infoString before each showing.
		switch (id) {
		case DIALOG_INFO:
			AlertDialog alertInfo = (AlertDialog) dialog;
			alertInfo.setMessage(infoString);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		switch (id) {
		// Each creation inflates a layout with its own banner ad and loads a new ad request.
		case DIALOG_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			View alertDialogLayout = inflater.inflate(R.layout.info, null);
			adView4 = (AdView) alertDialogLayout.findViewById(R.id.adviewInfo);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView4.loadAd(adRequest);
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Information");
			builder.setIcon(R.drawable.info);
			builder.setMessage(infoString);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setView(alertDialogLayout);
			// Dismissal calls onDismiss, which removes this dialog, so the next showDialog builds
			// it again with the current message.
			builder.setOnDismissListener(this);
			return builder.create();

		// Asks for the account password, filling in the saved address and password.
		case DIALOG_INFO_PASSWORD:
			Log.d("TAG", "DIALOG_INFO_PASSWORD");
			View confirmPasswordDialogLayout = LayoutInflater.from(this)
					.inflate(R.layout.confirm_password_dialog_ad, null);
			final TextView emailView = (TextView) confirmPasswordDialogLayout
					.findViewById(R.id.tvTxtEmaiId);
			final EditText edTxtPwd = (EditText) confirmPasswordDialogLayout
					.findViewById(R.id.edTxtPwd);

			final CheckBox chbox = (CheckBox) confirmPasswordDialogLayout
					.findViewById(R.id.chbox);

			Log.e("",
					"self_email_id  "
							+ mySharedPreferences.getString("self_email_id", ""));
			emailView.setTextSize(20);
			emailView.setText("Email Id: "
					+ mySharedPreferences.getString("self_email_id", ""));
			edTxtPwd.setText(mySharedPreferences.getString("self_email_pwd", ""));

			// pwd_check_box defaults to true; the empty change listener means that a toggle takes
			// effect only when Ok saves it.
			boolean isEnable = mySharedPreferences.getBoolean("pwd_check_box",
					true);
			chbox.setChecked(isEnable);
			if (isEnable) {
				edTxtPwd.setEnabled(true);
			}

			chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

				}

			});
			AlertDialog.Builder confirmPasswordDialogBuilder = new AlertDialog.Builder(
					this);
			confirmPasswordDialogBuilder.setTitle("Info");
			confirmPasswordDialogBuilder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						// The checkbox state and the trimmed password are saved even when blank;
						// the recipient dialog opens only when the password is not empty.
						public void onClick(DialogInterface dialog, int which) {

							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putBoolean("pwd_check_box", chbox.isChecked());
							editor.putString("self_email_pwd", edTxtPwd.getText()
									.toString().trim());
							editor.commit();
							if (edTxtPwd.getText().toString().trim().length() > 0) {
								showDialog(DIALOG_RECEIVER_MAIL);
							}
						}
					});
			confirmPasswordDialogBuilder
					.setView(confirmPasswordDialogLayout);
			confirmPasswordDialogBuilder.setOnDismissListener(this);
			return confirmPasswordDialogBuilder.create();

		// Ok finishes this screen and starts a new instance of it; this dialog has no dismiss
		// listener, so it stays cached with the text it was built with.
		case DIALOG_INFO_FOR_NETWORK:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Information");
			builder.setIcon(R.drawable.info);
			builder.setMessage(infoString);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					Intent i = new Intent(RecorderActivity.this, RecorderActivity.class);
					startActivity(i);
				}
			});
			return builder.create();

		// Confirms cancelling a recording that is running; this dialog has no dismiss listener
		// either, so it is built only once.
		case DIALOG_CLEAR:
			LayoutInflater inflater1 = LayoutInflater.from(this);
			View alertDialogLayout1 = inflater1.inflate(
					R.layout.cancel_recording, null);
			adView2 = (AdView) alertDialogLayout1.findViewById(R.id.adviewCanel);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView2.loadAd(adRequest1);
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Cancel Recording?");
			builder.setIcon(R.drawable.cancel_recording);
			builder.setMessage("Do you want to cancel recording?");

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				// Stops the recorder and timer first, then deletes the file at mailFilePath;
				// deleteFile also removes its database row and clears both saved file fields.
				public void onClick(DialogInterface dialog, int which) {
					// Cancel Recording
					whizAudioRecorder.stopRecording();
					isRecordingOn = false;
					timer.stopTimer();
					refreshRecorderState();
					// Delete recording
					deleteFile(mailSettings.mailFilePath);
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setView(alertDialogLayout1);
			return builder.create();
		// Shown on back while recording: Save & Quit keeps the file, while Quit sets
		// shouldDeleteRecording so onDestroy deletes the file saved under temp_file_path.
		case DIALOG_EXIT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Quit");
			builder.setIcon(R.drawable.info);
			builder.setPositiveButton("Save & Quit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					shouldDeleteRecording = false;
					activity.finish();
				}
			});
			builder.setNeutralButton("Quit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					shouldDeleteRecording = true;
					activity.finish();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();
		// Shown on back when nothing is being recorded; Yes only finishes this activity.
		case DIALOG_EXIT_APP:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit");
			builder.setIcon(R.drawable.info);
			builder.setMessage(" Do you want to exit from the app? ");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					activity.finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();
		case DIALOG_RESTART_RECORDING:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			View alertDialogLayout2 = inflater2.inflate(
					R.layout.new_recording, null);
			adView3 = (AdView) alertDialogLayout2.findViewById(R.id.adviewNew);
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adView3
					.loadAd(adRequest2);
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Start new recording?");
			builder.setIcon(R.drawable.start_recording);
			builder.setMessage("You already have a recording to send. Do you want to start new one?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// A new recorder replaces the old one; the earlier file and its database row
					// are not removed on this path.
					whizAudioRecorder = new WhizAudioRecorder();

					String outputFile = "";

					// GetFileName get the file
					mRecordingFileName = GetFileName();

					// Set the path for the recorded file.
					outputFile = String.format(dir.getAbsolutePath()
							+ File.separator + mRecordingFileName);

					/* Start Recording */
					mailSettings.mailFileName = outputFile;
					if (whizAudioRecorder.startRecording(outputFile) == false) {
						infoString = "Unable to start Recording!";
						showDialog(DIALOG_INFO);
						return;
					}
					try {
						dbAdapter.open();

						// Insert the file name, its path and type for new
						// recording.
						dbAdapter.insertFile(mRecordingFileName,
								dir.getAbsolutePath(), "recording");
						dbAdapter.close();
					} catch (SQLiteException e) {
						e.printStackTrace();
						infoString = "Unable to start Recording!";
						whizAudioRecorder.stopRecording();
						showDialog(DIALOG_INFO);
						return;
					}
					/* Start Timer */
					timer.startTimer();
					/* Update Recorder State */
					isRecordingOn = true;
					// As in the record button path, the new path is saved only after both the
					// start and the database insert succeed.
					mailSettings.mailFilePath = outputFile;
					Utility.setMailSettings(mailSettings, mySharedPreferences);
					refreshRecorderState();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					refreshRecorderState();
				}
			});
			builder.setView(alertDialogLayout2);
			return builder.create();

		// Asks for the recipient address, filled in from the saved settings.
		case DIALOG_RECEIVER_MAIL:
			LayoutInflater Recieverinflater = LayoutInflater.from(this);
			View alertDialogLayoutoutforReciever = Recieverinflater.inflate(
					R.layout.configure_recepientsemail, null);
			final EditText edtRecepEmail = (EditText) alertDialogLayoutoutforReciever
					.findViewById(R.id.txtRecepEmail);
			edtRecepEmail.setText(mailSettings.recepEmailId);
			// The password is read back from preferences because the password dialog writes only
			// there and not into mailSettings.
			mailSettings.selfEmailPwd = mySharedPreferences.getString(
					"self_email_pwd", "");
			adView1 = (AdView) alertDialogLayoutoutforReciever
					.findViewById(R.id.adviewRecepientMail);
			AdRequest adRequest3 = new AdRequest.Builder().build();
			adView1.loadAd(adRequest3);
			return new AlertDialog.Builder(this).setTitle("To mail")
					.setView(alertDialogLayoutoutforReciever)
					.setIcon(R.drawable.mail)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						// The typed address is saved even when blank; the mail is sent only when
						// the address is not blank after trimming.
						public void onClick(DialogInterface dialog, int which) {
							SaveRecepEmailInfo(edtRecepEmail.getText()
									.toString());
							if (edtRecepEmail.getText().toString().trim()
									.length() > 0) {
								SendEmail();
							} else {
								Toast.makeText(getApplicationContext(),
										"Please enter email id.",
										Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						// Cancelling here discards the recording: the timer is reset and the file,
						// its row and the saved file fields are all cleared.
						public void onClick(DialogInterface dialog, int which) {
							timer.reset();
							deleteFile(mailSettings.mailFilePath);
							refreshRecorderState();
						}
					}).create();
		case DIALOG_HELP:
			LayoutInflater inflaterOfhelp = LayoutInflater.from(this);
			View alertDialogLayoutofhelp = inflaterOfhelp.inflate(
					R.layout.help, null);
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.help);
			builder.setTitle("Help");
			builder.setView(alertDialogLayoutofhelp);

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			return builder.create();
		}
		return null;
	}

	/**
	 * Registered only on the info and password dialogs; removing both ids makes each rebuild from
	 * current values the next time it is shown.
	 */
	public void onDismiss(DialogInterface dialog) {
		removeDialog(DIALOG_INFO);
		removeDialog(DIALOG_INFO_PASSWORD);
	}

	/**
	 * Swaps the record button icon and microphone image between the cancel or on pair and the
	 * start or off pair, using isRecordingOn.
	 */
	public void refreshRecorderState() {
		if (isRecordingOn) {
			btnRecord.setImageResource(R.drawable.cancel_recording);
			imageMice.setImageResource(R.drawable.mice_on);
		} else {
			btnRecord.setImageResource(R.drawable.start_recording);
			imageMice.setImageResource(R.drawable.mice_off);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens settings, shows an interstitial when the shared ad object exists, then finishes
		// this screen.
		case R.id.menu_settings:
			Intent intntSettings = new Intent(this, SettingsDialogActivity.class);
			startActivity(intntSettings);
			// Add interstitial ads
			if (adSinglton != null)
				adSinglton.displayInterstitial(this);
			finish();
			break;
		case R.id.menu_help:
			showDialog(DIALOG_HELP);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Overwrites all four outgoing server fields in memory and saves the whole settings object to
	 * preferences.
	 */
	private void SaveSelfEmailInfo(String host, String port, String emailId,
			String emailPwd) {
		mailSettings.smtpHostName = host;
		mailSettings.smtpPortNum = port;
		mailSettings.selfEmailId = emailId;
		mailSettings.selfEmailPwd = emailPwd;
		Utility.setMailSettings(mailSettings, mySharedPreferences);
	}

	/**
	 * Saves only the recipient address, with the other fields written back as they are in memory.
	 */
	private void SaveRecepEmailInfo(String emailId) {
		mailSettings.recepEmailId = emailId;
		Utility.setMailSettings(mailSettings, mySharedPreferences);
	}

	public void SendEmail() {
		Utility.SHOW_ADS = false;
		// With no network, the info dialog is shown instead; its Ok button restarts this activity.
		if (!Utility.isNetworkAvailable(getBaseContext())) {
			infoString = "No network available.";
			// When the remember box is unchecked, the password is cleared in memory and in
			// preferences, so it has to be typed again.
			if(!mySharedPreferences.getBoolean("pwd_check_box",true)){
				mailSettings.selfEmailPwd="";
				mySharedPreferences.edit().putString("self_email_pwd", "").commit();
			}
			showDialog(DIALOG_INFO_FOR_NETWORK);
			return;
		}
		// Sending is handed to another activity marked with SEND_BY set to "Email", and this
		// screen finishes.
		Intent intntDialog = new Intent(this, MyAdActivity.class);
		intntDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intntDialog.putExtra(Utility.SEND_BY, "Email");
		startActivity(intntDialog);
		finish();
	}

	@Override
	public boolean deleteFile(String fileName) {
		File file = new File(fileName);
		boolean isDeleted = file.delete();
		if (isDeleted) {

			Log.i("Voice2Mail", file.getName() + " deleted from memory.");
		}

		mailSettings.mailFilePath = "";
		mailSettings.mailFileName = "";
		Utility.setMailSettings(mailSettings, mySharedPreferences);
		try {

			dbAdapter.open();
			// Try deleting from db.
			dbAdapter.deleteFile(file.getName());

			dbAdapter.close();
			Log.i("Voice2Mail", file.getName() + " deleted from DB.");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		// Reports only whether the file was removed from disk; database errors are printed and do
		// not change the result.
		return isDeleted;
	}

	private boolean doesFileExist(String filePath) {
		File file = new File(filePath);

		if (file.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Builds "Recording$", then the date and time, then ".3gp"; hh is a 12-hour clock, so 14:05:09
	 * is written as 020509.
	 */
	public String GetFileName() {
		Log.d("Voice Record", "GetFileName in RecorderActivity...");

		@SuppressWarnings("deprecation")
		String fileName = "Recording$"
				+ DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance()) + ".3gp";

		return fileName;
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts as writable; every other state, read-only mounts included,
		// returns false.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true when at least one "recording" row still has its file on disk, and deletes rows
	 * whose files are gone; for example, with two rows where one file is missing, that row is
	 * deleted and the result is true.
	 */
	private boolean isDataAvailable() {
		boolean isDataAvailable = false;
		try {

			dbAdapter.open();
			Cursor cursor = dbAdapter.getFiles("recording");
			int count = cursor.getCount();
			if (count > 0) {
				isDataAvailable = false;
				for (int i = 0; i < count; i++) {
					cursor.moveToNext();
					// Column 0 is read as the folder path and column 1 as the file name.
					String filePath = cursor.getString(0);
					String fileName = cursor.getString(1);
					File file = new File(filePath, fileName);
					if (file.exists()) {

						isDataAvailable = true;
					} else {
						Log.i("Voice2Mail", fileName
								+ " does not exist! deleting it from DB.");
						dbAdapter.deleteFile(fileName);
					}
				}
			}
			cursor.close();
			dbAdapter.close();
		} catch (SQLiteException e) {
			// On a database error the value reached so far is returned, so any file already found
			// still counts as data.
			e.printStackTrace();
		}
		return isDataAvailable;
	}

	/**
	 * Checking permission for storage, audio recording and location
	 */
	private boolean checkAndRequestPermissions() {
		// Each permission not yet granted is collected and all of them are requested in one call;
		// false means a request was made, though onCreate ignores the result.
		int permissionStorage = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionRecord = ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO);
		int locationPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		List<String> listPermissionsNeeded = new ArrayList<>();

		if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
		}
		if (locationPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
					MY_PERMISSIONS_REQUEST);
			return false;
		}
		return true;
	}
}
