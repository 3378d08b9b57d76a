/*
 * Lets the user pick an outgoing mail provider from a spinner and fills the SMTP host, port,
 * address and password fields from stored preferences or from that provider's preset resource
 * array. It saves the result and returns to RecorderActivity. onCreate loads MailSettings from the
 * Voice2Mail preferences and uses the stored address to choose the spinner entry. The spinner
 * listener then rewrites the fields each time a provider is selected. For Gmail the address comes
 * from the Google account picker through onActivityResult, and no password is demanded. onOkPress
 * validates the fields, reports problems through the info dialog, and saves through Utility before
 * starting the recorder.
 */
package com.talbemex.voice2mail;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;

public class SettingsDialogActivity extends AppCompatActivity {

	Spinner spnrSmtpServerName;

	EditText edtHostName;

	EditText edtPortNum;

	EditText edtEmailId;

	EditText edtPwd;
	
	/**
	 * Id of the help dialog, which onCreate shows only on a first-startup visit when all four
	 * stored mail fields are blank.
	 */
	static final private int DIALOG_HELP = 6;

	CheckBox chxPwd;

	TextView terms;

	TextView privacy;

	private TextView emptyText;

	/**
	 * True while the Gmail path is active. onOkPress uses it to waive the password check, and
	 * SaveSelfEmailInfo stores it under IS_GMAIL_LOGIN.
	 */
	boolean isGmaill = false;

	private SharedPreferences mySharedPreferences;

	private TextView lblSelfPwd;

	private TextView lblSelemail;

	/**
	 * Label of the spinner's current entry, set by the item listener. onOkPress reads it to word
	 * the missing-address message.
	 */
	String selection;

	private TextView rem;

	public static final int DIALOG_INFO = 1;

	/**
	 * Message for the info dialog. It must be set before showDialog(DIALOG_INFO), because
	 * onPrepareDialog copies it into the reused dialog on every show.
	 */
	String infoString = "";

	private Activity activity;

	/**
	 * Working copy of the stored settings, loaded once in onCreate and written back whole by both
	 * save methods.
	 */
	MailSettings mailSettings;

	/**
	 * When true, the end of the spinner listener overwrites host and port with the provider
	 * preset. It starts false so the first selection made while the screen is built can keep
	 * stored values. The listener sets it true after every run.
	 */
	private boolean reapplyPreset = false;

	/**
	 * Preset for the chosen provider, loaded from a string array resource. Element 0 fills the
	 * host field and element 1 fills the port field.
	 */
	String[] settings = new String[] {

	};

	Resources res;

	public static final int PICK_ACCOUNT_REQUEST_CODE = 2;
	
	private AdSinglton adSinglton;
	
	private AdView adView, adview1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.configure_selfemail);

		setTitle("Mail Settings");
		
		activity = this;
		// The banner and the shared ad instance are touched only when ads are enabled; otherwise
		// adView stays null.
		if(Utility.GOOGLE_ADS_SUPPORTED){
		adView = (AdView)findViewById(R.id.adviewConfigSelfmail);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		
		adSinglton = AdSinglton.getInstance(getApplicationContext());
		adSinglton.loadAd(this);
		}

		// Same preference file that Utility reads and writes, so values saved by other screens
		// show up here.
		mySharedPreferences = getSharedPreferences(Utility.VOICE2MAIL_PREF, MODE_PRIVATE);

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings,mySharedPreferences);

		edtHostName = (EditText) findViewById(R.id.txtHostName);

		edtPortNum = (EditText) findViewById(R.id.txtPortNum);

		edtEmailId = (EditText) findViewById(R.id.txtSelfEmail);

		edtPwd = (EditText) findViewById(R.id.txtSelfPwd);

		chxPwd = (CheckBox) findViewById(R.id.chxPwd);

		lblSelfPwd = (TextView) findViewById(R.id.lblSelfPwd);

		lblSelemail = (TextView) findViewById(R.id.lblSelemail);

		rem = (TextView) findViewById(R.id.rem);

		spnrSmtpServerName = (Spinner) findViewById(R.id.spnrSmtpServer);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.server_names,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnrSmtpServerName.setAdapter(adapter);

		emptyText = (TextView) findViewById(R.id.empty_text);

		// The remember-password box defaults to checked when nothing was saved, and its listener
		// stores each change at once.
		boolean check_box = mySharedPreferences.getBoolean(Utility.PASSWORD_CHECK_BOX,true);

		chxPwd.setChecked(check_box);

		// When the typed address and password fields are hidden for Gmail, this label serves as
		// the account chooser.
		lblSelemail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The picker only offers "com.google" accounts. The chosen account arrives in
				// onActivityResult under PICK_ACCOUNT_REQUEST_CODE.
				Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
						false, null, null, null, null);
				startActivityForResult(intent, PICK_ACCOUNT_REQUEST_CODE);
			}
		});

		chxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mySharedPreferences.edit().putBoolean(Utility.PASSWORD_CHECK_BOX,isChecked).commit();


			}
		});

		if(!mailSettings.selfEmailId.equals("")){
			Log.e("", "not first time");
			// Gmail hides the typed address and password fields and shows the picked address on
			// the label instead.
			if((mailSettings.selfEmailId.contains("gmail")) || mySharedPreferences.getBoolean(Utility.IS_GMAIL_LOGIN, false)){
				Log.e("", "gmail/.");
				edtEmailId.setVisibility(View.GONE);
				lblSelfPwd.setVisibility(View.GONE);
				chxPwd.setVisibility(View.GONE);
				edtPwd.setVisibility(View.GONE);
				rem.setVisibility(View.GONE);

				lblSelemail.setText(mailSettings.selfEmailId);
				lblSelemail.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				isGmaill = true;
				//to set the gmail in spnrSmtpServerName  
				Log.e("", "adapter.getPosition  " +adapter.getPosition("Gmail"));
				// Positions are looked up by label, so these strings have to match the entries of
				// the server_names array exactly.
				spnrSmtpServerName.setSelection(adapter.getPosition("Gmail"));
			}else if(mailSettings.selfEmailId.contains("yahoo")){
				Log.e("", "YAHOO/.");
				edtEmailId.setVisibility(View.VISIBLE);
				lblSelfPwd.setVisibility(View.VISIBLE);
				chxPwd.setVisibility(View.VISIBLE);
				edtPwd.setVisibility(View.VISIBLE);
				rem.setVisibility(View.VISIBLE);

				lblSelemail.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				lblSelemail.setText("");
				isGmaill=false;
				Log.e("", "adapter.getPosition  " +adapter.getPosition("Yahoo"));
				spnrSmtpServerName.setSelection(adapter.getPosition("Yahoo"));
			}else {
				Log.e("", "other/.");
				edtEmailId.setVisibility(View.VISIBLE);
				lblSelfPwd.setVisibility(View.VISIBLE);
				chxPwd.setVisibility(View.VISIBLE);
				edtPwd.setVisibility(View.VISIBLE);
				rem.setVisibility(View.VISIBLE);

				lblSelemail.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				lblSelemail.setText("");
				isGmaill=false;
				Log.e("", "adapter.getPosition  " +adapter.getPosition("Others"));
				spnrSmtpServerName.setSelection(adapter.getPosition("Others"));
			}

		}else{

			Log.e("", "first time...");
		}

		// Android also calls this listener for the initial selection after layout, so the branch
		// above decides which provider that first call sees.
		spnrSmtpServerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(final AdapterView<?> parent, final View view,
					final int selectedSmptServer, final long id) {

				selection = parent.getItemAtPosition(selectedSmptServer)
						.toString();

				res = getResources();

				Log.e("", "setOnItemSelectedListener called");

				Log.e("", "selection called  " + selection);

				// If a Gmail address is already known, stored host and port are shown. Otherwise
				// the account picker opens and the preset fills host and port while the user
				// chooses.
				if (selection.equals("Gmail")) {
					Log.e("", "Gmail called");
					emptyText.setVisibility(View.VISIBLE);
					settings = res.getStringArray(R.array.Gmail);
					edtEmailId.setVisibility(View.GONE);
					lblSelfPwd.setVisibility(View.GONE);
					chxPwd.setVisibility(View.GONE);
					edtPwd.setVisibility(View.GONE);
					rem.setVisibility(View.GONE);
					if(mailSettings.selfEmailId != null
							&& (mailSettings.selfEmailId.contains("gmail") || mySharedPreferences.getBoolean(Utility.IS_GMAIL_LOGIN, false))){
						Log.e("", "Gmail id valid..");
						edtEmailId
						.setText(mailSettings.selfEmailId);
						lblSelemail.setText(mailSettings.selfEmailId);
						lblSelemail.setVisibility(View.VISIBLE);
						edtHostName.setText(mailSettings.smtpHostName);

						edtPortNum
						.setText(mailSettings.smtpPortNum);
					}else{
						// no usable Gmail account stored yet, let the user pick one
						Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
								false, null, null, null, null);
						startActivityForResult(intent, PICK_ACCOUNT_REQUEST_CODE);
						Log.e("", "Gmail empty id or not valid..");
						edtHostName.setText(settings[0]
								.toString());

						edtPortNum
						.setText(settings[1]
								.toString());
					}
					isGmaill = true;

				} else if (selection.equals("Yahoo")) {
					Log.e("", "Yahoo called");
					lblSelemail.setText("");
					edtPwd.setText("");
					isGmaill = false;

					settings = res
							.getStringArray(R.array.Yahoo);

					Log.e("", "Yahoo id ..");
					

					emptyText.setVisibility(View.GONE);
					edtEmailId.setVisibility(View.VISIBLE);
					lblSelfPwd.setVisibility(View.VISIBLE);
					chxPwd.setVisibility(View.VISIBLE);
					edtPwd.setVisibility(View.VISIBLE);
					rem.setVisibility(View.VISIBLE);
					lblSelemail.setVisibility(View.GONE);
					if(!mailSettings.selfEmailId.contains("yahoo")){
						edtEmailId.setText("");
						edtPwd.setText("");
						edtHostName.setText(settings[0]
								.toString());

						edtPortNum
						.setText(settings[1]
								.toString());
						reapplyPreset = true;
						Log.e("", "Yahoo id ..");
					}else{
						edtEmailId.setText(mailSettings.selfEmailId);
						edtPwd.setText(mailSettings.selfEmailPwd);
						edtHostName.setText(mailSettings.smtpHostName);

						edtPortNum
						.setText(mailSettings.smtpPortNum);
					}

				} else {
					Log.e("", "OTher id ..");
					isGmaill = false;
					lblSelemail.setText("");
					edtEmailId.setText("");
					emptyText.setVisibility(View.GONE);
					settings = res
							.getStringArray(R.array.Others);
					edtEmailId.setVisibility(View.VISIBLE);
					lblSelfPwd.setVisibility(View.VISIBLE);
					chxPwd.setVisibility(View.VISIBLE);
					edtPwd.setVisibility(View.VISIBLE);
					rem.setVisibility(View.VISIBLE);
					lblSelemail.setVisibility(View.GONE);
					if(!mailSettings.selfEmailId.contains("yahoo") && !mailSettings.selfEmailId.contains("gmail") && !mySharedPreferences.getBoolean(Utility.IS_GMAIL_LOGIN, false) && !isGmaill){
						Log.e("", "else part working");
						edtEmailId.setText(mailSettings.selfEmailId);
						edtPwd.setText(mailSettings.selfEmailPwd);
						edtHostName.setText(mailSettings.smtpHostName);

						edtPortNum
						.setText(mailSettings.smtpPortNum);
					}else{
						Log.e("", "if part working");
						edtEmailId.setText("");
						edtPwd.setText("");
						reapplyPreset = true;
						edtHostName.setText(settings[0]
								.toString());

						edtPortNum
						.setText(settings[1]
								.toString());
					}

				}
				
				// After the provider branch, the preset replaces host and port whenever
				// reapplyPreset is set or this is the first-startup visit, even if a branch has
				// just loaded stored values. For example, a stored Yahoo address keeps its host on
				// the first call, but any later switch back to Yahoo loads the preset.
				if(reapplyPreset || Utility.isSettingShownOnFirstStartup){
					edtHostName.setText(settings[0]
							.toString());

					edtPortNum
					.setText(settings[1]
							.toString());
				}
				// Set after every call, so only the first selection on this screen can keep the
				// stored host and port.
				reapplyPreset = true;

				// The chosen index reaches preferences only when one of the save methods runs.
				mailSettings.selectedSmptServer = selectedSmptServer;
			}

			public void onNothingSelected(final AdapterView parent) {

			}

		}); 
		
		// Help appears only on first startup, and only when host, port, address and password are
		// all blank.
		if(Utility.isSettingShownOnFirstStartup){ 
			
			if(mailSettings.smtpHostName.trim().length() <= 0 && mailSettings.smtpPortNum.trim().length() <= 0 &&
					mailSettings.selfEmailId.trim().length() <= 0 && mailSettings.selfEmailPwd.trim().length() <= 0){
				
				showDialog(DIALOG_HELP);
			
			}
		}  
		terms = (TextView) findViewById(R.id.terms);
		privacy = (TextView) findViewById(R.id.privacy);


		// The terms and privacy links open in HelpVideoContainer with the URL and a false flag.
		// Without a network a toast is shown instead.
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utility.isNetworkAvailable(SettingsDialogActivity.this)){
					String url = getString(R.string.terms_link);
					Intent i = new Intent(SettingsDialogActivity.this, HelpVideoContainer.class);
					i.putExtra("url", url);
					i.putExtra("flag", false);
					startActivity(i);
				}else{
					Toast.makeText(SettingsDialogActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utility.isNetworkAvailable(SettingsDialogActivity.this)){
					String url = getString(R.string.privacy_link);
					Intent i = new Intent(SettingsDialogActivity.this, HelpVideoContainer.class);
					i.putExtra("url", url);
					i.putExtra("flag", false);
					startActivity(i);
				}else{
					Toast.makeText(SettingsDialogActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Dialogs from showDialog are created once and reused, so the message is refreshed from
	 * infoString here on every show.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_INFO) {
			((AlertDialog)dialog).setMessage(infoString);		}
	}		

	
	/**
	 * The info dialog inflates a layout that carries its own banner ad. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case DIALOG_INFO:
			LayoutInflater layoutInflater = LayoutInflater
			.from(SettingsDialogActivity.this);
			
			View absView = layoutInflater.inflate(R.layout.info,
					null); 
			adview1 = (AdView)absView.findViewById(R.id.adviewInfo);
			AdRequest request = new AdRequest.Builder().build();
			Log.d("DIALOG_INFO", "load ad banner");
			adview1.loadAd(request);
			AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
					this);
			alertDialogBuilder1.setTitle("Information");

			alertDialogBuilder1.setIcon(R.drawable.info);

			alertDialogBuilder1.setMessage(infoString);

			
			alertDialogBuilder1.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id1) {

				}
			});

			alertDialogBuilder1.setView(absView);

			return alertDialogBuilder1.create();



		case DIALOG_HELP:		

			LayoutInflater layoutInflater2 = LayoutInflater
			.from(SettingsDialogActivity.this);
			View absView2 = layoutInflater2.inflate(R.layout.help,
					null); 

			AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(
					this);
			alertDialogBuilder2.setIcon(R.drawable.help)
					.setTitle("Help")
					.setView(absView2)  
					.setPositiveButton("Ok",  
							new DialogInterface.OnClickListener() {  
						public void onClick(final DialogInterface dialog,  
								final int whichButton) {  
						}  
					});  

			return alertDialogBuilder2.create();

		}

		return null;  

	}  

	/**
	 * The checks run in the order host, port, address. The first blank one sets the message, shows
	 * the info dialog, and nothing is saved. The password is checked only when the remember box is
	 * ticked and the account is not Gmail.
	 */
	public void onOkPress(final View v) {
		if (edtHostName.getText().toString().trim().length() <= 0) {
			infoString = "Please enter Outgoing Mail Server(SMTP).";
			showDialog(DIALOG_INFO);
		} else if (edtPortNum.getText().toString().trim().length() <= 0) {
			infoString = "Please enter Port#.";
			showDialog(DIALOG_INFO);

		} else if (edtEmailId.getText().toString().trim().length() <= 0) {
			if (selection.equals("Gmail")) {
				infoString = "Please Choose E-mail Id.";
			}else{

				infoString = "Please enter E-mail Id.";
			}
			showDialog(DIALOG_INFO);
		} else {
			//to show this message first time only 
			Utility.isSettingShownOnFirstStartup = false;
			
			// When no recipient is stored, the user's own address becomes the recipient. This
			// write happens before the password check, so it persists even if that check then
			// fails.
			if(mailSettings.recepEmailId.trim().length() == 0){
				SaveRecepEmailInfo(edtEmailId.getText().toString());
			}

			if (chxPwd.isChecked()) {

				// a password is required unless the account comes from Gmail
				if((edtPwd.getText().toString().trim().length() <= 0) && !isGmaill ){
					infoString = "Please enter Password.";
					showDialog(DIALOG_INFO);
				}else{

					SaveSelfEmailInfo(edtHostName.getText().toString(), edtPortNum
							.getText().toString(), edtEmailId.getText().toString(),
							edtPwd.getText().toString());
					// The screen finishes and RecorderActivity is started in its place.
					finish();
					
					startRecordActivity();

				}
			} else {
				Log.e("", "password not saved....");

				// With the box unticked, the password is stored as empty and the unticked state is
				// written again.
				SaveSelfEmailInfo(edtHostName.getText().toString(), edtPortNum
						.getText().toString(), edtEmailId.getText().toString(),
						"");

				SharedPreferences.Editor ed=mySharedPreferences.edit();
				ed.putBoolean(Utility.PASSWORD_CHECK_BOX,false);
				ed.commit();
				finish();
				startRecordActivity();
			}
		}

	}
	
	/**
	 * Marks the launch with the extra is_start_by_setting set to true.
	 */
	public void startRecordActivity(){
		Intent intent = new Intent(SettingsDialogActivity.this,RecorderActivity.class);
		intent.putExtra("is_start_by_setting", true);
		startActivity(intent);
	}
	
	/**
	 * Back and Cancel both return to the recorder without saving anything from the form.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		startRecordActivity();
		finish();
	}

	public void onCancelPress(final View v) {
		startRecordActivity();
		finish();
	}

	/**
	 * Updates the four fields in the working copy and stores the Gmail flag. It then writes the
	 * whole MailSettings through Utility, so the spinner index and the recipient are written too.
	 */
	private void SaveSelfEmailInfo(final String smtpHostName,
			final String smtpPortNum, final String selfEmailId,
			final String selfEmailPwd) {

		Log.e("", "emailId  " + selfEmailId);

		mailSettings.smtpHostName = smtpHostName;
		mailSettings.smtpPortNum = smtpPortNum;
		mailSettings.selfEmailId = selfEmailId;
		mailSettings.selfEmailPwd = selfEmailPwd;

		mySharedPreferences.edit().putBoolean(Utility.IS_GMAIL_LOGIN, isGmaill).commit();

		Utility.setMailSettings(mailSettings, mySharedPreferences);

	}

	/**
	 * Writes the entire settings object, not only the recipient. It runs before SaveSelfEmailInfo,
	 * so that later write includes the recipient as well.
	 */
	private void SaveRecepEmailInfo(final String recepEmailId) {

		mailSettings.recepEmailId = recepEmailId;
		Utility.setMailSettings(mailSettings, mySharedPreferences);

	}
	/**
	 * Handles only the account picker. On success, the chosen account name fills the hidden
	 * address field and the label, and the Gmail preset fills host and port. On cancel or any
	 * other result, the Gmail preset is still loaded.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == PICK_ACCOUNT_REQUEST_CODE && resultCode == RESULT_OK) {
			final String email = data
			.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			res = getResources();

			edtEmailId.setText(email);

			lblSelemail.setVisibility(View.VISIBLE);

			lblSelemail.setText("  " + email);

			lblSelemail.setTextColor(Color.BLACK);

			settings = res.getStringArray(R.array.Gmail);

			edtHostName.setText(settings[0].toString());

			edtPortNum.setText(settings[1].toString());

		} else {
			res = getResources();

			settings = res.getStringArray(R.array.Gmail);

			edtHostName.setText(settings[0].toString());

			edtPortNum.setText(settings[1].toString());

			// A label containing "com" counts as already showing an address, so cancelling keeps
			// an earlier choice. Otherwise the label turns into a red prompt and the address is
			// cleared.
			if(!lblSelemail.getText().toString().contains("com")){
				lblSelemail.setText("  Click here to choose email id.");
				lblSelemail.setVisibility(View.VISIBLE);
				lblSelemail.setTextColor(Color.RED);

				// remove current text if login is cancelled
				edtEmailId.setText("");
			}

		}

	}

}
