package com.ixnodor.transform.runtime.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * The mail server settings of a mail source, read from "mail.*" properties (protocol, host, port,
 * user, password, security) or taken from a container's mail session, and the way to make a
 * JavaMail session from them.
 */
public class MailHelper {
	private String host;
	protected int port = 0;
	private String userName;
	private String password;
	protected boolean debug;
	private String protocol;
	private String security;

	/**
	 * Absent keys leave their settings unset; the port keeps its default unless "mail.port" is
	 * given. "debug" set to true turns on the session's protocol trace.
	 */
	public void init(Properties props) {
		protocol = props.getProperty("mail.protocol");
		host = props.getProperty("mail.host");
		userName = props.getProperty("mail.user");
		password = props.getProperty("mail.password");
		security = props.getProperty("mail.security");
		String portStr = props.getProperty("mail.port");
		if (portStr != null) {
			port = Integer.parseInt(portStr.trim());
		}
		debug = Boolean.valueOf(props.getProperty("debug")).booleanValue();
	}

	/**
	 * Takes the settings from a ready session, such as one a container provides.
	 */
	public void init(Session session) {
		protocol = session.getProperty("mail.transport.protocol");
		if (protocol == null) {
			protocol = "smtp";
		}
		host = session.getProperty("mail." + protocol + ".host");
		if (host == null) {
			host = session.getProperty("mail.host");
		}
		userName = session.getProperty("mail." + protocol + ".user");
		if (userName == null) {
			userName = session.getProperty("mail.user");
		}
		String portStr = session.getProperty("mail." + protocol + ".port");
		if (portStr != null) {
			port = Integer.parseInt(portStr.trim());
		}
		debug = session.getDebug();
	}

	public String getSecurity() {
		return security;
	}

	/**
	 * "smtp" when none is set.
	 */
	public String getProtocol() {
		return protocol == null ? "smtp" : protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * A session for the protocol at host and port. "smtps" is smtp over SSL; security "tls" starts
	 * TLS and "ssl" uses an SSL socket. A password turns authentication on.
	 */
	public static Session createMailSession(String protocol, String host, int port, String userName,
			final String password, String security) {
		protocol = protocol.toLowerCase();
		Properties props = new Properties();
		if (protocol.equals("smtps")) {
			protocol = "smtp";
			props.put("mail.smtp.ssl.enable", "true");
		}
		if ("tls".equals(security)) {
			props.put("mail." + protocol + ".starttls.enable", "true");
		} else if ("ssl".equals(security)) {
			props.put("mail." + protocol + ".ssl.enable", "true");
		}
		props.put("mail.transport.protocol", protocol);
		props.put("mail." + protocol + ".host", host);
		props.put("mail." + protocol + ".port", String.valueOf(port));
		if (password == null) {
			props.put("mail." + protocol + ".auth", "false");
			return Session.getInstance(props);
		}
		props.put("mail." + protocol + ".auth", "true");
		final String user = userName;
		return Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
	}
}
