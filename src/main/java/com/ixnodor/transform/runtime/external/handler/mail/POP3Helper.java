/*
 * Adds the reading side of a mail connection to MailHelper: it picks the store protocol and its
 * default port, connects to a mailbox folder and closes it again. connect builds the session and
 * store from the inherited settings and leaves the open folder in the package-visible field, which
 * MailInputHandler polls and listens on. doDisconnect expunges the folder and closes it.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class POP3Helper extends MailHelper {

	public static final int DEFAULT_IMAP_PORT = 143;
	public static final int DEFAULT_POP3_PORT = 110;
	Folder folder;
	private Session session = null;
	String folderName;

	public static final String MAILBOX = "INBOX";

	// this is really IMAP or POP
	private String protocol ="pop3";
	protected static Log log = LogFactory.getLog(POP3Helper.class);
	
	private String mailboxFolder;

	private static final String POP3 = "pop3";
	private static final String IMAP = "imap";
	
	public POP3Helper() {
		super();
		this.port = DEFAULT_POP3_PORT;
	}
	
	public void init(Properties props) {
		super.init(props);

		// This sets this class's own protocol field, not MailHelper's private one; getProtocol
		// still returns the configured value, possibly null, while this field defaults to pop3.
		protocol = props.getProperty("mail.protocol");
		if (protocol == null) {
			protocol = "pop3";
		}
		
		// no port configured: use the protocol's default port
		if (port == 0 || props.getProperty("mail.port") == null) {
			// For example imap without mail.port gets 143; any other name keeps the current port,
			// which is the constructor's 110 when mail.port is unset.
			if (protocol.equals("imap")) {
				port = DEFAULT_IMAP_PORT;
			} else if (protocol.equals("pop3")) {
				port = DEFAULT_POP3_PORT;
			}
		}
		
		mailboxFolder = props.getProperty("mail.folder");
	}
	
	protected void connect() throws MessagingException {
		// A call while the folder is open does nothing; after doDisconnect the folder is closed,
		// so the next call builds a new session and store.
		if (folder == null || !folder.isOpen()) {
			String inbox = mailboxFolder;
			if (inbox == null) {
				inbox = MAILBOX;
			}
			URLName url = new URLName(protocol, getHost(), getPort(),
					inbox, getUserName(), getPassword());
			// "mail.security" picks STARTTLS ("tls") or the SSL socket factory ("ssl"); unset, neither.
			session = MailHelper.createMailSession(protocol, getHost(), getPort(), getUserName(), getPassword(),getSecurity());
			session.setDebug(debug);
			Store store = session.getStore(url);
			store.connect(getHost(), port, getUserName(), getPassword());
			folder = store.getFolder(inbox);

			if (!folder.isOpen()) {
				try {
					// A failed open is only logged, so connect can return with a closed folder;
					// MailInputHandler.poll tries to open it again.
					folder.open(Folder.READ_WRITE);
				} catch (MessagingException e) {
					log.warn("Failed to open folder: " + folder.getFullName(), e);
				}
			}
		}
	}

	protected void doDisconnect() {
		try {
			if (folder != null) {
				try {
					folder.expunge(); // removes the messages flagged as deleted
				} catch (MessagingException e) {
					//Folder is not open so messages are not expunged
				}
				if (folder.isOpen()) {
					folder.close(true);
				}
			}
			session = null;
		} catch (Exception e) {
			log.error("Failed to close inbox: " + e.getMessage(), e);
		}
	}
	 
}
