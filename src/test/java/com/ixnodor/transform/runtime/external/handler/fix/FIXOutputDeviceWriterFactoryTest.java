package com.ixnodor.transform.runtime.external.handler.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapperFactory;
import com.ixnodor.transform.runtime.fix.FIXHeaderParser;
import com.javtech.appia.middleware.MiddlewareEvent;
import com.javtech.appia.middleware.MiddlewareEventListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FIX output handler sends a message through the in-process engine (the stand-in, whose
 * session loops each message back): the engine runs behind a local socket, as the in-process
 * wrapper starts it, and the message comes back to the listener with the handler's sender and
 * target in its header.
 */
public class FIXOutputDeviceWriterFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A writer from DESK to BROKER on the in-process engine, with its config in the temporary folder. */
    private FIXOutputDeviceWriterFactory initWriter() throws Exception {
        Properties props = new Properties();
        props.setProperty("home.directory", folder.getRoot().getPath());
        props.setProperty("appia.interface", "inproc");
        props.setProperty("appia.config", "appia.properties");
        props.setProperty("fix.uniqueid", "test");
        props.setProperty("fix.sender", "DESK");
        props.setProperty("fix.target", "BROKER");
        FIXOutputDeviceWriterFactory writer = new FIXOutputDeviceWriterFactory();
        writer.init(props, null);
        return writer;
    }

    @Test
    public void aMessageSentThroughTheInProcessEngineReachesItsSession() throws Exception {
        File config = folder.newFile("appia.properties");
        try (FileWriter w = new FileWriter(config)) {
            w.write("sessions=BROKER\n");
        }
        FIXOutputDeviceWriterFactory writer = initWriter();

        final BlockingQueue<MiddlewareEvent> received = new LinkedBlockingQueue<MiddlewareEvent>();
        writer.startWith(AppiaWrapperFactory.getInProcWrapper(config.getPath(), "test", "", "", new MiddlewareEventListener() {
            public void onMiddlewareEvent(MiddlewareEvent me) {
                received.add(me);
            }
        }));
        String order = "8=FIX.4.2\u00019=5\u000135=D\u000111=ORD1\u000110=000\u0001";
        writer.send(new InputStreamRawMessage(new ByteArrayInputStream(order.getBytes(StandardCharsets.US_ASCII)), true));

        MiddlewareEvent event = received.poll(20, TimeUnit.SECONDS);
        assertNotNull("the message comes back on its session", event);
        assertEquals(MiddlewareEvent.APPLICATION_MESSAGE_RECEIVED, event.getEventType());
        assertEquals("BROKER", event.getSessionID());
        assertEquals(FIXHeaderParser.insertHeaderFields(order, "DESK", "BROKER", '\u0001'), event.getEventData());
    }

    @Test
    public void headerFieldsGoAfterTheMessageTypeAndLengthAndChecksumAreComputedAgain() {
        String message = "8=FIX.4.2|9=5|35=0|10=000|";
        String body = "35=0|49=A|56=B|";
        int sum = 0;
        for (char c : ("8=FIX.4.2|9=" + body.length() + "|" + body).toCharArray()) {
            sum += c;
        }
        assertEquals("8=FIX.4.2|9=" + body.length() + "|" + body + "10=" + String.format("%03d", sum % 256) + "|",
                FIXHeaderParser.insertHeaderFields(message, "A", "B", '|'));
        assertEquals("49=A|56=B|1=x|", FIXHeaderParser.insertHeaderFields("56=Z|1=x", "A", "B", '|'));
    }

    @Test
    public void aMessageThatCannotBePostedIsAnError() throws Exception {
        FIXOutputDeviceWriterFactory writer = initWriter();
        // not started, so there is no engine connection to post on
        String order = "8=FIX.4.2\u00019=5\u000135=D\u000111=ORD1\u000110=000\u0001";
        try {
            writer.send(new InputStreamRawMessage(new ByteArrayInputStream(order.getBytes(StandardCharsets.US_ASCII)), true));
            fail("a message that is not posted must not pass for sent");
        } catch (TransformException e) {
            // reported to the caller
        }
    }
}
