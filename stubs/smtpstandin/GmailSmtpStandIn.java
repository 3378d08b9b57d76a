/*
 * Stand-in for Gmail's SMTP server and, in its password mode, for Yahoo's and other providers'
 * servers, which can't be had here: a small SMTP server on subethasmtp that listens on loopback,
 * requires STARTTLS (with the build's key, target/smtp-standin.p12) and keeps each message it
 * receives as a .eml file in a folder. By default it requires AUTH XOAUTH2 (base64 of
 * "user=<email>\1auth=Bearer <token>\1\1", both non-empty); started with an address and a
 * password it offers AUTH PLAIN and LOGIN and accepts only that pair. Anything else gets 535.
 * Start: mvn -q exec:java -Dexec.mainClass=smtpstandin.GmailSmtpStandIn -Dexec.args="PORT FOLDER [ADDRESS PASSWORD]"
 */
package smtpstandin;

import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.auth.UsernamePasswordValidator;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GmailSmtpStandIn {

	static final String KEYSTORE = "target/smtp-standin.p12";
	static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

	private final SMTPServer server;

	/**
	 * Starts the server on 127.0.0.1; port 0 takes a free one (see getPort).
	 */
	public GmailSmtpStandIn(int port, File folder) throws Exception {
		this(port, folder, new XOAuth2());
	}

	/**
	 * Password mode: AUTH PLAIN and LOGIN, passed only by this address and password.
	 */
	public GmailSmtpStandIn(int port, File folder, final String address, final String password) throws Exception {
		this(port, folder, new EasyAuthenticationHandlerFactory(new UsernamePasswordValidator() {
			public void login(String user, String pass, MessageContext context) throws LoginFailedException {
				if (!address.equals(user) || !password.equals(pass)) {
					throw new LoginFailedException();
				}
			}
		}));
	}

	private GmailSmtpStandIn(int port, final File folder, AuthenticationHandlerFactory auth) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		folder.mkdirs();
		server = SMTPServer.port(port)
				.bindAddress(InetAddress.getLoopbackAddress())
				.enableTLS()
				.requireTLS()
				.startTlsSocketFactory(tls)
				.requireAuth()
				.authenticationHandlerFactory(auth)
				.simpleMessageListener(new SimpleMessageListener() {
					public boolean accept(String from, String recipient) {
						return true;
					}

					public void deliver(String from, String recipient, InputStream data) throws IOException {
						File eml = File.createTempFile("message-", ".eml", folder);
						Files.copy(data, eml.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				})
				.build();
		server.start();
	}

	public int getPort() {
		return server.getPortAllocated();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Google's SASL XOAUTH2, sent whole with the AUTH command.
	 */
	static final class XOAuth2 implements AuthenticationHandlerFactory {

		public List<String> getAuthenticationMechanisms() {
			return Collections.singletonList("XOAUTH2");
		}

		public AuthenticationHandler create() {
			return new AuthenticationHandler() {
				private String user;

				public Optional<String> auth(String clientInput, MessageContext context) throws RejectException {
					String[] words = clientInput.trim().split(" ");
					String[] fields;
					try {
						fields = new String(Base64.getDecoder().decode(words[words.length - 1]),
								StandardCharsets.UTF_8).split("\u0001", -1);
					} catch (IllegalArgumentException e) {
						fields = new String[0];
					}
					if (words.length != 3 || fields.length != 4 || !fields[0].startsWith("user=")
							|| fields[0].length() == 5 || !fields[1].startsWith("auth=Bearer ")
							|| fields[1].length() == 12 || !fields[2].isEmpty() || !fields[3].isEmpty()) {
						throw new RejectException(535, "5.7.8 Username and Password not accepted.");
					}
					user = fields[0].substring(5);
					return Optional.empty();
				}

				public Object getIdentity() {
					return user;
				}
			};
		}
	}

	public static void main(String[] args) throws Exception {
		GmailSmtpStandIn standIn = args.length > 2
				? new GmailSmtpStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3])
				: new GmailSmtpStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("SMTP stand-in on 127.0.0.1:" + standIn.getPort() + ", mail kept in " + args[1]);
	}
}
