/*
 * Runs an embedded Jetty server with two servlets. The command processor servlet gets the home and
 * configuration file as init parameters and is loaded at startup. The receiver servlet is mapped
 * under /receive, and its handler.name init parameter names the input definition in. The
 * configuration ties that definition to the servlet input handler class and the echo message
 * handler. SendHttpRequest runs in a separate JVM on the test's class path, and its combined
 * output is both the failure message and the text checked for the echoed reply.
 */
package com.ixnodor.transform.runtime.external.handler.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.http.servlet.HTTPServletInputHandler;
import com.ixnodor.transform.runtime.external.handler.http.servlet.VolanteReceiverServlet;
import com.ixnodor.transform.runtime.external.handler.http.tools.SendHttpRequest;
import com.ixnodor.transform.runtime.external.servlet.CommandProcessorServlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HTTP as transport, in a web application on this machine whose command processor servlet starts
 * the command processor: SendHttpRequest, run as its own program, posts a file to the receiver
 * servlet, which hands the request to the command processor's HTTP input handler, and the message handler's answer comes back as the response that the tool prints.
 */
public class HttpHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The message handler the configuration names: it answers each message with its text. */
    public static class EchoHandler implements RawMessageHandler {
        /**
         * Prefixes the text with echo: and wraps the bytes as a byte array input source, which
         * becomes the body of the HTTP response.
         */
        public Object processMessage(RawMessage message, TransformContext cxt) throws TransformException {
            return new Object[] {new ByteArrayInputSource(("echo:" + message.getAsString()).getBytes(StandardCharsets.UTF_8))};
        }
    }

    @Test
    public void aFilePostedBySendHttpRequestIsAnsweredByTheMessageHandler() throws Exception {
        File config = folder.newFile("http.xml");
        Files.write(config.toPath(), ("<commandprocessor>"
                + "<InputHandlers><InputHandler name=\"http\"><Class>" + HTTPServletInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                + "<MessageHandlers><MessageHandler name=\"echo\" Class=\"" + EchoHandler.class.getName() + "\"/></MessageHandlers>"
                + "<InputDefs><InputDef name=\"in\" type=\"http\"><property name=\"message.handler\" value=\"echo\"/>"
                + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));
        // No port is set on the connector, so Jetty picks a free one; getLocalPort reports it once
        // the server has started.
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder processor = context.addServlet(CommandProcessorServlet.class, "/cp");
        processor.setInitParameter("cp.home", folder.getRoot().getPath());
        processor.setInitParameter("cp.config", config.getPath());
        // Init order 0 makes Jetty create the command processor servlet when the context starts,
        // so the command processor exists before the first request reaches the receiver servlet.
        processor.setInitOrder(0);
        ServletHolder holder = context.addServlet(VolanteReceiverServlet.class, "/receive/*");
        // Must match the InputDef name in the configuration file written above.
        holder.setInitParameter("handler.name", "in");
        server.setHandler(context);
        server.start();
        try {
            File order = folder.newFile("order.txt");
            Files.write(order.toPath(), "order-1".getBytes(StandardCharsets.UTF_8));
            // The child process gets the same Java home and class path as the test; its arguments
            // are the target URL under /receive, the method and the file to post.
            Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), SendHttpRequest.class.getName(),
                    "http://localhost:" + connector.getLocalPort() + "/receive/orders", "POST", order.getPath())
                    .redirectErrorStream(true).start();
            // Error output is merged into standard output, and the stream is read to its end
            // before waitFor so the child cannot block on a full pipe.
            String printed = new String(tool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(printed, 0, tool.waitFor());
            // startsWith rather than equals lets the tool print more after the reply, such as a
            // trailing line break.
            assertTrue(printed, printed.startsWith("echo:order-1"));
        } finally {
            // Stops Jetty whether or not the assertions pass.
            server.stop();
        }
    }
}
