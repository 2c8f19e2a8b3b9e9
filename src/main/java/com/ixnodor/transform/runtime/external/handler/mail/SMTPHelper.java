/*
 * Builds email messages from RawMessage payloads and sends them over SMTP. init reads mail.*
 * properties into per-instance defaults. connect lazily creates a javax.mail Session (through the
 * inherited createMailSession) and an SMTP Transport, and keeps both until doDisconnect clears
 * them. send first wraps String or byte[] input as a RawMessage. transformToMailMessage then lays
 * the message's own "mail" and "mailHeader" properties over those defaults to build a MimeMessage,
 * multipart when attachments exist, and sendMailMessage hands it to the transport with its TO, CC
 * and BCC recipients. connect must run before sending, because sendMessage uses the transport
 * field directly.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.mail.MailSource;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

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

/**
 * A SMTP helper class that aids in creating a SMTP channel and then sending
 * email messages.
 * <p>Typical usage:
 * <ul>
 * <li>SMTPHelper helper = new SMTPHelper();
 * <li>helper.init(properties);
 * <li>helper.connect()
 * <li>helper.send(RawMessage message)
 * <li>helper.disconnect()
 * </ul>
 */
public class SMTPHelper extends MailHelper implements MailSource {
    /**
     * Shared logger whose debug level decides whether transformToMailMessage and sendMailMessage
     * build their detailed dump strings at all.
     */
    protected static Log log = LogFactory.getLog(SMTPHelper.class);
    public static final int DEFAULT_SMTP_PORT = 25;
    public static final String DEFAULT_CONTENT_TYPE = "text/plain";

    /**
     * Created once by connect and reused until doDisconnect sets it to null;
     * transformToMailMessage builds each MimeMessage against it.
     */
    private Session session;
    private String bcc;
    /**
     * Raw address strings read by init; they are parsed into addresses only when a message is
     * built, through MailMessageTransformer.stringToInternetAddresses.
     */
    private String to;
    private String cc;
    private String replyTo;
    /**
     * Starts as "" and init restores "" when mail.subject is absent, so the default subject is
     * never null.
     */
    private String defaultSubject = "";
    private String from;
    /**
     * getCustomHeaders returns this object itself, so headers a caller adds to it are copied into
     * every message built afterwards.
     */
    private Properties customHeaders = new Properties();
    private Authenticator auth = null;
    private String contentType = DEFAULT_CONTENT_TYPE;
    /**
     * A null transport means not connected: connect opens one only when this is null, and
     * doDisconnect resets it.
     */
    Transport transport;
    /**
     * Total number of attempts in send, not extra retries: 2 means one first try plus one retry.
     */
    public static final int RETRIES = 2;

    public SMTPHelper() {
        // Sets the inherited port field to the standard SMTP port 25 when the instance is
        // constructed.
        super.port = DEFAULT_SMTP_PORT;
    }

    public void init(Properties context) {
        // The base init runs first on the same properties; the keys below are then read with the
        // mail. prefix, e.g. mail.toAddresses.
        super.init(context);
        from = context.getProperty(toMailPropertyName("fromAddress"));
        to = context.getProperty(toMailPropertyName("toAddresses"));
        cc = context.getProperty(toMailPropertyName("ccAddresses"));
        bcc = context.getProperty(toMailPropertyName("bccAddresses"));
        replyTo = context.getProperty(toMailPropertyName("replyToAddresses"));
        contentType = context.getProperty(toMailPropertyName("contentType"));
        // Properties.getProperty returns null for an absent key, so a missing mail.contentType
        // falls back to text/plain.
        if (this.contentType == null)
            this.contentType = DEFAULT_CONTENT_TYPE;
        this.defaultSubject =
            context.getProperty(toMailPropertyName("subject"));
        if (this.defaultSubject == null)
            this.defaultSubject = "";
    }

    /*
     * Prefixes the given name with "mail.", e.g. xyz becomes mail.xyz
     */
    private String toMailPropertyName(String str) {
        // For example, "subject" becomes "mail.subject".
        return new StringBuffer("mail.").append(str).toString();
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
        // An open transport makes connect a no-op. Because doDisconnect also nulls the session, a
        // reconnect rebuilds both.
        if (transport == null) {
            if (session == null) {
                String protocol = this.getProtocol();
                if (protocol == null) {
                    // Default protocol is smtp.
                    protocol = "smtp";
                }
                // Protocol, host, port, credentials and security all come from the inherited
                // MailHelper getters.
                session = createMailSession(
                    protocol, getHost(), getPort(),
                    getUserName(), getPassword(), getSecurity());
                session.setDebug(debug);
            }
            // The transport is looked up under "smtp", whatever protocol was chosen for the
            // session above.
            Transport newTransport = session.getTransport("smtp");
            newTransport.connect(getHost(), getPort(), getUserName(), getPassword());
            // Assigned only after connect succeeds, so a failed connect leaves transport null and
            // the next call tries again.
            transport = newTransport;
        }
    }

    public void disconnect() throws MessagingException {
        doDisconnect();
    }

    /**
     * The method disconnects from the SMTP server.
     *
     * @throws MessagingException in case of any exception while trying to
     *                            disconnect from the SMTP server, the message is
     *                            encapsulated in this exception object.
     */
    protected void doDisconnect() throws MessagingException {
        // The finally block clears both fields even when close throws, so the next connect always
        // starts with a new session and transport.
        try {
            if (transport != null) {
                transport.close();
            }
        } finally {
            transport = null;
            session = null;
        }
    }

    /**
     * Converts the RawMessage to an email message. All mail specific properties
     * (e.g. toAddresses, subject) can be overridden through the message's
     * "mail" properties.
     */
    public javax.mail.Message transformToMailMessage(RawMessage src)
            throws TransformException {
        // Each mail.* property on the message wins over the instance default. For example, a
        // message carrying mail.subject "Report" gets that subject instead of the configured one.
        PropertyMap mailProps = src.getProperties("mail");
        String to = mailProps.getStringProperty("toAddresses",
                                                getToAddresses());
        String cc = mailProps.getStringProperty("ccAddresses",
                                                getCcAddresses());
        String bcc = mailProps.getStringProperty("bccAddresses",
                                                getBccAddresses());
        String from = mailProps.getStringProperty("fromAddress",
                                                  getFromAddress());
        String replyTo = mailProps.getStringProperty("replyToAddresses",
                                                     getReplyToAddresses());
        String subject = mailProps.getStringProperty("subject",
                                                     getSubject());
        String contentType = mailProps.getStringProperty("contentType",
                                                         getContentType());

        // A fresh Properties object per message keeps mailHeader values from leaking into the
        // shared customHeaders.
        Properties tempCustomHeaders = new Properties();
        Properties customHeadersInput = getCustomHeaders();
        // put all the values from customHeader in init properties if they are not null or empty.
        if (customHeadersInput != null && !customHeadersInput.isEmpty()) {
            tempCustomHeaders.putAll(customHeadersInput);
        }
        // The following lines are added to process mailHeader.* properties
        PropertyMap headerProps = src.getProperties("mailHeader");
        Collection propertyNames = headerProps.getPropertyNames();
        // mailHeader entries are put after putAll, so a per-message header replaces a custom
        // header of the same name; a missing value becomes "".
        for (Iterator iterator = propertyNames.iterator(); iterator.hasNext();) {
            String propertyKey = (String)iterator.next();
            tempCustomHeaders.put(propertyKey, headerProps.getStringProperty(propertyKey, ""));
        }


        StringBuffer buf = null;
        if (log.isDebugEnabled()) {
            buf = new StringBuffer(256);
            buf.append("Constructing email using:\n");
            buf.append("To: ").append(to);
            buf.append("From: ").append(from);
            buf.append("CC: ").append(cc);
            buf.append("BCC: ").append(bcc);
            buf.append("Subject: ").append(subject);
            buf.append("ReplyTo: ").append(replyTo);
            buf.append("Content type: ").append(contentType);
            buf.append("Payload type: ").append(src.getClass().getName());
            buf.append("Custom Headers: ").append(tempCustomHeaders.toString());
            log.debug(buf.toString());
        }
        try {

            MimeMessage msg = new MimeMessage(session);
            msg.setRecipients(Message.RecipientType.TO, MailMessageTransformer.stringToInternetAddresses(to));
            // This date is set again in sendMailMessage, just before the message goes out.
            msg.setSentDate(Calendar.getInstance().getTime());
            // When several from addresses are given, only the first becomes the sender.
            if (!StringUtils.isEmpty(from))
                msg.setFrom(MailMessageTransformer.stringToInternetAddresses(from)[0]);
            if (!StringUtils.isEmpty(cc))
                msg.setRecipients(Message.RecipientType.CC, MailMessageTransformer.stringToInternetAddresses(cc));
            if (!StringUtils.isEmpty(bcc))
                msg.setRecipients(Message.RecipientType.BCC, MailMessageTransformer.stringToInternetAddresses(bcc));
            if (!StringUtils.isEmpty(replyTo))
                msg.setReplyTo(MailMessageTransformer.stringToInternetAddresses(replyTo));
            msg.setSubject(subject);

            // Set custom headers
            Set headers = tempCustomHeaders.entrySet();
            // MimeMessage.setHeader replaces any existing value, so a custom header such as
            // Subject overrides what the setters above wrote.
            for (Iterator iter = headers.iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                msg.setHeader(entry.getKey().toString(),
                              entry.getValue().toString());
            }
            Set attachmentNames = src.getAttachmentNames();
            // With no attachments the body is single-part; otherwise the body becomes the first
            // part and the attachments follow in the set's iteration order.
            if (attachmentNames.size() == 0) {
                setContent(msg, src, contentType);
            } else {
                MimeMultipart multipart = setContentWithAttachment(msg, src, contentType);
                for (Iterator iter = attachmentNames.iterator(); iter.hasNext();) {
                    String attachmentName = (String) iter.next();
                    RawMessage attachment = src.getAttachment(attachmentName);
                    setAttachment(multipart, attachmentName, attachment);
                }
            }
            return msg;
        } catch (Exception e) {
            TransformException te = TransformException.createFormatted(
                TransformException.class, "CLNT174");
            te.setDetail(e);
            throw te;
        }
    }

    /**
     * Sets the attachement on mimeMultipart.
     *
     * @param mimeMultipart
     * @param filename
     * @param attachment
     * @throws TransformException
     * @throws MessagingException
     */
    private void setAttachment(MimeMultipart mimeMultipart, String filename,
            RawMessage attachment) throws MessagingException, TransformException {
        //set content type
        PropertyMap mailProps = attachment.getProperties("mail");
        // Uses the attachment's own mail.contentType, or else the helper's configured default, not
        // the per-message override of the main body.
        String contentType = mailProps.getStringProperty(
            "contentType", getContentType());

        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setFileName(filename);
        Object content = attachment.getAsObject();
        // A Binary payload is unwrapped to its bytes so that the body part receives raw data.
        if (content instanceof Binary) {
            content = ((Binary)content).getAsBytes();
        }
        bodyPart.setContent(content, contentType);
        mimeMultipart.addBodyPart(bodyPart);
    }

    /**
     * This method could be overridden by derived classes to override the way
     * mail content is set while constructing the MImeMessage
     * @param msg
     * @param src
     * @param contentType
     * @throws Exception
     */
    protected void setContent(javax.mail.Message msg, RawMessage src,
                              String contentType) throws Exception {
        // The whole message, read as a string, becomes the body with the given content type;
        // subclasses may override this step.
        msg.setContent((src).getAsString(), contentType);
    }

    protected MimeMultipart setContentWithAttachment(javax.mail.Message msg, RawMessage src,
                              String contentType) throws Exception {
        // create a Multipart
        MimeMultipart mimeMultipart = new MimeMultipart();
        // The multipart is attached to the message first; the body part is added before any
        // attachment, so it is always the first part.
        msg.setContent(mimeMultipart);

        // create the first part  of the multipart
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent((src).getAsString(), contentType);
        mimeMultipart.addBodyPart(bodyPart);

        return mimeMultipart;
    }

    public void reconnect() throws MessagingException {
        try {
            // Errors while closing are ignored, since doDisconnect has already cleared both fields
            // in its finally block; only the new connection matters.
            doDisconnect();
        }
        catch (MessagingException e) {
        }
        // A failure to connect again is not caught and reaches the caller.
        connect();
    }

    /**
     * Accepts a RawMessage, a String or a byte[]. Any other type, null included, fails every
     * instanceof test and is rejected.
     */
    public void send(Object mailMessage) throws TransformException,
            IOException, MessagingException {
        RawMessage message;
        if (mailMessage instanceof RawMessage) {
            message = (RawMessage)mailMessage;
        }
        else if (mailMessage instanceof String) {
                message = new StringInputSource((String)mailMessage);
        }
        else if (mailMessage instanceof byte[]) {
                message = new ByteArrayInputSource((byte[])mailMessage);
        }
        else {
            throw new TransformException("unexpected type");
        }
        send(message);
    }

    public void send(RawMessage message) throws TransformException, IOException,
            MessagingException {
        // Each attempt rebuilds the email, so a retry uses the session created by reconnect. A
        // MessagingException from sending triggers a reconnect, and an IOException is only logged;
        // either one is rethrown on the last attempt.
        for (int i = 0; i < RETRIES; i++) {
            try {
                Message email = transformToMailMessage(message);
                sendMailMessage(email);
                return;
            }
            catch (MessagingException e) {
                // The reconnect also runs on the last attempt, which leaves a fresh connection for
                // the next send. If the reconnect itself fails, its exception escapes instead of
                // e.
                reconnect();
                if (i == RETRIES-1)
                    throw e;
            }
            catch (IOException e) {
                log.warn(e.getMessage(), e);
                if (i == RETRIES-1)
                    throw e;
            }
        }
    }

    protected void sendMailMessage(Message email) throws MessagingException,
        IOException {
        // Refreshes the sent date to the moment of actual transmission.
        email.setSentDate(Calendar.getInstance().getTime());
        Address[] addresses = null;
        Address[] toAddrs = email.getRecipients(Message.RecipientType.TO);
        Address[] ccAddrs = email.getRecipients(Message.RecipientType.CC);
        Address[] bccAddrs = email.getRecipients(Message.RecipientType.BCC);
        // The TO, CC and BCC arrays are joined with ArrayUtils.add into the one envelope list
        // passed to the transport.
        addresses = (Address[]) ArrayUtils.add(
            ArrayUtils.add(toAddrs, ccAddrs), bccAddrs);
        sendMessage(email, addresses);
        if (log.isDebugEnabled()) {
            StringBuffer msg = new StringBuffer();
            msg.append("Email message sent with subject'").
                append(email.getSubject()).append("' sent- ");
            msg.append(", From: ").append(MailMessageTransformer.mailAddressesToString(email.getFrom())).append(" ");
            msg.append(", To: ").append(MailMessageTransformer.mailAddressesToString(toAddrs)).append(" ");
            msg.append(", Cc: ").append(MailMessageTransformer.mailAddressesToString(email.getRecipients(Message.
                RecipientType.CC))).append(" ");
            msg.append(", Bcc: ").append(MailMessageTransformer.mailAddressesToString(email.getRecipients(Message.
                RecipientType.BCC))).append(" ");
            msg.append(", ReplyTo: ").append(MailMessageTransformer.mailAddressesToString(email.getReplyTo()));
            log.debug(msg.toString());
        }
    }

    public void sendMessage(Message email, Address[] addresses) throws MessagingException {
        // Uses the transport field directly, so connect must have succeeded first.
        transport.sendMessage(email, addresses);
    }

    /**
     * A standalone entry point that parses "text/plain" as a ContentType and prints it to standard
     * output.
     */
    public static void cmtmain(String s[]) throws ParseException {
        ContentType type = new ContentType(
            "text/plain");
        System.out.println(type);
    }
}
