package com.ixnodor.transform.runtime.external.client.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RuntimeLicenseException;
import com.ixnodor.transform.runtime.rest.server.RestServerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execute and ExecuteMany run the sample cartridge's order flow on an input file through the
 * runtime server, which the first lookup starts; without a runtime licence the server refuses, and
 * each run reports the failure.
 */
public class ExecuteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSampleFlowIsRefusedWithoutARuntimeLicence() throws Exception {
        File input = folder.newFile("order.csv");
        try (FileWriter w = new FileWriter(input)) {
            w.write("1,Widget,2\n");
        }
        String[] args = {"OrderFlowString", input.getPath()};
        try {
            new Execute().run(args[0], new CommandLineArguments(new String[] {input.getPath()}, null),
                    new CommandLineOutput(new PrintStream(new ByteArrayOutputStream())));
            fail("the runtime must not run without a licence");
        } catch (RuntimeLicenseException e) {
            assertTrue(e.getMessage().contains("License"));
        }
        assertFalse(new Execute().runCommandLine(args, new PrintStream(new ByteArrayOutputStream())));
    }

    /** ExecuteMany runs the command once, then again for each line it reads, until its input ends. */
    @Test
    public void executeManyRunsAgainForEachLineOfInput() throws Exception {
        File input = folder.newFile("order.csv");
        File logging = folder.newFile("log4j.properties");
        Files.write(logging.toPath(), ("log4j.rootLogger=ERROR, out\nlog4j.appender.out=org.apache.log4j.ConsoleAppender\n"
                + "log4j.appender.out.layout=org.apache.log4j.PatternLayout\n").getBytes(StandardCharsets.UTF_8));
        Process many = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dlog4j.configuration=" + logging.toURI(), "-cp", System.getProperty("java.class.path"),
                ExecuteMany.class.getName(), "OrderFlowString", input.getPath()).redirectErrorStream(true).start();
        many.getOutputStream().write("again\n".getBytes(StandardCharsets.UTF_8));
        many.getOutputStream().close();
        String printed = new String(many.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(printed, 0, many.waitFor());
        assertEquals(printed, 2, printed.split(RuntimeLicenseException.class.getName(), -1).length - 1);
    }

    /** Through the test's own lookup the calls begin behind the licence check: the flow's output is printed. */
    @Test
    public void theSampleFlowRunsOnAnInputFile() throws Exception {
        String out = runSampleFlow();
        assertTrue(out, out.contains("<Account_Number>P-A1</Account_Number>"));
    }

    /** Runs the sample flow on an order and a prefix file with the options given, through the test's own lookup; gives what it printed. */
    private String runSampleFlow(String... options) throws Exception {
        File input = folder.newFile("order.csv");
        Files.write(input.toPath(), "A1,BUY,IBM,100.5,10,20240102\n".getBytes(StandardCharsets.UTF_8));
        File prefix = folder.newFile("prefix.txt");
        Files.write(prefix.toPath(), "P-".getBytes(StandardCharsets.UTF_8));
        LookupContextFactory.setDefaultFactory(new LookupContextFactory() {
            public LookupContext createLookupContext(Hashtable props) {
                return RestServerTest.sampleLookup();
            }
        });
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        boolean ran;
        try {
            String[] args = java.util.Arrays.copyOf(options, options.length + 3);
            System.arraycopy(new String[] {"OrderFlowString", input.getPath(), prefix.getPath()}, 0, args, options.length, 3);
            ran = new Execute().runCommandLine(args, new PrintStream(printed, true, "UTF-8"));
        } finally {
            LookupContextFactory.setDefaultFactory(null);
        }
        String out = printed.toString("UTF-8");
        assertTrue(out, ran);
        return out;
    }

    /** -folder names the root folder; the inputs are still read in their default encoding. */
    @Test
    public void theFolderOptionLeavesTheEncodingAlone() throws Exception {
        String out = runSampleFlow("-folder", folder.getRoot().getPath());
        assertTrue(out, out.contains("<Account_Number>P-A1</Account_Number>"));
    }

    /** A warm-up of no seconds ends at once, and the timed run follows. */
    @Test(timeout = 60000)
    public void aWarmupOfNoSecondsEnds() throws Exception {
        String out = runSampleFlow("-perf:1", "-warmup:0s");
        assertTrue(out, out.contains("Transformations/sec"));
    }

    /** A batch test adds each record to the simulator's default output; all of them are kept, in order. */
    @Test
    public void theSimulatorKeepsEveryRecordABatchAdds() {
        SimulatorOutput output = new SimulatorOutput();
        output.addDefaultOutput("<Order>1</Order>");
        output.addDefaultOutput("<Order>2</Order>");
        assertEquals("<Order>1</Order>\n<Order>2</Order>", output.getResult().get("Default"));
    }
}
