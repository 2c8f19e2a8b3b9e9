/*
 * Picks a free local port and writes a configuration whose SOAP input definition publishes a
 * service named Orders under that port's /axis/services path, with message.flow set in its
 * transform context. The test then calls the service's OrderFlowString operation with the Axis
 * client. A normal return fails the test, and the fault that comes back must mention License. Exit
 * runs in finally.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.external.CommandProcessor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SOAP as transport: the command processor's SOAP input handler publishes the sample cartridge's
 * order flow as an RPC service on this machine; a SOAP call reaches the runtime, which refuses
 * without a licence, and the refusal comes back to the caller as a fault.
 */
public class AxisInputHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSoapCallToTheFlowServiceReachesTheRuntime() throws Exception {
        int port;
        // Opens and closes a socket on port 0 only to learn a free number for the input handler to
        // bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File config = folder.newFile("soap.xml");
        Files.write(config.toPath(), ("<commandprocessor>"
                + "<InputHandlers><InputHandler name=\"soap\"><Class>" + AxisInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                + "<InputDefs><InputDef name=\"in\" type=\"soap\">"
                + "<property name=\"uri\" value=\"http://localhost:" + port + "/axis/services\"/>"
                + "<property name=\"serviceName\" value=\"Orders\"/>"
                + "<transformcontext><property name=\"message.flow\" value=\"OrderFlowString\"/></transformcontext>"
                + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));
        CommandProcessor cp = new CommandProcessor(config.getPath(), folder.getRoot().getPath());
        cp.init();
        try {
            Call call = (Call) new Service().createCall();
            // The endpoint is the configured uri followed by the service name.
            call.setTargetEndpointAddress("http://localhost:" + port + "/axis/services/Orders");
            // Empty namespace; the operation name is the same as the message.flow value.
            call.setOperationName(new QName("", "OrderFlowString"));
            // One string argument, a comma-separated order line.
            call.invoke(new Object[] {"1,Widget,2"});
            fail("the runtime must not run the flow without a licence");
        } catch (AxisFault fault) {
            // The fault string is also the failure message, so an unexpected fault shows its own
            // text.
            assertTrue(fault.getFaultString(), fault.getFaultString().contains("License"));
        } finally {
            CommandProcessor.exit();
        }
    }
}
