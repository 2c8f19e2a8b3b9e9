/*
 * Two tests run a GreenMail server with SMTP and IMAP on free local ports and one mailbox user.
 * The first test sends through the SMTP output writer factory. The second uses GreenMail's own
 * send helper and adds mail.delete set to false. Both then call startMailInput, which writes a
 * configuration and initialises a command processor that polls the mailbox over IMAP. Delivered
 * mail reaches the test thread through the static received queue, and each test waits for the
 * first entry and checks that the body text appears. Exit and the server stop run in finally
 * blocks.
 */
package com.ixnodor.transform.runtime.external.handler.mail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mail as transport, against an in-memory mail server on this machine: the SMTP output handler
 * mails a message, and the command processor's mail input handler, polling the mailbox over IMAP,
 * hands it to the configured message handler.
 */
public class MailHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared between the handler, which the command processor creates from its class name, and the
     * test thread; being static, its contents outlive a single test, which is why the second test
     * clears it.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    /** The message handler the configuration names: it keeps what it is given. */
    public static class RecordingHandler implements RawMessageHandler {
        public Object processMessage(RawMessage message, TransformContext cxt) throws TransformException {
            received.add(message.getAsString());
            return new Object[0];
        }
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns the number
     * for the mail server to bind.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void aMailSentByTheSmtpHandlerReachesTheMailInputHandler() throws Exception {
        int smtp = freePort();
        int imap = freePort();
        // Both protocols listen on localhost, on the ports just chosen.
        GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "localhost", "smtp"),
                new ServerSetup(imap, "localhost", "imap")});
        // Address, login and password; the input definition logs in with the login orders, not
        // with the address.
        mail.setUser("orders@localhost", "orders", "secret");
        mail.start();
        try {
            Properties props = new Properties();
            props.setProperty("mail.protocol", "smtp");
            props.setProperty("mail.host", "localhost");
            props.setProperty("mail.port", String.valueOf(smtp));
            props.setProperty("mail.fromAddress", "desk@localhost");
            props.setProperty("mail.toAddresses", "orders@localhost");
            props.setProperty("mail.subject", "order");
            SMTPOutputDeviceWriterFactory writer = new SMTPOutputDeviceWriterFactory();
            writer.init(props, null);
            // Sent to the toAddresses set above, which is the mailbox the IMAP input reads.
            writer.send(new InputStreamRawMessage(new ByteArrayInputStream("order-1".getBytes(StandardCharsets.UTF_8)), true));
            writer.stop();

            // No extra properties, so the input definition carries only the common settings.
            startMailInput("mail.xml", imap, "");
            try {
                String message = received.poll(20, TimeUnit.SECONDS);
                assertNotNull("the mail reaches the message handler", message);
                // contains rather than equals, because the text handed on may hold more than the
                // body.
                assertTrue(message, message.contains("order-1"));
            } finally {
                CommandProcessor.exit();
            }
        } finally {
            mail.stop();
        }
    }

    @Test
    public void aMailKeptInTheMailboxIsHandledOnce() throws Exception {
        int smtp = freePort();
        int imap = freePort();
        ServerSetup smtpSetup = new ServerSetup(smtp, "localhost", "smtp");
        GreenMail mail = new GreenMail(new ServerSetup[] {smtpSetup, new ServerSetup(imap, "localhost", "imap")});
        mail.setUser("orders@localhost", "orders", "secret");
        mail.start();
        // Cleared after start and before sending, so an entry left from the other test cannot
        // satisfy the checks below.
        received.clear();
        try {
            GreenMailUtil.sendTextEmail("orders@localhost", "desk@localhost", "order", "order-2", smtpSetup);
            // mail.delete set to false asks the input to leave the mail in the mailbox, so later
            // polls still find it there.
            startMailInput("keep.xml", imap, "<property name=\"mail.delete\" value=\"false\"/>");
            try {
                String message = received.poll(20, TimeUnit.SECONDS);
                assertNotNull("the mail reaches the message handler", message);
                assertTrue(message, message.contains("order-2"));
                // Waits two more seconds for a second entry; null means the kept mail was not
                // handed on again.
                assertNull("later polls must not hand the same mail on again", received.poll(2, TimeUnit.SECONDS));
            } finally {
                CommandProcessor.exit();
            }
        } finally {
            mail.stop();
        }
    }

    /** Starts a command processor whose IMAP input hands each mail to the recording handler. */
    private void startMailInput(String name, int imap, String extraProperties) throws Exception {
        // Each call needs its own file name, because newFile throws if the file already exists in
        // the temporary folder.
        File config = folder.newFile(name);
        Files.write(config.toPath(), ("<commandprocessor>"
                + "<InputHandlers><InputHandler name=\"mail\"><Class>" + MailInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                + "<MessageHandlers><MessageHandler name=\"rec\" Class=\"" + RecordingHandler.class.getName() + "\"/></MessageHandlers>"
                + "<InputDefs><InputDef name=\"in\" type=\"mail\">"
                + "<property name=\"mail.protocol\" value=\"imap\"/><property name=\"mail.host\" value=\"localhost\"/>"
                + "<property name=\"mail.port\" value=\"" + imap + "\"/><property name=\"mail.user\" value=\"orders\"/>"
                + "<property name=\"mail.password\" value=\"secret\"/><property name=\"input.polling.time\" value=\"200\"/>"
                + extraProperties + "<property name=\"message.handler\" value=\"rec\"/>"
                + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));
        // The command processor is not kept; the tests stop it through the static exit.
        new CommandProcessor(config.getPath(), folder.getRoot().getPath()).init();
    }
}
