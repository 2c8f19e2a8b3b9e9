/*
 * Output handler that delivers RawMessages as email through an SMTPHelper. init configures the
 * helper and a backup folder, and start connects and sets the status to RUNNING. send connects
 * lazily whenever the status is not RUNNING, writes a backup copy, then sends under a lock on
 * this. stop disconnects and sets the status to STOPPED, and connection failures are reported
 * through onCommunicationError.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceFactory;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.mail.MailSource;
import com.ixnodor.transform.util.UUID;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;

/**
 * This class enables messages to be sent across the SMTP channel as email
 * messages.
 */
public class SMTPOutputDeviceWriterFactory extends AbstractOutputDeviceFactory {
    protected static Log log = LogFactory.getLog(SMTPOutputDeviceWriterFactory.class);

    /**
     * Declared as MailSource, but init casts it to SMTPHelper, so it must stay an SMTPHelper
     * instance.
     */
    MailSource smtpHelper = new SMTPHelper();
    private String backupFolder;

    public SMTPOutputDeviceWriterFactory() {
    }

    public void init(Properties props, CommandProcessorContext context)
            throws InitializationException {
        super.setHandlerType("Mail");
        ((SMTPHelper)smtpHelper).init(props);
        this.backupFolder = HandlerUtils.initBackupFolder(props);
    }

    public void start() {
        try {
            doStart();
        } catch (MessagingException e) {
            try {
                smtpHelper.disconnect();
                // ERROR is set only when the disconnect succeeds; if it throws, that error is
                // swallowed and the status is left unchanged. Either way, the connect failure is
                // reported.
                setStatus(HandlerStatus.ERROR);
            }
            catch (MessagingException ee) { }
            onCommunicationError(new TransformException("Error connecting to SMTP server",
                e));
        }
    }

    /**
     * Status becomes RUNNING only after connect returns; exceptions are left to start or send to
     * handle.
     */
    public void doStart() throws MessagingException {
            smtpHelper.connect();
            setStatus(HandlerStatus.RUNNING);
    }

    public void stop() {
        try {
            smtpHelper.disconnect();
        } catch (MessagingException e) {
            onCommunicationError(new TransformException(
                "Error disconnecting email connection", e));
        }
        // STOPPED is set even when the disconnect fails.
        setStatus(HandlerStatus.STOPPED);
    }

    public void send(RawMessage message) throws TransformException {
        try {
            // A handler that is not RUNNING, e.g. after a failed start left it in ERROR, tries to
            // connect again here; a failure lands in the MessagingException handler below.
            if (getStatus() != HandlerStatus.RUNNING) {
                doStart();
            }
            // The backup is written before sending, so a copy is kept even when the send fails.
            HandlerUtils.backupMessage(
                    message, computeFileName(message), this.backupFolder);
            // Serialises sends through the one helper, so its shared transport is never used by
            // two threads at once.
            synchronized (this) {
                smtpHelper.send(message);
            }
        }
        catch (IOException e) {
            TransformException exception =
                new TransformException("Error sending mail message", e);
            onCommunicationError(exception);
            throw exception;
        }
        catch (MessagingException e) {
            TransformException exception =
                new TransformException("Error sending mail message", e);
            onCommunicationError(exception);
            throw exception;
        }
    }

    private String computeFileName(RawMessage message) {
        String filename = null;
        // filename is still null at this point, so every name is a random UUID followed by ".msg".
        if (filename == null) {
            filename = UUID.randomUUID().toString();
        }
        filename = new StringBuffer().append(filename).append(".msg").toString();
        return filename;
    }

}
