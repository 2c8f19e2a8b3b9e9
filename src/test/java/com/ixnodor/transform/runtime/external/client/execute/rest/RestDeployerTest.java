/*
 * Starts Execute -rest in a child JVM with a given folder first on the class path, and writes its
 * output to out.txt in the temporary folder. When that folder's transform.properties names
 * SampleLookupFactory, the deployed service converts a CSV order and answers 201 with XML. With an
 * empty folder the child exits non-zero and prints RuntimeLicenseException.
 */
package com.ixnodor.transform.runtime.external.client.execute.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RuntimeLicenseException;
import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.rest.server.RestServerTest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execute's -rest option deploys the REST services on the classpath (the test resources'
 * META-INF/volante-rest-services.xml) through RestDeployer in Jetty on this machine.
 */
public class RestDeployerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The test's own lookup, named by the child JVM's transform.properties: the calls begin behind the licence check. */
    public static class SampleLookupFactory extends LookupContextFactory {
        /**
         * The props are ignored: every context the child asks for is RestServerTest.sampleLookup.
         */
        public LookupContext createLookupContext(Hashtable props) {
            return RestServerTest.sampleLookup();
        }
    }

    /**
     * The output goes to a file, so the licence test can read it after the child exits. Each test
     * has its own temporary folder, so the shared name out.txt does not clash.
     */
    private Process deploy(File firstOnClasspath, int port) throws IOException {
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                firstOnClasspath + File.pathSeparator + System.getProperty("java.class.path"),
                Execute.class.getName(), "-rest:" + port).redirectErrorStream(true)
                .redirectOutput(new File(folder.getRoot(), "out.txt")).start();
    }

    /**
     * The operating system picks the port. It is released before the child binds it.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void theDeployedServiceRunsTheSampleFlow() throws Exception {
        File first = folder.newFolder("first");
        Files.write(new File(first, "transform.properties").toPath(),
                ("tplus.transform.lookup.factory=" + SampleLookupFactory.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
        int port = freePort();
        Process server = deploy(first, port);
        try {
            HttpURLConnection connection = null;
            // Up to 120 attempts 250 ms apart, about 30 seconds. openConnection does not connect;
            // getOutputStream does, so a server that is not listening yet fails inside the try.
            // The body is written in the same attempt, so the first connection that succeeds ends
            // the loop.
            for (int i = 0; i < 120 && connection == null; i++) {
                try {
                    connection = (HttpURLConnection) new URL("http://localhost:" + port + "/rest/orders/convert?ACPrefix=P-").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write("A1,BUY,IBM,100.5,10,20240102\n".getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException notYet) {
                    // Resetting to null keeps the loop going.
                    connection = null;
                    Thread.sleep(250);
                }
            }
            // Reading the response code sends the request and waits for the answer.
            assertEquals(201, connection.getResponseCode());
            // With \A as delimiter, next() returns the whole response body at once.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                String xml = in.next();
                assertTrue(xml, xml.contains("<Account_Number>P-A1</Account_Number>"));
            }
        } finally {
            // Stops the server child whatever the assertions did.
            server.destroy();
        }
    }

    @Test
    public void withoutARuntimeLicenceTheDeploymentFails() throws Exception {
        // The empty folder puts no transform.properties ahead of the class path, so the child is
        // not pointed at the test's lookup.
        Process server = deploy(folder.newFolder("empty"), freePort());
        // waitFor has no timeout here, so the test relies on the child ending.
        assertNotEquals(0, server.waitFor());
        String printed = new String(Files.readAllBytes(new File(folder.getRoot(), "out.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains(RuntimeLicenseException.class.getName()));
    }
}
