/*
 * Holds app-wide constants, preference keys and flags, and maps MailSettings to and from the
 * Voice2Mail shared preferences. setMailSettings and getMailSettings use the same keys, so a write
 * followed by a read returns the same values. Reads default to empty strings and server index 0.
 * isNetworkAvailable reports whether the active network is available and treats any failure as
 * offline.
 */
package com.talbemex.voice2mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utility {

	public static final String TAG = "Voice2Mail";
		
	public static String MAIL_FILEPATH ="mail_filepath";
	
	static final String SEND_BY_EMAIL = "Email";
	static final String SEND_BY_FTP = "FTP";
	public static String SEND_BY = "send_by";
	public static String VOICE2MAIL_PREF = "Voice2Mail_pref";

	public static String MAIL_FILE_NAME = "mail_file_name";
	
	public static boolean SHOW_ADS = true;
	/**
	 * Static flag shared across screens. The settings screen reads it to show help and force
	 * presets, and clears it after a successful Ok. It lives only in memory, so it starts false
	 * again in a new process.
	 */
	public static boolean isSettingShownOnFirstStartup;
	public static boolean GOOGLE_ADS_SUPPORTED = true;
	
	static final int MAIL_SENT_SUCCESSFUL = 10;
	static final int MAIL_SENT_FAILED = 20;
	static final int DELETE_SUCCESSFUL = 30;	
	static final int DELETE_FAILED = 40;
	static final int AUTHENTICATION_FAILED = 50;
	static final int NETWORK_ERROR = 60;
	public static final int SEND_RECORDING = 70;

	public static final String IS_GMAIL_LOGIN = "is_gmail_login";
	
	static final String SELF_EMAIL_UNAME_FIELD = "self_email_id";
	static final String SELF_EMAIL_PWD_FIELD = "self_email_pwd";
	static final String RECEPIENTS_EMAIL_FIELD = "recepients_email_id";

	public static final String FILE_TYPE_RECORDING = "recording";
	
	static final String PASSWORD_CHECK_BOX = "pwd_check_box";

	static final String SMTP_SERVER = "smtp_server";
	static final String EMAIL_HOSTNAME_FIELD = "email_host_name";

	static final String EMAIL_HOSTPORT_FIELD = "email_host_port";

	/**
	 * Writes every field in one commit, including the recipient, file path and file name. Callers
	 * should load the object first so that fields they did not set keep their stored values.
	 */
	public static void setMailSettings(final MailSettings aSetting,
			final SharedPreferences mySharedPreferences) {

		SharedPreferences.Editor editor = mySharedPreferences.edit();

		
		editor.putInt(SMTP_SERVER, aSetting.selectedSmptServer);

		editor.putString(EMAIL_HOSTNAME_FIELD, aSetting.smtpHostName);

		editor.putString(EMAIL_HOSTPORT_FIELD, aSetting.smtpPortNum);

		Log.e("", " aSetting.selfEmailId  " + aSetting.selfEmailId);

		editor.putString(SELF_EMAIL_UNAME_FIELD, aSetting.selfEmailId);
		editor.putString(SELF_EMAIL_PWD_FIELD, aSetting.selfEmailPwd);
		editor.putString(RECEPIENTS_EMAIL_FIELD, aSetting.recepEmailId);

		editor.putString(Utility.MAIL_FILEPATH, aSetting.mailFilePath);
		editor.putString(Utility.MAIL_FILE_NAME, aSetting.mailFileName);

		editor.commit();

	}

	/**
	 * Missing keys read as empty strings and index 0, so callers can call string methods on the
	 * fields without null checks.
	 */
	public static void getMailSettings(final MailSettings aSetting,
			final SharedPreferences mySharedPreferences) {

		aSetting.selectedSmptServer = mySharedPreferences.getInt(
				SMTP_SERVER, 0);

		aSetting.smtpHostName = mySharedPreferences.getString(
				EMAIL_HOSTNAME_FIELD, "");

		aSetting.smtpPortNum = mySharedPreferences.getString(
				EMAIL_HOSTPORT_FIELD, "");

		aSetting.selfEmailId = mySharedPreferences.getString(
				SELF_EMAIL_UNAME_FIELD, "");
		aSetting.selfEmailPwd = mySharedPreferences.getString(
				SELF_EMAIL_PWD_FIELD, "");
		aSetting.recepEmailId = mySharedPreferences.getString(
				RECEPIENTS_EMAIL_FIELD, "");

		aSetting.mailFilePath = mySharedPreferences.getString(Utility.MAIL_FILEPATH,
				"");
		aSetting.mailFileName = mySharedPreferences.getString(Utility.MAIL_FILE_NAME,
		"");

	}
	/**
	 * Returns false when getting the connectivity service or the active network throws.
	 */
	public static boolean isNetworkAvailable(final Context context) {
        boolean isconnected = false;
        try {
        	  ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		  // A null active network makes isAvailable throw; that is caught here and gives false.
		  try {
		   isconnected = activeNetwork.isAvailable();
		  } catch (final Exception e) {
		   isconnected = false;
		  }

		  return isconnected; 
        } catch (Exception ex) {
        }

        return false;
    }  

	
}
