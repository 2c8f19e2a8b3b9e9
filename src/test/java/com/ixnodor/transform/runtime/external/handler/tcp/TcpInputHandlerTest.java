/*
 * Picks a free port by opening and closing a server socket, then writes a configuration that binds
 * the TCP input handler to that host and port with the echo handler, and initialises the command
 * processor. The test connects as a client, sends order-1, closes its output side and reads until
 * the server closes. It expects exactly echo:order-1, and exit runs in finally.
 */
package com.ixnodor.transform.runtime.external.handler.tcp;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command processor started from a configuration file, with a TCP input handler on this
 * machine whose messages go to a configured message handler; the handler's reply is written back
 * once on the same connection.
 */
public class TcpInputHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The message handler the configuration names: it answers each message with its text. */
    public static class EchoHandler implements RawMessageHandler {
        public Object processMessage(RawMessage message, TransformContext cxt) throws TransformException {
            // Prefixes echo: and returns the bytes as output, which is what the client reads back.
            return new Object[] {new ByteArrayInputSource(("echo:" + message.getAsString()).getBytes(StandardCharsets.UTF_8))};
        }
    }

    @Test
    public void aMessageSentToTheTcpHandlerIsAnsweredByTheMessageHandler() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File config = folder.newFile("tcp.xml");
        Files.write(config.toPath(), ("<commandprocessor>"
                + "<InputHandlers><InputHandler name=\"tcp\"><Class>" + TcpInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                + "<MessageHandlers><MessageHandler name=\"echo\" Class=\"" + EchoHandler.class.getName() + "\"/></MessageHandlers>"
                + "<InputDefs><InputDef name=\"in\" type=\"tcp\">"
                + "<property name=\"host\" value=\"localhost\"/><property name=\"port\" value=\"" + port + "\"/>"
                + "<property name=\"message.handler\" value=\"echo\"/>"
                + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));

        CommandProcessor cp = new CommandProcessor(config.getPath(), folder.getRoot().getPath());
        cp.init();
        // Connects right after init, relying on init having bound the port.
        try (Socket socket = new Socket("localhost", port)) {
            // Each read waits at most ten seconds, so a missing reply fails with a timeout instead
            // of hanging.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write("order-1".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Half-closes the connection: the handler sees end of input after order-1, while the
            // socket stays open for the reply.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            // readAllBytes returns only when the server closes its side, so the equality also
            // checks that nothing follows the one reply.
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals("echo:order-1", reply);
        } finally {
            CommandProcessor.exit();
        }
    }
}
