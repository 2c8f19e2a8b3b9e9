/*
 * Starts the runtime's clients the way their mains start them and checks that, without a runtime
 * licence, the refusal reaches the caller. TransformClient runs in a child JVM so that its printed
 * output can be read as text. TransformRMIClientImpl.main runs in this JVM and must throw
 * RuntimeLicenseException.
 */
package com.ixnodor.transform.runtime.external.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.RuntimeLicenseException;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The runtime's clients, started as their mains start them, reach the runtime server through the
 * first lookup; without a runtime licence the server refuses them.
 */
public class TransformClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theTransformClientReportsTheRefusalForItsFile() throws Exception {
        File input = folder.newFile("order.csv");
        try (FileWriter w = new FileWriter(input)) {
            w.write("1,Widget,2\n");
        }
        // The child JVM gets this test's class path, the client's class name and three arguments;
        // error output is merged into standard output so that one read collects everything.
        Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TransformClient.class.getName(),
                "OrderCSV", "Order", input.getPath()).redirectErrorStream(true).start();
        // Reading the output to its end before waitFor keeps the child from blocking on a full
        // output pipe.
        String text = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        client.waitFor();
        // The message shown on failure is the child's whole output.
        assertTrue(text, text.contains("error.") && text.contains(RuntimeLicenseException.class.getName()));
    }

    @Test
    public void theRmiClientIsNotBoundWithoutALicence() throws Exception {
        try {
            TransformRMIClientImpl.main(new String[] {"client"});
            fail("the runtime must not bind the client without a licence");
        } catch (RuntimeLicenseException e) {
            assertTrue(e.getMessage().contains("License"));
        }
    }
}
