package com.ixnodor.transform.runtime.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;

import java.io.File;
import java.io.FileWriter;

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

    @Test
    public void theExtendedEngineRunsItsSuitesOnItsThreadPool() throws Exception {
        TestEngineImplExt engine = new TestEngineImplExt();
        engine.setTestSuiteFiles(new java.util.ArrayList<String>(java.util.Collections.singletonList(suite().getPath())));
        assertRefused((TestResults) engine.run());
    }
}
