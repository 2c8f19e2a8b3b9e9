/*
 * Writes a message with FileOutputDeviceWriterFactory into the exchange folder and checks the
 * file. It then starts a CommandProcessor whose XML configuration sets a file input on that
 * folder, handing messages to RecordingHandler. The configuration gives only the handler's class
 * name. The test therefore waits on a static queue the handler fills, with a 20 second limit, and
 * calls CommandProcessor.exit at the end.
 */
package com.ixnodor.transform.runtime.external.handler.file;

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

/**
 * Files as transport: the file output handler writes a message into a folder, named by its
 * pattern, and the command processor's file input handler, polling that folder, hands the file's
 * content to the configured message handler.
 */
public class FileHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static, so RecordingHandler can reach it. It is never cleared; only one test uses it.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    /** The message handler the configuration names: it keeps what it is given. */
    public static class RecordingHandler implements RawMessageHandler {
        /**
         * Records the message text and returns an empty array as the result.
         */
        public Object processMessage(RawMessage message, TransformContext cxt) throws TransformException {
            received.add(message.getAsString());
            return new Object[0];
        }
    }

    @Test
    public void aFileWrittenByTheOutputHandlerIsReadByTheInputHandler() throws Exception {
        File exchange = folder.newFolder("exchange");
        File config = folder.newFile("file.xml");
        // input.directory is relative, and the processor gets the temporary root as its home. The
        // output side below uses the same relative name under the same home, so both meet in
        // exchange. Polling runs every 200 ms.
        Files.write(config.toPath(), ("<commandprocessor>"
                + "<InputHandlers><InputHandler name=\"file\"><Class>" + FileInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                + "<MessageHandlers><MessageHandler name=\"rec\" Class=\"" + RecordingHandler.class.getName() + "\"/></MessageHandlers>"
                + "<InputDefs><InputDef name=\"in\" type=\"file\">"
                + "<property name=\"input.directory\" value=\"exchange\"/>"
                + "<property name=\"input.polling.time\" value=\"200\"/>"
                + "<property name=\"message.handler\" value=\"rec\"/>"
                + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));

        Properties props = new Properties();
        props.setProperty("home.directory", folder.getRoot().getPath());
        props.setProperty("output.directory", "exchange");
        // ${id} is filled from the DeviceInfo sent below. The check on order1.txt shows that its
        // second argument, order1, is used.
        props.setProperty("file.name", "${id}.txt");
        FileOutputDeviceWriterFactory writer = new FileOutputDeviceWriterFactory();
        writer.init(props, null);
        // init, then start, before the first send.
        writer.start();
        writer.send("order-1", new DeviceInfo("files", "order1", null, null), new TransformContextImpl());
        assertEquals("order-1", new String(Files.readAllBytes(new File(exchange, "order1.txt").toPath()), StandardCharsets.UTF_8));

        // The file already exists when the processor starts, so the input handler can find it on
        // its first poll.
        CommandProcessor cp = new CommandProcessor(config.getPath(), folder.getRoot().getPath());
        cp.init();
        try {
            // poll returns null after 20 seconds with nothing received, and the equality check
            // then fails.
            assertEquals("order-1", received.poll(20, TimeUnit.SECONDS));
        } finally {
            // The static exit is called even when the wait fails.
            CommandProcessor.exit();
        }
    }
}
