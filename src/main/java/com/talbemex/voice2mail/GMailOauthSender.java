package com.talbemex.voice2mail;

import android.text.TextUtils;
import android.util.Log;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class GMailOauthSender {

	private String _user;
	private String _subject;
	private String _body;
	private String _sport;

	private String[] _to;
	private String _from;

	private String _host;

	private int _port;

	private boolean _auth;

	private boolean _debuggable;

	private Session session;
	private Multipart _multipart = new MimeMultipart();

	public SMTPTransport connectToSmtp(String host, int port, String userEmail, String oauthToken,
			boolean debug) throws Exception {

		Properties props = new Properties();
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.starttls.required", "true");
		props.put("mail.smtp.sasl.enable", "false");

		session = Session.getInstance(props);
		session.setDebug(debug);

		SMTPTransport transport = new SMTPTransport(session, null);

		Log.e("", "transport.isConnected() " + transport.isConnected());
		// If the password is non-null, SMTP tries to do AUTH LOGIN.
		transport.connect(host, port, userEmail, null);

		byte[] response = BASE64EncoderStream.encode(String.format("user=%s\u0001auth=Bearer %s\u0001\u0001", userEmail,
				oauthToken).getBytes());
		Log.e("", " your res is " + BASE64DecoderStream.decode("".getBytes()).toString());
		Log.e("", "transport.isConnected() " + transport.isConnected());
		Log.e("", "RESPONSE  " + new String(response));
		transport.issueCommand("AUTH XOAUTH2 " + new String(response), 235);
		Log.e("", "transport.isConnected() " + transport.isConnected());
		return transport;
	}

	public void addAttachment(String filepath, String fileName) throws Exception {

		Log.e("", "ADD Attchment Called" + fileName + "file path" + filepath);
		BodyPart messageBodyPart = new MimeBodyPart();
		DataSource source = new FileDataSource(filepath);
		messageBodyPart.setDataHandler(new DataHandler(source));
		messageBodyPart.setFileName(fileName);
		_multipart.addBodyPart(messageBodyPart);
	}

	public synchronized boolean sendMail(String oauthToken) {
		String subject = _subject;
		String body = _body;
		String user = _user;
		String recipients = TextUtils.join(",", _to);
		Log.e("", "subject  " + _subject + "   body " + _body + "    USER " + user + "recipients"
				+ recipients + " port no " + _port);
		try {

			SMTPTransport smtpTransport = connectToSmtp(_host, _port, user, oauthToken, true);
			Log.e("", "fine 1");

			MimeMessage message = createMessage(subject, body, user, recipients);
			smtpTransport.sendMessage(message, message.getAllRecipients());
			Log.e("", "fine 4");
			return true;
		} catch (Exception e) {
			Log.d("test", e.getMessage());
			return false;
		}
	}

	/**
	 * Sends as sendMail does, but signs in with the password (javax.mail's AUTH PLAIN or LOGIN
	 * after STARTTLS) and throws its failures, so a refused sign-in is told from a network error.
	 */
	public synchronized boolean sendMailWithPassword(String password) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.starttls.required", "true");
		session = Session.getInstance(props);
		SMTPTransport smtpTransport = new SMTPTransport(session, null);
		smtpTransport.connect(_host, _port, _user, password);
		MimeMessage message = createMessage(_subject, _body, _user, TextUtils.join(",", _to));
		smtpTransport.sendMessage(message, message.getAllRecipients());
		smtpTransport.close();
		return true;
	}

	private MimeMessage createMessage(String subject, String body, String user, String recipients)
			throws Exception {
		MimeMessage message = new MimeMessage(session);
		Log.e("", "fine 2");
		DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(),
				"text/plain"));
		message.setSender(new InternetAddress(user));
		message.setSubject(subject);
		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setDataHandler(handler);
		_multipart.addBodyPart(messageBodyPart);

		message.setContent(_multipart);
		Log.e("", "fine 3");

		if (recipients.indexOf(',') > 0)
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		else
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
		return message;
	}

	public String getBody() {
		return _body;
	}

	public void setBody(String _body) {
		this._body = _body;
	}

	public void setTo(String[] toArr) {
		_to = toArr;
	}

	public void setFrom(String string) {
		this._from = string;
	}

	public void setSubject(String string) {
		this._subject = string;
	}

	public void setHost(String host) {
		this._host = host;
	}

	public void setUser(String user) {
		this._user = user;
	}

	public void setPort(String port) {
		try {
			this._port = Integer.parseInt(port);
		} catch (Exception e) {
			Log.e("", "_port incorrect.....");
		}
		this._sport = port;
	}

}
