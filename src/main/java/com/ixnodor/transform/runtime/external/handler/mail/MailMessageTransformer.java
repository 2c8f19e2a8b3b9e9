/*
 * Converts a javax.mail Message into a RawMessage. For a multipart mail the first body part
 * becomes the byte payload and the remaining parts become named attachments; any other mail has
 * its whole content read as the payload. Addresses, subject, content type and sent date then go
 * into the "mail" property map, and every header goes into the "mailHeader" map. The static
 * helpers join address arrays into comma-separated strings and parse such strings back into
 * addresses.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.MessageTransformer;
import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.mail.DataHandlerRawMessage;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MailMessageTransformer implements MessageTransformer {
	/**
	 * Keys that createRawMessage fills in the property map named by MAIL_PREFIX.
	 */
	public static final String CONTENT_TYPE_PROPERTY = "contentType";
	public static final String TO_ADDRESSES_PROPERTY = "toAddresses";
	public static final String CC_ADDRESSES_PROPERTY = "ccAddresses";
	public static final String BCC_ADDRESSES_PROPERTY = "bccAddresses";
	public static final String FROM_ADDRESS_PROPERTY = "fromAddress";
	public static final String REPLY_TO_ADDRESSES_PROPERTY = "replyToAddresses";
	public static final String SUBJECT_PROPERTY = "subject";
	public static final String CUSTOM_HEADERS_MAP_PROPERTY = "customHeaders";
	public static final String SENT_DATE_PROPERTY = "sentDate";
	
	protected static Log log = LogFactory.getLog(MailMessageTransformer.class);
	/**
	 * Name of the property map that receives every header of a message or attachment, keyed by
	 * header name.
	 */
	public static final String MAIL_HEADER_PREFIX = "mailHeader";
	public static final String MAIL_PREFIX = "mail";

	//Returns the raw content of the given part.
	private byte[] getPayload(Part messagePart) throws Exception {
	    messagePart.getContentType();
	    InputStream is = messagePart.getInputStream();
	    // The part's stream is wrapped in a buffer unless it already is one, then read to the end
	    // into a byte array.
	    if(!(is instanceof BufferedInputStream)) {
	      is = new BufferedInputStream(is);
	    }
	    return IOUtil.readStream(is);
	}
	
	@Override
	public RawMessage createRawMessage(Object message) throws TransformException {
		if (message instanceof Message) {
			Message msg = (Message) message;
		    try {
				Object content = msg.getContent();
				RawMessage rawMessage = null;
				if(content instanceof Multipart) {
			    	// The first body part becomes the main payload; an empty multipart makes
			    	// getBodyPart throw, and the catch below wraps that as a TransformException.
			    	BodyPart messagePart = ((Multipart) content).getBodyPart(0);
			    	byte[] payload = getPayload(messagePart);
			    	rawMessage = new ByteArrayInputSource(payload);
					//split multiparts
			    	log.debug("Received Multipart message");
					for(int i = 1; i < ((Multipart)content).getCount();i++) {
						messagePart = ((Multipart)content).getBodyPart(i);
						String name = messagePart.getFileName();
						if (name == null) {
							// Unnamed attachments are numbered from zero among the attachments:
							// with parts 0, 1 and 2 and no file names, parts 1 and 2 become "0"
							// and "1".
							name = String.valueOf(i - 1);
						}
						// Attachments keep the part's DataHandler instead of being read into
						// bytes, unlike the main payload.
						DataHandlerRawMessage attachMessage = new DataHandlerRawMessage(messagePart.getDataHandler());
						rawMessage.addAttachment(name, attachMessage);
						addAttachmentHeaders(attachMessage, name, messagePart);
					}
				} else { // e.g. a text/plain or text/html mail.
					// Part.getInputStream yields the decoded content, so for a non-multipart mail
					// the payload is the body without headers.
					byte[] payload = getPayload(msg);
					rawMessage = new ByteArrayInputSource(payload);
				}
				
				// Null recipient lists become "", while the subject and sent date are stored as
				// returned and may be null.
				PropertyMap mailProperties = rawMessage.getProperties(MAIL_PREFIX);
				mailProperties.setProperty(TO_ADDRESSES_PROPERTY, mailAddressesToString(msg.getRecipients(Message.RecipientType.TO)));
				mailProperties.setProperty(CC_ADDRESSES_PROPERTY, mailAddressesToString(msg.getRecipients(Message.RecipientType.CC)));
				mailProperties.setProperty(BCC_ADDRESSES_PROPERTY, mailAddressesToString(msg.getRecipients(Message.RecipientType.BCC)));
				mailProperties.setProperty(REPLY_TO_ADDRESSES_PROPERTY, mailAddressesToString(msg.getReplyTo()));
				mailProperties.setProperty(FROM_ADDRESS_PROPERTY, mailAddressesToString(msg.getFrom()));
				mailProperties.setProperty(SUBJECT_PROPERTY, msg.getSubject());
				mailProperties.setProperty(CONTENT_TYPE_PROPERTY, msg.getContentType());
				mailProperties.setProperty(SENT_DATE_PROPERTY, msg.getSentDate());
				
				PropertyMap headerProperties = rawMessage.getProperties(MAIL_HEADER_PREFIX);
				@SuppressWarnings("rawtypes")
		        Enumeration e = msg.getAllHeaders();
		        while(e.hasMoreElements())
		        {
			        Header h = (Header) e.nextElement();
		        	// Headers are set in the order the message enumerates them; a name that occurs
		        	// several times, such as Received, is set once for each occurrence under the
		        	// same key.
		        	headerProperties.setProperty(h.getName(), h.getValue());
		        }
				return rawMessage;
		    } catch (Exception e) {
			    throw new TransformException("Error reading mail message", e);
		    }
		} else {
	       	// Input that is not a Message is rejected with a formatted error naming its class.
	       	throw TransformException.createFormatted(TransformException.class, "CLNT171", message.getClass().getName());
       	}
	}
	
	protected void addAttachmentHeaders(RawMessage attachMessage, String name, Part part) 
												throws MessagingException {
		PropertyMap headerProperties = attachMessage.getProperties(MAIL_HEADER_PREFIX);
		@SuppressWarnings("rawtypes")
        Enumeration e = part.getAllHeaders();
        while(e.hasMoreElements())
        {
	        Header h = (Header) e.nextElement();
			headerProperties.setProperty(h.getName(), h.getValue());
        }
	}
	
	/**
	 * Joins the bare addresses, without personal names, separated by ", "; null or empty input
	 * gives "". For a@x and b@y the result is "a@x, b@y".
	 */
	public static String internetAddressesToString(InternetAddress[] addresses) {
		if (addresses == null || addresses.length == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < addresses.length; i++) {
			InternetAddress address = addresses[i];
			buf.append(address.getAddress());
			if (i < addresses.length-1) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}
	
	public static String internetAddressesToString(InternetAddress address) {
		return internetAddressesToString(new InternetAddress[] {address});
	}
	
	/**
	 * Joins the same way, but uses toString, which for an InternetAddress can include the personal
	 * name and quoting.
	 */
	public static String mailAddressesToString(Address[] addresses) {
		if (addresses == null || addresses.length == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < addresses.length; i++) {
			Address address = addresses[i];
			buf.append(address.toString());
			if (i < addresses.length-1) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}
	
	public static String mailAddressesToString(Address address) {
		return mailAddressesToString(new Address[] {address});
	}
	
	public static InternetAddress[] stringToInternetAddresses(String address) throws AddressException {
		if(!StringUtils.isEmpty(address)){
			// Parsing is not strict, so a comma-separated list is split into addresses without
			// full syntax checks.
			InternetAddress[] inetaddresses = InternetAddress.parse(address, false);
			return inetaddresses;
		}else{
			// A null or empty string throws a formatted NullPointerException instead of returning
			// an empty array.
			throw ClientResource.createNullPointerExceptionFormatted("CLNT173");
		}
	}
}
