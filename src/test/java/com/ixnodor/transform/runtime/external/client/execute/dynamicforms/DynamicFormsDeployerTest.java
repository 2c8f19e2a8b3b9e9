/*
 * Starts Execute in a child JVM with a deployment option on a free port, queries the deployed HTTP
 * paths, then stops it. sampleLookup makes a folder that goes first on the child's class path.
 * deployAndGet polls until the child accepts connections, collects each path's status and body,
 * then writes a newline to the child's stdin and reads everything it printed until it exits. The
 * grids test reuses both helpers. The port-in-use test closes stdin at once and expects exit code
 * 255.
 */
package com.ixnodor.transform.runtime.external.client.execute.dynamicforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.external.client.execute.rest.RestDeployerTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execute -dynamicforms:port deploys the forms helper in Jetty in a JVM of its own; the helper
 * answers a message of the sample cartridge with its JSON schema, looked up through the test's own
 * lookup (named by a transform.properties first on the child's class path, so the calls begin
 * behind the licence check), or through the runtime server, which refuses without a runtime
 * licence. A byte on the deployer's input stops it.
 */
public class DynamicFormsDeployerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A class path folder whose transform.properties names the test's own lookup. */
    public static File sampleLookup(TemporaryFolder folder) throws IOException {
        // TemporaryFolder.newFolder throws if "first" already exists, so a test can call this only
        // once per rule.
        File first = folder.newFolder("first");
        Files.write(new File(first, "transform.properties").toPath(), ("tplus.transform.lookup.factory="
                + RestDeployerTest.SampleLookupFactory.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
        return first;
    }

    /**
     * Deploys with the Execute option on a free port and the class path given, GETs each path and
     * stops the deployer; gives each status and body, then what the deployer printed.
     */
    public static String[] deployAndGet(String option, String classPath, String... paths) throws Exception {
        int port;
        // Port 0 lets the operating system pick a free port. The probe socket is closed before the
        // child starts so that the child can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Standard error is merged into standard output, so one stream holds everything the child
        // prints; the failure message and the last answer both use it.
        Process deployer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                classPath, Execute.class.getName(), option + ":" + port).redirectErrorStream(true).start();
        try {
            // The layout is status at 2i, body at 2i+1, and the child's output last. For example,
            // two paths give five entries, with the output at index 4.
            String[] answers = new String[2 * paths.length + 1];
            // i is advanced only inside the index on the body line, after a full answer, so a
            // refused connection retries the same path.
            for (int i = 0, tries = 0; i < paths.length;) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + paths[i]).openConnection();
                    int status = connection.getResponseCode();
                    // HttpURLConnection's getInputStream throws for statuses 400 and above, so
                    // those bodies (the 404 and 403 answers) are read from the error stream.
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    answers[2 * i] = String.valueOf(status);
                    // The post-increment stores the body at 2i+1 with the old i, then moves on to
                    // the next path.
                    answers[2 * i++ + 1] = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                } catch (ConnectException notYet) {
                    // Gives up after about 300 retries 100 ms apart, roughly 30 seconds, or at
                    // once when the child has already exited. Either way, the exception carries
                    // what the child printed.
                    if (tries++ > 300 || !deployer.isAlive()) {
                        throw new IOException(new String(deployer.getInputStream().readAllBytes(), StandardCharsets.UTF_8), notYet);
                    }
                    Thread.sleep(100);
                }
            }
            // Without the flush the newline could stay buffered and the child would never see it.
            // Reading the output to its end then waits until the child closes it.
            deployer.getOutputStream().write('\n');
            deployer.getOutputStream().flush();
            answers[2 * paths.length] = new String(deployer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The child's output serves as the assertion message, so a failed shutdown shows what
            // the deployer printed.
            assertEquals(answers[2 * paths.length], 0, deployer.waitFor());
            assertTrue(answers[2 * paths.length], answers[2 * paths.length].contains("Server stopped"));
            return answers;
        } finally {
            // Runs on every path. If the connect loop or an assertion fails, this kills a child
            // that is still running.
            deployer.destroyForcibly();
        }
    }

    @Test
    public void theHelperAnswersAMessagesSchema() throws Exception {
        // The lookup folder goes before the test's own class path, so its transform.properties is
        // found first.
        String[] answers = deployAndGet("-dynamicforms", sampleLookup(folder) + File.pathSeparator
                + System.getProperty("java.class.path"), "/dynamicformshelper/Order", "/dynamicformshelper/Nothing");
        assertEquals(answers[1], "200", answers[0]);
        // Whitespace is removed so the prefix and property checks do not depend on how the JSON is
        // formatted.
        String schema = answers[1].replaceAll("\\s", "");
        assertTrue(schema, schema.startsWith("{\"Order\":{\"type\":\"object\",\"properties\":{\"Records\":{\"type\":\"array\""));
        assertTrue(schema, schema.contains("\"Quantity\":{\"type\":\"integer\",\"format\":\"int32\"}"));
        // answers[2] is the status for the second path, Nothing.
        assertEquals("404", answers[2]);
        // answers[4] is what the child printed, not a response body.
        assertTrue(answers[4], answers[4].contains("/rest/<servicePath>"));
    }

    /** A port already in use fails the deployment, and Execute ends with its failure code. */
    @Test
    public void aPortInUseFailsTheDeployment() throws Exception {
        // The socket stays open for the whole child run, so the port remains taken.
        try (ServerSocket taken = new ServerSocket(0)) {
            Process deployer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), Execute.class.getName(), "-dynamicforms:" + taken.getLocalPort())
                    .redirectErrorStream(true).start();
            // Closing stdin at once leaves the child nothing to wait for. Reading its output to
            // the end then waits until it has exited.
            deployer.getOutputStream().close();
            String printed = new String(deployer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(printed, 255, deployer.waitFor());
        }
    }

    @Test
    public void withoutARuntimeLicenceTheHelperAnswersTheRefusal() throws Exception {
        // Without the tests' REST descriptors, so that only the helper is deployed.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        String[] answers = deployAndGet("-dynamicforms", classPath, "/dynamicformshelper/");
        // The refusal comes as a 403 body. The child's printed output, answers[2], reports that no
        // REST services were found.
        assertEquals(answers[1], "403", answers[0]);
        assertTrue(answers[1], answers[1].contains("License file is either invalid, or not available"));
        assertTrue(answers[2], answers[2].contains("No REST Services Found"));
    }
}
