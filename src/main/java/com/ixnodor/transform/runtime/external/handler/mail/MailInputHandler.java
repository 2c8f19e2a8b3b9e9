/*
 * Polls a POP3 or IMAP mailbox, every 15 seconds by default, and hands each new mail to the
 * handler's message pipeline as a RawMessage. init configures the backup folder, the delete mode
 * and the POP3Helper. doStart connects and registers a listener that sends folder events to
 * messagesAdded. poll opens the folder, wraps all of its messages in a synthetic ADDED event so
 * they take the same path, and then closes the folder with expunge. Each accepted message is
 * backed up, converted by MailMessageTransformer, flagged on the server and passed to onMessage;
 * doStop disconnects.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.PollingInputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.event.MessageCountEvent;
import javax.mail.event.MessageCountListener;
import javax.mail.internet.MimeMessage;

public class MailInputHandler extends PollingInputHandler {

	protected static Log log = LogFactory.getLog(MailInputHandler.class);

	POP3Helper pop3Helper = new POP3Helper();
	
	private String backupFolder;
	
	private boolean deleteReadMessages = true;
	
	MailMessageTransformer mailMessageTransformer = new MailMessageTransformer();
	
	public MailInputHandler() {
		super();
		super.setPollingTime(15000);
	}
	
	@Override
	public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
		super.init(props, cxt);
		
		backupFolder = HandlerUtils.initBackupFolder(props);
		String deleteMesStr = props.getProperty("mail.delete");
		// Only the exact string "false" keeps read messages; "False", "no" or a missing key all
		// leave deletion on.
		deleteReadMessages = deleteMesStr == null || !deleteMesStr.equals("false");
		pop3Helper.init(props);
	}

	@Override
	public boolean doStart() {
		try {
			pop3Helper.connect();
		} catch (MessagingException e) {
			TransformException transformException = new TransformException("Error starting " + getDisplayString(), e);
			// A connection failure is reported and start returns false, so no listener is
			// registered.
			onCommunicationError(transformException);
			return false;
		}
		
		pop3Helper.folder.addMessageCountListener(new MessageCountListener() {
			
			@Override
			public void messagesAdded(MessageCountEvent messageCountEvent) {
				MailInputHandler.this.messagesAdded(messageCountEvent);
			}
			
			@Override
			public void messagesRemoved(MessageCountEvent messageCountEvent) {
				MailInputHandler.this.messagesRemoved(messageCountEvent);
			}
		});
		
		log.info(getDisplayString() + "' started.");
		return true;
	}

	@Override
	public String getDisplayString() {
		return super.getDisplayString() + " " + pop3Helper.getDisplayString();
	}
	
	/**
	 * Messages already flagged DELETED are skipped, and so are SEEN ones when read messages are
	 * kept. The first exception stops the rest of the batch, and messages before it have already
	 * been flagged and processed.
	 */
	public void messagesAdded(MessageCountEvent event) {
		Message[] messages = event.getMessages();
		if (messages != null) {
			RawMessage message = null;
			for (int i = 0; i < messages.length; i++) {
				try {
					Flags flags = messages[i].getFlags();
					if (!flags.contains(Flags.Flag.DELETED)
							&& (isDeleteReadMessages() || !flags.contains(Flags.Flag.SEEN))) {
							
						// Work on a local copy of the message before it is flagged on the server
						MimeMessage mimeMessage = new MimeMessage((MimeMessage)messages[i]);
						
						MailHelper.storeMessage(mimeMessage, backupFolder);
						message = mailMessageTransformer.createRawMessage(mimeMessage);
						
						// The server flag is set before processFile, so a message is already
						// marked DELETED or SEEN when it is handed on; DELETED messages go away
						// only when the folder is later closed or expunged.
						if(isDeleteReadMessages()){
							messages[i].setFlag(Flags.Flag.DELETED, true);								
						} else {
							//mark as seen
							messages[i].setFlag(Flags.Flag.SEEN, true);
						}
						processFile(message);
					}
				} catch (MessagingException e) {
					onCommunicationError(e);
					return;
				} catch (IOException e) {
					onCommunicationError(e);
					return;
				} catch (TransformException e) {
					onCommunicationError(e);
					return;
				}
			}
		}
	}

	private boolean isDeleteReadMessages() {
		return deleteReadMessages;
	}

	public void messagesRemoved(MessageCountEvent event) {
		// Only logs subjects at debug level; a subject that cannot be read is skipped silently.
		if (log.isDebugEnabled()) {
			Message[] messages = event.getMessages();
				for (int i = 0; i < messages.length; i++) {
					try {
					log.debug("Message removed: " + messages[i].getSubject());
				} catch (MessagingException e) {
					// ignore
				}
			}
		}
	}

	@Override
	public void poll() {
		log.debug("Polling for new messages " + getDisplayString());
		
		Folder folder = pop3Helper.folder;
		try {
			try {
				// Open failures are swallowed; if the folder really is unusable, getMessageCount
				// below throws and the outer catch reports it.
				if (!folder.isOpen()) {
					folder.open(Folder.READ_WRITE);
				}
			} catch (Exception e) {
				//should be already opened
			}
			int count =  folder.getMessageCount();
			if(count > 0) {
				Message[] messages = folder.getMessages();
				// Every message in the folder is passed, not only new ones; messagesAdded filters
				// by flags, so when read messages are kept, those already SEEN are skipped on
				// later polls.
				MessageCountEvent event = new MessageCountEvent(folder, MessageCountEvent.ADDED,true, messages);
				messagesAdded(event);
			} else if (count == -1) {// error on folder.
				// getMessageCount returns -1 when the count cannot be determined, and that is
				// treated here as a folder error.
				throw ClientResource.createMessagingExceptionFormatted("CLNT170");
			}
			
			// Closing with expunge set removes the messages flagged DELETED during this poll; if
			// an exception is thrown first, the close is skipped and the folder stays open for the
			// next poll.
			folder.close(true);
		}catch(MessagingException e){
			onCommunicationError(e);
		}
	}

	@Override
	public synchronized void doStop() {
		// Expunges and closes the folder through the helper; the next connect then builds a fresh
		// session.
		pop3Helper.doDisconnect();
		log.info(getDisplayString() + "' stopped.");
	}
	
	/**
	 * Called by messagesAdded to pass each converted message to the inherited onMessage.
	 */
	public void processFile(RawMessage rawMessage) {
		super.onMessage(rawMessage);
	}
}
