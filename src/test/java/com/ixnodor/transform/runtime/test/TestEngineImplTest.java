package com.ixnodor.transform.runtime.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.rest.server.RestServerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test engines run a suite whose case sends an order file through the sample cartridge's
 * flow; the runtime refuses without a licence, and the case ends in error with that refusal.
 */
public class TestEngineImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File suite() throws Exception {
        try (FileWriter w = new FileWriter(new File(folder.getRoot(), "order.csv"))) {
            w.write("1,Widget,2\n");
        }
        File suite = new File(folder.getRoot(), "orders.xml");
        try (FileWriter w = new FileWriter(suite)) {
            w.write("<testsuite><name>orders</name><test><name>order1</name><entity>OrderFlowString</entity>"
                    + "<output><directory>out</directory></output><input><param format=\"file\">order.csv</param></input></test></testsuite>");
        }
        return suite;
    }

    private static void assertRefused(TestResults results) {
        TestSuite testSuite = results.getTestSuites().get(0);
        TestCase order = (TestCase) testSuite.getItem("order1");
        TestResult result = results.getResult(order);
        assertEquals(TestResult.Status.Error, result.getStatus());
        assertTrue(result.getMessage(), result.getMessage().contains("License"));
    }

    @Test
    public void aSuiteCaseRunsThroughTheRuntimeAndReportsItsRefusal() throws Exception {
        TestEngineImpl engine = new TestEngineImpl();
        assertRefused(engine.runPrintResults(suite().getPath()));
    }

    /** A bare pattern on the command line takes the suites of the working folder (the engine's main). */
    @Test
    public void theCommandLineTakesTheSuitesABarePatternNames() throws Exception {
        File suite = new File("TestEngineImplTest-orders.xml");
        Files.copy(suite().toPath(), suite.toPath());
        try {
            TestEngineImpl engine = new TestEngineImpl();
            engine.runCommandLine(new String[] { "TestEngineImplTest-*.xml" });
            assertEquals("[" + suite.getAbsolutePath() + "]", engine.getTestSuiteFiles().toString());
        } finally {
            suite.delete();
        }
    }

    @Test
    public void theExtendedEngineRunsItsSuitesOnItsThreadPool() throws Exception {
        TestEngineImplExt engine = new TestEngineImplExt();
        engine.setTestSuiteFiles(new java.util.ArrayList<String>(java.util.Collections.singletonList(suite().getPath())));
        assertRefused((TestResults) engine.run());
    }

    /** The extended engine's main writes its results to a file named without a folder, in the working folder. */
    @Test
    public void theExtendedEngineWritesItsResultsToAPlainFileName() throws Exception {
        File suite = suite();
        Process ext = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), TestEngineImplExt.class.getName(), "results.bin", suite.getPath())
                .directory(folder.getRoot()).redirectErrorStream(true).start();
        String printed = new String(ext.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(printed, 0, ext.waitFor());
        assertRefused(new TestEngineImpl().readResultsFromFile(new File(folder.getRoot(), "results.bin").getPath()));
    }

    /** The file that -dumpresult names holds the results of every suite run, not only the last one's. */
    @Test
    public void theDumpedResultsHoldEverySuite() throws Exception {
        File first = suite();
        write("orders2.xml", new String(Files.readAllBytes(first.toPath()), "UTF-8").replace("<name>orders</name>", "<name>orders2</name>"));
        File dump = new File(folder.getRoot(), "results.bin");
        TestEngineImpl engine = new TestEngineImpl();
        engine.runCommandLine(new String[] { "-dumpresult", dump.getPath(), first.getPath(), new File(folder.getRoot(), "orders2.xml").getPath() });
        assertEquals(2, engine.readResultsFromFile(dump.getPath()).getTestSuites().size());
    }

    /** A suite forked without a class path of its own runs in a JVM on this one's class path. */
    @Test
    public void aForkedSuiteRunsOnThisClassPath() throws Exception {
        TestEngineImpl engine = new TestEngineImpl();
        assertRefused(engine.runTestSuiteForked(java.util.Collections.singletonList(suite().getPath()),
                java.util.Collections.<String>emptyList()));
    }

    /** A coverage run's chosen cases are the only ones its forked child runs. */
    @Test
    public void aForkedSuiteRunsOnlyTheChosenCoverageCases() throws Exception {
        File suite = suite();
        String text = new String(Files.readAllBytes(suite.toPath()), "UTF-8");
        String order = text.substring(text.indexOf("<test>"), text.indexOf("</testsuite>"));
        write("orders.xml", text.replace("</testsuite>", order.replace("order1", "order2") + "</testsuite>"));
        TestEngineImpl engine = new TestEngineImpl();
        engine.consumeOptions(new String[] { "-coverageTestCases:order2" });
        TestResults results = engine.runTestSuiteForked(java.util.Collections.singletonList(suite.getPath()),
                java.util.Collections.<String>emptyList());
        assertEquals(TestResult.Status.Skipped, results.getResult((TestCase) results.getTestSuites().get(0).getItem("order1")).getStatus());
    }

    /**
     * Through the test's own lookup the case begins behind the licence check: the flow runs, its
     * two outputs are written and compared with the expected ones. The case names its output and
     * expected folders but no error folders, so those fall back to its own output and expected
     * folders.
     */
    @Test
    public void aSuiteCaseRunsTheSampleFlowAndMatchesItsExpectedOutput() throws Exception {
        File suite = suite();
        write("order.csv", "A1,BUY,IBM,100.5,10,20240102\n");
        write("prefix.txt", "P-");
        write("expected/orderoutputType.csv", "Normal");
        write("expected/order.csv", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Order>\n\t<Records>\n"
                + "\t\t<Account_Number>P-A1</Account_Number>\n\t\t<Order_Type>B</Order_Type>\n\t\t<Symbol>IBM</Symbol>\n"
                + "\t\t<Price>100.5</Price>\n\t\t<Quantity>10</Quantity>\n\t\t<Trade_Date>2024-01-02</Trade_Date>\n"
                + "\t</Records>\n</Order>\n");
        write("orders.xml", new String(Files.readAllBytes(suite.toPath()), "UTF-8")
                .replace("</input>", "<param format=\"file\">prefix.txt</param></input>")
                .replace("</output>", "<name>${name}${outputName}.${ext}</name>"
                        + "<error><name>${name}.err.${ext}</name></error></output>"
                        + "<expected><directory>expected</directory></expected>"));
        LookupContextFactory.setDefaultFactory(new LookupContextFactory() {
            public LookupContext createLookupContext(Hashtable props) {
                return RestServerTest.sampleLookup();
            }
        });
        TestResults results;
        try {
            results = new TestEngineImpl().runPrintResults(suite.getPath());
        } finally {
            LookupContextFactory.setDefaultFactory(null);
        }
        TestResult result = results.getResult((TestCase) results.getTestSuites().get(0).getItem("order1"));
        assertEquals(result.getMessage(), TestResult.Status.Success, result.getStatus());
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
