/*
 * Deploys GrpcDeployer in this JVM once for the whole class, after replacing the default lookup
 * factory so every lookup gives RestServerTest.sampleLookup. One plaintext channel is shared by
 * the tests. convert makes a unary call that carries raw bytes and an ACPrefix header, and returns
 * the answer as text. The licence test instead runs Execute in a child JVM, where no factory is
 * replaced, and expects a non-zero exit that names RuntimeLicenseException. stop resets the
 * default factory, so later tests in the same JVM don't get the sample lookup.
 */
package com.ixnodor.transform.runtime.external.client.execute.grpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RuntimeLicenseException;
import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.rest.server.RestServerTest;
import com.volante.transform.runtime.grpc.server.GrpcServerImpl;

import io.grpc.CallOptions;
import io.grpc.ClientInterceptors;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.MetadataUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The -grpc deployment on this machine: the test resources' REST service definition served over
 * gRPC, running the sample cartridge's order flow through the runtime's lookup of RestServerTest,
 * so the calls begin behind the licence check.
 */
public class GrpcDeployerTest {

    /**
     * Built in deploy and shut down in stop. Both tests that call convert depend on it.
     */
    static ManagedChannel channel;

    /**
     * The operating system picks the port. It is released before the server or child binds it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void deploy() throws Exception {
        // The props argument is ignored: every lookup context is the sample one. The factory is
        // set before deploying and cleared in stop.
        LookupContextFactory.setDefaultFactory(new LookupContextFactory() {
            public LookupContext createLookupContext(Hashtable props) {
                return RestServerTest.sampleLookup();
            }
        });
        int port = freePort();
        // The host and port are passed to the deployer as an HTTP URL, and the channel uses the
        // same port.
        new GrpcDeployer().deploy("http://localhost:" + port);
        // usePlaintext: the channel opens no TLS.
        channel = ManagedChannelBuilder.forAddress("localhost", port).usePlaintext().build();
    }

    @AfterClass
    public static void stop() {
        channel.shutdownNow();
        LookupContextFactory.setDefaultFactory(null);
    }

    private static String convert(String csv) {
        Metadata metadata = new Metadata();
        // A header is sent with the call. The first test's answer shows its effect: account A1
        // comes back as P-A1.
        metadata.put(Metadata.Key.of("ACPrefix", Metadata.ASCII_STRING_MARSHALLER), "P-");
        // The same marshaller serves request and response, so both sides are plain byte arrays.
        // The full name OrderService/convert names the service and the method.
        MethodDescriptor<byte[], byte[]> method = MethodDescriptor.newBuilder(GrpcServerImpl.MARSHALLER, GrpcServerImpl.MARSHALLER)
                .setType(MethodDescriptor.MethodType.UNARY)
                .setFullMethodName("OrderService/convert").build();
        // The interceptor adds the headers to every call on the wrapped channel. A blocking unary
        // call throws StatusRuntimeException when the call ends with a non-OK status.
        byte[] answer = ClientCalls.blockingUnaryCall(
                ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(metadata)), method,
                CallOptions.DEFAULT, csv.getBytes(StandardCharsets.UTF_8));
        return new String(answer, StandardCharsets.UTF_8);
    }

    @Test
    public void anOperationRunsTheCartridgeFlowOverGrpc() {
        // One CSV order line. The checks expect the prefixed account number and BUY mapped to B.
        String xml = convert("A1,BUY,IBM,100.5,10,20240102\n");
        assertTrue(xml, xml.contains("<Account_Number>P-A1</Account_Number>"));
        assertTrue(xml, xml.contains("<Order_Type>B</Order_Type>"));
    }

    @Test
    public void theFlowsValidationErrorClosesTheCall() {
        try {
            // HOLD is not an allowed order type. The flow's validation message comes back as the
            // status description with code INVALID_ARGUMENT.
            convert("A1,HOLD,IBM,1,1,20240102\n");
            fail("a bad order was answered");
        } catch (StatusRuntimeException e) {
            assertEquals(Status.Code.INVALID_ARGUMENT, e.getStatus().getCode());
            String description = e.getStatus().getDescription();
            assertTrue(description, description.contains("Invalid value HOLD. Allowed values are 'BUY' or 'SELL'."));
        }
    }

    /** Execute's -grpc option in a JVM of its own, with the runtime's own lookup. */
    @Test
    public void withoutARuntimeLicenceTheDeploymentFails() throws Exception {
        // Output goes to a file rather than a pipe, so nothing has to read the child's output
        // while waitFor blocks.
        File out = File.createTempFile("grpc", ".txt");
        out.deleteOnExit();
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), Execute.class.getName(), "-grpc:" + freePort())
                .redirectErrorStream(true).redirectOutput(out).start();
        // waitFor with a timeout returns false if the child is still running after two minutes.
        assertTrue("the deployment is still running", server.waitFor(2, TimeUnit.MINUTES));
        assertNotEquals(0, server.exitValue());
        String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains(RuntimeLicenseException.class.getName()));
    }
}
