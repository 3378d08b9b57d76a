/*
 * Fetches a Google OAuth token for the given account on a background thread, then mails the
 * activity's listed recording files as attachments and removes them from storage and the database
 * once the send succeeds. doInBackground calls fetchToken, and only a non-null token leads on to
 * sendEmailThroughGmail. That method reads the SMTP settings loaded from shared preferences in the
 * constructor. Every outcome, including token failures, is reported to the activity's
 * mProgressHandler as an empty message whose code comes from Utility.
 */
package com.talbemex.voice2mail;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.File;
import java.io.IOException;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/*
 * AsyncTask that gets a Google OAuth 2.0 token and then sends
 * the recordings by mail through Gmail.
 */
public class GetUsernameTask extends AsyncTask<Void, Void, Void> {

    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
    private static final int GET_TOKEN = 1002;
    String mEmail; // passed to getToken()
    String mScope; // passed to getToken()
    MailSettings mailSettings;
    Handler mHandler;
    /**
     * Set by doInBackground before sendEmailThroughGmail runs; while it is null the send falls
     * back to the stored password.
     */
    String gMailToken;
    MyAdActivity mActivity;
    String TAG = "GetUsernameTask";
    SharedPreferences mySharedPreferences;
    private boolean mailSendStatus;
    DBAdapter dbAdapter;
    private boolean networkError;
    private int numOfPhotosToUpload = 0;
    private String aFilepath;
    String body;
    String newToken;
    String[] arrFilePath = null;
    Context myAppContex;
    GMailOauthSender gMailOauthSender;


    /**
     * Mail settings are read from the VOICE2MAIL_PREF preferences here, once, so changes made
     * after construction are not seen by this task.
     */
    GetUsernameTask(MyAdActivity activity, String name, String scope,
                    String filepath, String bodyText, Context myContext, Handler handler) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = name;
        mHandler = handler;
        aFilepath = filepath;
        myAppContex = myContext;
        mailSettings = new MailSettings();
        body = bodyText;
        Log.e(TAG, "EMAIL" + mEmail);
        mySharedPreferences = mActivity.getSharedPreferences(Utility.VOICE2MAIL_PREF, Context.MODE_PRIVATE);

        Utility.getMailSettings(mailSettings, mySharedPreferences);
        dbAdapter = new DBAdapter(mActivity.getBaseContext());
        gMailOauthSender = new GMailOauthSender();


    }

    /**
     * Uses a sender built locally here rather than the one made in the constructor. It attaches
     * each listed path that still exists and sends one mail. Only after a successful send does it
     * delete those files and their database rows, and it posts the result code to
     * mProgressHandler.
     */
    void sendEmailThroughGmail(String body) {

        mailSendStatus = false;
        networkError = false;

        GMailOauthSender gMailOauthSender = new GMailOauthSender();

        gMailOauthSender.setHost(mailSettings.smtpHostName);
        gMailOauthSender.setPort(mailSettings.smtpPortNum);
        // Appending ';' before splitting turns a single address or a ';'-separated list into an
        // array: "a@x;b@y" becomes "a@x;b@y;", which splits to ["a@x","b@y"], because split drops
        // the trailing empty piece.
        String recipents = mailSettings.recepEmailId + ";";
        String recipientList[] = recipents.split(";");

        mActivity.getFilesList();

        gMailOauthSender.setTo(recipientList);
        gMailOauthSender.setFrom(mailSettings.selfEmailId);
        gMailOauthSender.setUser(mailSettings.selfEmailId);
        gMailOauthSender.setSubject("Voice Recorder");

        String msgText = body + "\n";

        try {
            // Stays false unless at least one listed path exists; with none, nothing is sent,
            // mailSendStatus stays false and MAIL_SENT_FAILED is posted.
            boolean attachementsCreated = false;
            if (mActivity.mFilesListPath != null && mActivity.mFilesListPath.length > 0) {
                Log.i(TAG, "Sending recording files..");

                try {
                    dbAdapter.open();
                    for (String filepath : mActivity.mFilesListPath) {

                        File fileToSend = new File(filepath);

                        // A missing file is only logged and skipped, so the mail still goes out
                        // with the files that remain.
                        if (fileToSend.exists()) {
                            attachementsCreated = true;
                            gMailOauthSender.addAttachment(filepath, fileToSend.getName());
                        } else {
                            Log.w(TAG, filepath + " does not exist on the mobile storage.");
                        }
                    }
                    dbAdapter.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }


                if (attachementsCreated) {
                    gMailOauthSender.setBody(msgText);
                    // Without a Gmail token (Yahoo and others) the stored password signs in.
                    mailSendStatus = gMailToken != null ? gMailOauthSender.sendMail(gMailToken)
                            : gMailOauthSender.sendMailWithPassword(mailSettings.selfEmailPwd);
                    Log.d(TAG, "recording sent : " + mailSendStatus);

                    // Cleanup runs only after a successful send, so recordings are kept on storage
                    // and in the database when sending fails.
                    if (mailSendStatus) {
                        try {
                            dbAdapter.open();
                            for (String filepath : mActivity.mFilesListPath) {

                                File fileToSend = new File(filepath);

                                if (fileToSend.exists()) {
                                    boolean deleteSuccess = fileToSend.delete();
                                    Log.i(TAG, filepath + (deleteSuccess ? " deleted from mobile storage." : " could not be deleted."));
                                }
                                // The row is removed by file name even when the file was already
                                // gone or its delete returned false.
                                dbAdapter.deleteFile(fileToSend.getName());

                                Log.i(TAG, fileToSend.getName() + " deleted from DB.");

                            }
                            dbAdapter.close();
                        } catch (SQLiteException e) {
                            Log.d(TAG, "Opening the SQLite DB failed!");
                            e.printStackTrace();
                        }

                    }
                }

            } else {
                mailSendStatus = false;
                Log.w(TAG, "mFilesListpath is null");
            }

            // One handler code per outcome: MAIL_SENT_SUCCESSFUL after a sent mail,
            // MAIL_SENT_FAILED otherwise. The catches below send AUTHENTICATION_FAILED,
            // MAIL_SENT_FAILED or NETWORK_ERROR.
            if (mailSendStatus) {
                mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
            } else {
                mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
            }

            // With the password box unchecked, the stored password is cleared after the attempt.
            // This is skipped when an exception jumps to the catches below.
            if (!mySharedPreferences.getBoolean("pwd_check_box", true)) {
                mySharedPreferences.edit().putString("self_email_pwd", "").commit();
            }

        } catch (AuthenticationFailedException e) {
            Log.i(TAG, "Could not send email,Authentication failed!");
            mActivity.mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
            e.printStackTrace();
        } catch (SendFailedException e) {
            Log.i(TAG, "Could not send email");
            e.printStackTrace();
            mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
        } catch (MessagingException e) {
            // Its subclasses AuthenticationFailedException and SendFailedException are caught
            // above, and Java requires that order. So only the remaining messaging errors reach
            // here, and they are reported as network errors.
            networkError = true;
            Log.i(TAG, "Could not send email, network error!");
            mActivity.mProgressHandler.sendEmptyMessage(Utility.NETWORK_ERROR);
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "Could not send email");
            e.printStackTrace();
            mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
        }
    }

    /**
     * Executes the asynchronous job. This runs when you call execute()
     * on the AsyncTask instance.
     */

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A null token means fetchToken has already handed the problem to the activity or
            // posted a failure, so nothing more is posted here.
            String token = fetchToken();
            if (token != null) {
                Log.e(TAG, "token received");
                Message message = new Message();
                message.what = GET_TOKEN;
                message.obj = token;
                // Must be assigned before sendEmailThroughGmail so the send takes the OAuth token
                // path instead of the password.
                gMailToken = token;
                Log.e(TAG, "TOKEN FOUND");
                sendEmailThroughGmail(body);
            }
        } catch (IOException e) {
            // Network or transport failures thrown by getToken end here and are reported as a
            // failed mail.
            mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
            Log.e(TAG, "IOException " + e.getMessage());
        }

        return null;
    }


    /**
     * Gets an authentication token from Google and handles any
     * GoogleAuthException that may occur.
     */
    protected String fetchToken() throws IOException {
        try {
            Log.e(TAG, "fetch token called");

            // GoogleAuthUtil.getToken blocks on the network, which is why this runs from
            // doInBackground and not on the UI thread.
            Account account = new Account(mEmail, "com.google");
            return GoogleAuthUtil.getToken(mActivity, account, mScope);
        } catch (UserRecoverableAuthException ex) {
            // Let the activity ask the user to resolve the problem

            Log.e(TAG, "UserRecoverableAuthException " + ex);
            mActivity.handleException(ex);

        } catch (GoogleAuthException fatalException) {
            // Some other type of unrecoverable exception has occurred.
            Log.e(TAG, "GoogleAuthException " + fatalException.getMessage());

            mActivity.mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
        }
        // Reached only after one of the auth exceptions above was handled; the null return tells
        // doInBackground to skip sending.
        return null;
    }
}
