/*
 * Starts TransformRMIClientCoverageImplServer in a child JVM, looks up the client that the server
 * binds under a name unique to this run, and makes two remote calls on it. processFlow must fail
 * with RuntimeLicenseException raised in the server's runtime. quitClient ends the server's JVM,
 * so that call fails with UnmarshalException, and the process must then exit. In finally the
 * server process is destroyed, in case a step fails before it has ended.
 */
package com.ixnodor.transform.runtime.external.client.coverage;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.RuntimeLicenseException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The coverage server, started as its main starts it, binds the coverage client in its own RMI
 * registry; the client's calls run in the server's runtime, which refuses them without a licence,
 * and quitting the client ends the server.
 */
public class TransformRMIClientCoverageTest {

    @Test
    public void theCoverageClientRunsItsCallsInTheServerAndQuitsIt() throws Exception {
        // The server's registry has a fixed port; a name of this run's own keeps other runs' servers apart.
        String name = "coverage-" + ProcessHandle.current().pid();
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TransformRMIClientCoverageImplServer.class.getName(),
                name).redirectErrorStream(true).start();
        try {
            TransformRMIRemoteClient client = null;
            // Polls every 200 ms for up to 30 seconds, because the server binds the client only
            // after its JVM has started; it gives up early if the process has died, and the
            // failure then carries everything the server printed.
            for (long end = System.currentTimeMillis() + 30000; client == null; Thread.sleep(200)) {
                try {
                    client = (TransformRMIRemoteClient) Naming.lookup("rmi://localhost:10001/" + name);
                } catch (RemoteException | NotBoundException e) {
                    if (System.currentTimeMillis() > end || !server.isAlive()) {
                        throw new AssertionError(new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8), e);
                    }
                }
            }
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("input.source", "coverage");
            try {
                // The call crosses to the server, and the licence refusal returns as the same
                // exception type.
                client.processFlow("OrderFlowString", new String[0], new Object[] {"A1,BUY,IBM,100.5,10,20240102\n", "P-"},
                    properties, false, false);
                fail("the server's runtime runs no flow without a licence");
            } catch (RuntimeLicenseException e) {
                assertTrue(e.getMessage().contains("License"));
            }
            try {
                client.quitClient();
                fail("the server ends with the call");
            } catch (UnmarshalException e) {
                // the connection dropped as the server's JVM ended
            }
            // waitFor returns false if 30 seconds pass first, so this assert fails if quitting did
            // not end the server.
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        } finally {
            server.destroy();
        }
    }
}
