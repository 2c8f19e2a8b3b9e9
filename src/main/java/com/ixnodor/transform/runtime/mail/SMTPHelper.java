/*
 * Builds MIME mail from RawMessage payloads and sends it over an SMTP transport. init(Properties)
 * loads default addresses, subject and content type from "mail."-prefixed keys.
 * transformToMailMessage lays each message's "mail" properties and "mailHeader" entries over those
 * defaults, and switches to a multipart body when the message has attachments. connect must
 * succeed before any send, because sendMessage uses the transport it stores. disconnect clears
 * both transport and session, so the next connect creates a new session from the host settings.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.mail.MailMessageTransformer;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;

public class SMTPHelper extends MailHelper implements MailSource{
	
	protected static Log log = LogFactory.getLog(SMTPHelper.class);
	public static final int DEFAULT_SMTP_PORT = 25;	 
	public static final String DEFAULT_CONTENT_TYPE = "text/plain";
	private Session session;
	private String bcc;
	private String to;
	private String cc;
	private String replyTo;
	private String defaultSubject = "";
	private String from;
	/**
	 * Starts empty and nothing here fills it; getCustomHeaders hands out this same object, so
	 * headers a caller puts into it are copied into every message built afterwards.
	 */
	private Properties customHeaders = new Properties();  
	private Authenticator authenticator =null;
	private  String contentType = DEFAULT_CONTENT_TYPE;

	/**
	 * Null means not connected; connect only creates a transport while this is null.
	 */
	Transport transport;
	public SMTPHelper() {
		// connect passes getPort() to createMailSession, so this default of 25 is the port used
		// when connect builds its own session.
		this.port = DEFAULT_SMTP_PORT ;
	}
	/**
	 * Keys are read with the "mail." prefix, e.g. "mail.toAddresses"; missing address keys leave
	 * their fields null, while content type falls back to "text/plain" and subject to "".
	 */
	public void init (Properties props){
		super.init(props);
		this.from =  props.getProperty(toMailPropertyName("fromAddress"));
		this.to =  props.getProperty(toMailPropertyName("toAddresses"));
		this.cc =  props.getProperty(toMailPropertyName("ccAddresses"));
		this.bcc =  props.getProperty(toMailPropertyName("bccAddresses"));
		this.replyTo =  props.getProperty(toMailPropertyName("replyToAddresses"));
		this.contentType =  props.getProperty(toMailPropertyName("contentType"), DEFAULT_CONTENT_TYPE);
		this.defaultSubject =  props.getProperty(toMailPropertyName("subject"));
		if(defaultSubject == null) {
			defaultSubject = "";
		}
	}
	/**
	 * A session stored here makes connect skip createMailSession and take its transport straight
	 * from this session.
	 */
	public void init (Session session){
		super.init(session);
		this.session = session;		
	}
	private String toMailPropertyName(String name) {
		return "mail." + name;
	}
	
	public String getCcAddresses() {
		return cc;
	}
	public String getBccAddresses() {
		return bcc;
	}
	
	public String getFromAddress() {
		return from;
	}
	
	public String getReplyToAddresses() {
		return replyTo;
	}
	public String getSubject() {
		return defaultSubject;
	}
	public String getContentType() {
		return contentType;
	}
	public Properties getCustomHeaders() {
		return customHeaders;
	} 
	public String getToAddresses() {
		return to;
	}
	
	public void connect() throws MessagingException { 		
		
		if(transport == null) { 
			Transport newTransport;
			if(session == null) {
				String protocol  = getProtocol();
				// The protocol default only affects session creation; the transport itself is
				// always requested as "smtp".
				if(protocol == null) protocol = "smtp";
				session = createMailSession(protocol,getHost(),getPort(),getUserName(),getPassword(),getSecurity());
				session.setDebug(debug);
				newTransport = session.getTransport("smtp");
				
			} else {
				newTransport = session.getTransport("smtp");				
			}
			// The field is assigned only after connect returns, so a failed connect leaves
			// transport null and the next call retries from scratch.
			newTransport.connect();
			transport = newTransport;
		}
	}

	public void disconnect() throws MessagingException {
		doDisconnect();
	}
	
	protected void doDisconnect() throws MessagingException {
		try {
			if(transport != null) {
				transport.close(); 
			}
		} finally {
			transport = null;
			session = null;
		} 		
	}
	
	/**
	 * Each field prefers the message's own "mail" property and otherwise the configured default,
	 * e.g. a message property toAddresses of "a@x" replaces the configured recipients for that
	 * message only.
	 */
	public Message transformToMailMessage(RawMessage src) throws TransformException
	  {
	    PropertyMap pm = src.getProperties("mail");
	    String to = pm.getStringProperty("toAddresses", getToAddresses());
	    String cc = pm.getStringProperty("ccAddresses", getCcAddresses());
	    String bcc = pm.getStringProperty("bccAddresses", getBccAddresses());
	    String from = pm.getStringProperty("fromAddress", getFromAddress());
	    String replyTo = pm.getStringProperty("replyToAddresses", getReplyToAddresses());
	    String subject = pm.getStringProperty("subject", getSubject());
	    String contentType = pm.getStringProperty("contentType", getContentType());
	    Properties headers = new Properties();
	    Properties defaultHeaders = getCustomHeaders();
	    if ((defaultHeaders != null) && (!defaultHeaders.isEmpty())) {
	      headers.putAll(defaultHeaders);
	    }
	    // Per-message headers are applied after the custom defaults, so a header name present in
	    // both takes the message's value; a header with no value is stored as "".
	    PropertyMap headersPm = src.getProperties("mailHeader");
	    Collection headersToSet = headersPm.getPropertyNames();
	    for (Object aHeadersToSet : headersToSet) {
	      String propertyKey = (String)aHeadersToSet;
	      headers.put(propertyKey, headersPm.getStringProperty(propertyKey, ""));
	    }
	    if (log.isDebugEnabled()) {
	      String buf = 
	        "Constructing email using:\nTo: " + to + "From: " + from + "CC: " + cc + "BCC: " + bcc + "Subject: " + subject + "ReplyTo: " + replyTo + "Content type: " + contentType + "Payload type: " + src.getClass().getName() + "Custom Headers: " + headers;
	      log.debug(buf);
	    }
	    try
	    { 
	      // The message is bound to whatever session the field currently holds.
	      Message msg = new MimeMessage(session); 
	      msg.setRecipients(Message.RecipientType.TO, 
	        MailMessageTransformer.stringToInternetAddresses(to)); 
	      msg.setSentDate(Calendar.getInstance().getTime());
	      if (!StringUtils.isEmpty(from)) {
	        // Only the first parsed address is used as the sender.
	        msg.setFrom(MailMessageTransformer.stringToInternetAddresses(from)[0]); 
	      }
	      if (!StringUtils.isEmpty(cc)) {
	        msg.setRecipients(Message.RecipientType.CC, 
	          MailMessageTransformer.stringToInternetAddresses(cc));
	      }
	      if (!StringUtils.isEmpty(bcc)) {
	        msg.setRecipients(Message.RecipientType.BCC, 
	          MailMessageTransformer.stringToInternetAddresses(bcc));
	      }
	      if (!StringUtils.isEmpty(replyTo)) {
	        msg.setReplyTo(MailMessageTransformer.stringToInternetAddresses(replyTo));
	      }
	      msg.setSubject(subject);
	      // Headers are applied after the standard fields and setHeader replaces existing values,
	      // so a custom "Subject" header overrides the subject set above.
	      Set headerSet = headers.entrySet();
	      for (Object headerEntry : headerSet) {
	        Map.Entry e = (Map.Entry)headerEntry;
	        msg.setHeader(e.getKey().toString(), e.getValue().toString());
	      }
	      Set attachmentNames = src.getAttachmentNames();
	      // Without attachments the payload becomes the whole body; otherwise it becomes the first
	      // part, followed by one part per attachment name in set iteration order.
	      if (attachmentNames.size() == 0) {
	        setContent(msg, src, contentType);
	      } else {
	        MimeMultipart mimeMultipart = setContentWithAttachment(msg, src, contentType);
	        for (Object o : attachmentNames) {
	          String attName = (String)o;
	          RawMessage attachment = src.getAttachment(attName);
	          setAttachment(mimeMultipart, attName, attachment);
	        }
	      }
	      return msg;
	    }
	    catch (Exception e) {
	      // Every failure, including address parsing and MessagingException, is rethrown as a
	      // TransformException with code CLNT174 and the cause kept as detail.
	      TransformException te = 
		  TransformException.createFormatted(TransformException.class, "CLNT174");
	      te.setDetail(e);
	      throw te;
	    }
	  }
		/**
		 * The attachment's content type comes from its own "mail" properties, falling back to the
		 * helper's default rather than the enclosing message's type.
		 */
		private void setAttachment(MimeMultipart mimeMultipart, String attName,
				RawMessage attachment) throws MessagingException, TransformException {
			PropertyMap mailProperties = attachment.getProperties("mail");
			String contentType = mailProperties.getStringProperty("contentType",
					getContentType());
			MimeBodyPart part = new MimeBodyPart();
			part.setFileName(attName);
			Object o = attachment.getAsObject();
			// Binary payloads are unwrapped to bytes so they go through a ByteArrayDataSource; any
			// other object goes to setContent, which needs JavaMail to have a handler for that
			// object and content type.
			if (o instanceof Binary) {
				o = ((Binary) o).getAsBytes();
			}
			if (o instanceof byte[]) {
				part.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) o, contentType)));
			} else {
				part.setContent(o, contentType);
			}

			mimeMultipart.addBodyPart(part);
		}
	
	  /**
	   * Overridable hook for the no-attachment case; the payload is read as a string.
	   */
	  protected void setContent(Message msg, RawMessage src, String contentType)
	    throws Exception
	  {
	    msg.setContent(src.getAsString(), contentType);
	  }
	  /**
	   * Puts the payload in the first body part and returns the multipart so the caller can append
	   * attachment parts.
	   */
	  protected MimeMultipart setContentWithAttachment(Message msg, RawMessage src,
				String contentType) throws Exception {
			MimeMultipart mimeMultipart = new MimeMultipart();
			msg.setContent(mimeMultipart);

			MimeBodyPart part = new MimeBodyPart();
			part.setContent(src.getAsString(), contentType);
			mimeMultipart.addBodyPart(part);
			return mimeMultipart;
		}

	/**
	 * Disconnect errors are ignored because doDisconnect clears its fields regardless, so connect
	 * then always builds a new session and transport.
	 */
	public void reconnect() throws MessagingException {
		try {
			doDisconnect();			
		} catch(MessagingException ex) {
			//eat it
		}
		connect();
	}


	/**
	 * RawMessage is passed through; String and byte[] are wrapped as input sources; any other type
	 * raises a TransformException with an empty message.
	 */
	public void send(Object message) throws TransformException, IOException, MessagingException {
		RawMessage content = null;
		if(message instanceof RawMessage) {
			content = (RawMessage)message;
		} else if(message instanceof String) {
			content = new StringInputSource((String)message);
	    } else if((message instanceof byte[])) {
	    	content = new ByteArrayInputSource((byte[])message);
	    } else {
	    	throw new TransformException("");
	    }
		send(content);
	}

	public void send(RawMessage message) throws TransformException, IOException, MessagingException {
	    Message mailMessage = transformToMailMessage(message);		
		sendMailMessage(mailMessage);
	}
	
	protected void sendMailMessage(Message message) throws MessagingException, IOException {
		// Overwrites the date set while building, so the header reflects the actual send time.
		message.setSentDate(Calendar.getInstance().getTime());
		Address [] toRecipients = message.getRecipients(Message.RecipientType.TO);
		Address [] ccRecipients = message.getRecipients(Message.RecipientType.CC);
		Address [] bccRecipients = message.getRecipients(Message.RecipientType.BCC); 		
		// TO, CC and BCC arrays are merged with ArrayUtils.add into the recipient list handed to
		// the transport, which is how BCC recipients are reached without appearing in a visible
		// header.
		Address[] allReceipients = (Address [])ArrayUtils.add(ArrayUtils.add(toRecipients,ccRecipients), bccRecipients);
		sendMessage(message,allReceipients);

		if (log.isDebugEnabled()) {
			String msg = "Email message sent with subject'" + message.getSubject() + 
		        "' sent- " +
		        ", From: "+ MailMessageTransformer.mailAddressesToString(message.getFrom()) + 
		        " , To: "+ MailMessageTransformer.mailAddressesToString(toRecipients) + 
		        " , Cc: "+ MailMessageTransformer.mailAddressesToString(message.getRecipients(Message.RecipientType.CC)) + 
		        " , Bcc: "+ MailMessageTransformer.mailAddressesToString(message.getRecipients(Message.RecipientType.BCC)) +
		        " , ReplyTo: " + MailMessageTransformer.mailAddressesToString(message.getReplyTo());
			log.debug(msg); 
		}				
	}
	
	
	/**
	 * Uses the transport field directly, so connect must have run first.
	 */
	public void sendMessage(Message message,Address[] allReceipients) throws MessagingException{
		transport.sendMessage(message, allReceipients);
	}
	
	  public static void cmtmain(String[] args) throws ParseException
		  {
		    ContentType ct = new ContentType("text/plain");
		    System.out.println(ct);
		  }
	
}
