package com.daltafen.library.mail;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * One mail sent over SMTP. The server and account are the GLOBAL settings mailauth-host,
 * mailauth-port (default 25), mailauth-username and mailauth-password (no login when the password
 * is empty). Address lists may be separated by "," or ";". A body holding HTML tags goes as HTML,
 * other text as plain text, both UTF-8.
 */
public class SendMail {

	private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

	private final String senderName;
	private final String from;
	private final String to;
	private final String cc;
	private final String subject;
	private final String body;

	/**
	 * @param senderName name shown with the sender address ("" for none)
	 * @param from sender address; "" takes mailauth-username
	 * @param to recipients
	 * @param cc copy recipients ("" or null for none)
	 */
	public SendMail(String senderName, String from, String to, String cc, String subject, String body) {
		this.senderName = text(senderName);
		this.from = text(from);
		this.to = text(to);
		this.cc = text(cc);
		this.subject = subject == null ? "" : subject;
		this.body = body == null ? "" : body;
	}

	/** Sends the mail; throws IllegalStateException when it cannot be sent. */
	public void send() {
		InitialEnvironment env = new InitialEnvironment(InitialEnvironment.GLOBAL);
		String host = env.getValue("mailauth-host");
		String port = env.getValue("mailauth-port");
		final String username = env.getValue("mailauth-username");
		final String password = env.getValue("mailauth-password");
		try {
			if (host.length() == 0) {
				throw new MessagingException("no mail server: settings key mailauth-host is empty");
			}
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port.length() == 0 ? "25" : port);
			Authenticator auth = null;
			if (username.length() > 0 && password.length() > 0) {
				props.put("mail.smtp.auth", "true");
				auth = new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username, password);
					}
				};
			}
			MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
			String sender = from.length() > 0 ? from : username;
			msg.setFrom(senderName.length() > 0 ? new InternetAddress(sender, senderName, "UTF-8")
					: new InternetAddress(sender));
			msg.setRecipients(Message.RecipientType.TO, addresses(to));
			msg.setRecipients(Message.RecipientType.CC, addresses(cc));
			msg.setSubject(subject, "UTF-8");
			msg.setText(body, "UTF-8", HTML_TAG.matcher(body).find() ? "html" : "plain");
			msg.setSentDate(new Date());
			Transport.send(msg);
		} catch (MessagingException | UnsupportedEncodingException e) {
			MyLog.error(this, "mail to [" + to + "] not sent: " + e.getMessage());
			throw new IllegalStateException("mail to [" + to + "] not sent: " + e.getMessage(), e);
		}
	}

	private static InternetAddress[] addresses(String list) throws MessagingException {
		return InternetAddress.parse(list.replace(';', ','));
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}
}
