/*
 * Checks that an FTP upload and an FTP poll meet in the same server folder. The test starts a fake
 * FTP server with one account and an empty /orders directory. It then calls the output writer
 * factory's init, start, send and stop in that order to put a message there. Only afterwards does
 * it write a command processor configuration whose FTP input definition points at the same host,
 * port, account and directory. The recording handler pushes each message text onto a static queue
 * that the test thread waits on, and exit and the server stop run in finally blocks so a failed
 * assertion still shuts both down.
 */
package com.ixnodor.transform.runtime.external.handler.ftp;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * FTP as transport, against an in-process FTP server on this machine: the FTP output handler
 * uploads a message into a folder, and the command processor's FTP input handler, polling that
 * folder, hands the file to the configured message handler.
 */
public class FTPHandlerTest {

    /**
     * A fresh directory per test holds the configuration file and serves as the command
     * processor's home; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static, so the handler instance the command processor creates from its class name and the
     * test thread share it; the blocking queue lets the test wait for a delivery made on another
     * thread.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    /** The message handler the configuration names: it keeps what it is given. */
    public static class RecordingHandler implements RawMessageHandler {
        /**
         * Returns an empty array, so the handler hands nothing back as output.
         */
        public Object processMessage(RawMessage message, TransformContext cxt) throws TransformException {
            received.add(message.getAsString());
            return new Object[0];
        }
    }

    @Test
    public void aFileUploadedByTheOutputHandlerIsFetchedByTheInputHandler() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 lets the server take any free port; the real port is read back after start.
        ftp.setServerControlPort(0);
        UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
        fileSystem.add(new DirectoryEntry("/orders"));
        ftp.setFileSystem(fileSystem);
        // The account's home is the root, so /orders is the same absolute path for both the writer
        // and the input handler.
        ftp.addUserAccount(new UserAccount("desk", "secret", "/"));
        ftp.start();
        try {
            String port = String.valueOf(ftp.getServerControlPort());
            Properties props = new Properties();
            props.setProperty("ftp.host", "localhost");
            props.setProperty("ftp.port", port);
            props.setProperty("ftp.user", "desk");
            props.setProperty("ftp.password", "secret");
            props.setProperty("output.directory", "/orders");
            props.setProperty("file.name", "${id}.txt");
            FTPOutputDeviceWriterFactory writer = new FTPOutputDeviceWriterFactory();
            writer.init(props, null);
            writer.start();
            // The text order-1 is what the input side must later hand on unchanged.
            writer.send("order-1", new DeviceInfo("ftp", "order1", null, null), new TransformContextImpl());
            // Writing is finished before the command processor is created, so the input side
            // starts only afterwards.
            writer.stop();

            File config = folder.newFile("ftp.xml");
            // The configuration names the input handler class under type ftp and the recording
            // handler under rec, and one input definition joins them with a short polling time of
            // 200.
            Files.write(config.toPath(), ("<commandprocessor>"
                    + "<InputHandlers><InputHandler name=\"ftp\"><Class>" + FTPInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                    + "<MessageHandlers><MessageHandler name=\"rec\" Class=\"" + RecordingHandler.class.getName() + "\"/></MessageHandlers>"
                    + "<InputDefs><InputDef name=\"in\" type=\"ftp\">"
                    + "<property name=\"ftp.host\" value=\"localhost\"/><property name=\"ftp.port\" value=\"" + port + "\"/>"
                    + "<property name=\"ftp.user\" value=\"desk\"/><property name=\"ftp.password\" value=\"secret\"/>"
                    + "<property name=\"input.directory\" value=\"/orders\"/><property name=\"input.polling.time\" value=\"200\"/>"
                    + "<property name=\"message.handler\" value=\"rec\"/>"
                    + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));
            // The second argument is the home directory; after init the input definition is live,
            // which the wait below relies on.
            CommandProcessor cp = new CommandProcessor(config.getPath(), folder.getRoot().getPath());
            cp.init();
            try {
                // Waits up to 20 seconds; poll returns null on timeout, which then fails the
                // comparison with order-1.
                assertEquals("order-1", received.poll(20, TimeUnit.SECONDS));
            } finally {
                // The static exit shuts down the command processor created above even when the
                // assertion fails.
                CommandProcessor.exit();
            }
        } finally {
            ftp.stop();
        }
    }
}
