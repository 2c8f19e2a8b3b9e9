/*
 * Holds mail server settings read from a Properties object and builds javax.mail sessions from
 * them. init fills the host, port, credentials, protocol, security mode and debug flag, and
 * subclasses read them through the getters. createMailSession turns such values into session
 * properties, with an authenticator when a password is given. storeMessage serializes a message to
 * bytes and writes it through HandlerUtils into a backup folder, under a name derived from the
 * message.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.util.UUID;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

public class MailHelper {
	
	protected static Log log = LogFactory.getLog(MailHelper.class);

	private String host;		
	/**
	 * Stays at its current value unless mail.port is present, so a default set by a subclass
	 * constructor survives an unset key.
	 */
	protected int port = 0;		

	private String userName;
	private String password;	
	protected boolean debug ;

	private String protocol;
	
	private String security;

	public void init(java.util.Properties props) {
		protocol = props.getProperty("mail.protocol");
		host = props.getProperty("mail.host");
		String portStr = props.getProperty("mail.port");
		
		userName = props.getProperty("mail.user");
		password = props.getProperty("mail.password");
		security = props.getProperty("mail.security");
		if (portStr != null) {
			// A non-numeric mail.port makes Integer.parseInt throw NumberFormatException out of
			// init.
			port = Integer.parseInt(portStr);
		}
		// Boolean.valueOf gives true only for "true" in any letter case; a missing key gives
		// false.
		debug = Boolean.valueOf(props.getProperty("debug"));
	}
	
	public String getSecurity() {
		return security;
	}

	public String getProtocol() {
		return protocol;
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
	
	public String getDisplayString() {
		// A null user or host prints as "null", so no user with host h gives "null@h".
		return "" + getUserName() + "@" + getHost();
	}
	
	/**
	 * The protocol must not be null, because it is lower-cased first. Only the type values "tls"
	 * and "ssl" are acted on, and both set the keys of the protocol, such as "mail.smtp.*".
	 */
	public static Session createMailSession(String protocol, String host, int port, String userName, String password,String type) {
		
		// Secure variants of protocol names are mapped to the plain protocol name.
		protocol = protocol.toLowerCase();
		// For example "IMAPS" becomes "imap" with secure set, so every key below is written as
		// mail.imap.*; any other name, such as "smtp", passes through unchanged and is not secure.
		boolean secure = false;
		if (protocol.equals("smtps")) {
			protocol = "smtp";
			secure = true;
		} else if (protocol.equals("pop3s")) {
			protocol = "pop3";
			secure = true;
		} else if (protocol.equals("imaps")) {
			protocol = "imap";
			secure = true;
		}
		Session session = null;
		Properties props = new Properties();
		synchronized (props) {
			//Start TLS connections
			if("tls".equals(type)){
				props.put("mail." + protocol + ".starttls.enable","true");
			}
			if("ssl".equals(type)){
				props.put("mail." + protocol + ".socketFactory.port",Integer.toString(port));
				props.put("mail." + protocol + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
			props.put("mail.transport.protocol", protocol);
			props.put("mail." + protocol + ".host",
					host);
			props.put("mail." + protocol + ".port", String
					.valueOf(port));
			if (secure){
				props.put("mail." + protocol + ".ssl.enable", "true");
				// This writes a JVM-wide system property rather than a session property, so every
				// later session in the process can see it.
				System.setProperty(
						"mail." + protocol + ".socketFactory.port", String
								.valueOf(port));
			}

			props.setProperty("mail." + protocol + ".rsetbeforequit", "true");

			// A null password gives an unauthenticated session; any non-null password, even an
			// empty one, turns auth on and attaches the user name and password.
			if (password != null) {
				props.put("mail." + protocol + ".auth", "true");
				Authenticator auth = null;
				if (auth == null)
					auth = new MailHelper.DefaultAuthenticator(userName,
							password);
				session = Session.getInstance(props, auth);
			} else {
				props.put("mail." + protocol + ".auth", "false");
				// A new session is created so that these properties always apply.
				session = Session.getInstance(props, null);
			}
		}
		return session;
	}
	
	private static class DefaultAuthenticator extends Authenticator {

		private String username = null;
		private String password = null;

		public DefaultAuthenticator(String user, String pwd) {
			username = user;
			password = pwd;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}

	}
	
	/**
	 * Writes the specified message as an EML (".msg") file to the backup folder
	 * 
	 * @param msg
	 */
	public static void storeMessage(Message msg,String backupFolder) throws IOException,MessagingException {
		if (backupFolder != null) {
			byte[] bytes = toBytes(msg);
			String filename = msg.getFileName();
			if (filename == null) {
				// Without a file name, the first From address plus a random UUID in brackets is
				// used, so two messages from the same sender get different names.
				filename = msg.getFrom()[0].toString() + "[" + UUID.randomUUID() + "]" ;
			}
			// For example the file name "a/b:c" becomes "a_b_c.msg".
			filename = toFileName(filename) + ".msg";
			HandlerUtils.backupMessage(bytes, filename, backupFolder);
		}
	}
	
	/**
	 * Replaces each slash, backslash, colon and NUL character with an underscore and keeps every
	 * other character, so the length does not change.
	 */
	private static String toFileName(String name) {
		StringBuilder buf = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			buf.append(c == '/' || c == '\\' || c == ':' || c == '\0' ? '_' : c);
		}
		return buf.toString();
	}
	
	private static byte[] toBytes(Message msg) throws IOException,MessagingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// writeTo emits the whole message, headers and body, in its wire format, and that is what
		// the backup file holds.
		msg.writeTo(baos);
		baos.close();
		byte[] bytes = baos.toByteArray();
		return bytes;
	}
}
