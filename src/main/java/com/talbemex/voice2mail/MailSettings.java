package com.talbemex.voice2mail;

/**
 * Plain holder filled from preferences; the port is kept as a String.
 */
public class MailSettings {

    /**
     * Recepients' email Id
     */
    public String recepEmailId;
    /**
     * User's email Id
     */

    public String selfEmailId;
    /**
     * User's email password
     */

    public String selfEmailPwd;
    /**
     * hostname
     */
    public String smtpHostName;
    /**
     * port number
     */
    public String smtpPortNum;
    public String mailFileName;
    public String mailFilePath;
    public int selectedSmptServer;

}
