/*
 * Builds a TestResults model by hand and renders it as an HTML report of the REPORT_TYPE_VOLANTE
 * type into a temporary folder. The model has one suite in module pay, two cases, and a status for
 * the suite and for each case. The assertions fix the output layout: generate returns the path of
 * an index file, and images are copied under resources. The overview links each suite to a page
 * named module-suite, with .xml dropped from the suite name. Case names and messages are
 * HTML-escaped on that page.
 */
package com.ixnodor.transform.util.test.report;

import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestGroupResult;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestReportGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void htmlReportOfTheOwnTypeListsSuitesAndCases() throws Exception {
        // The suite name orders.xml becomes the link text orders and, with module pay, the page
        // pay-orders.html.
        TestSuite suite = new TestSuite("orders.xml");
        suite.setModule("pay");
        TestCase passed = new TestCase();
        passed.setName("valid order");
        TestCase failed = new TestCase();
        // The angle brackets in this name and in the message below must appear as &lt; and &gt; in
        // the suite page.
        failed.setName("bad <amount>");
        suite.add(passed);
        suite.add(failed);

        TestResults results = new TestResults();
        results.add(suite);
        // The suite gets its own status, separate from its cases, and each result is attached to
        // its suite or case object through setResult.
        TestGroupResult suiteResult = new TestGroupResult();
        suiteResult.setStatus(TestResult.Status.Error);
        results.setResult(suite, suiteResult);
        TestCaseResult passedResult = new TestCaseResult(passed, null, null);
        passedResult.setStatus(TestResult.Status.Success);
        results.setResult(passed, passedResult);
        TestCaseResult errorResult = new TestCaseResult(failed, null, null);
        errorResult.setStatus(TestResult.Status.Error);
        errorResult.setMessage("amount < 0");
        results.setResult(failed, errorResult);

        TestReportOptions options = new TestReportOptions();
        options.setType(TestReportOptions.REPORT_TYPE_VOLANTE);
        options.setFormat(TestReportOptions.REPORT_FORMAT_HTML);
        // The checks below resolve overview.html, pay-orders.html and resources/skipped.gif
        // against this directory.
        options.setToDir(tmp.getRoot().getPath());
        String index = new TestReportGenerator().generate(results, options);

        assertTrue(new File(index).isFile());
        assertTrue(new File(tmp.getRoot(), "resources/skipped.gif").isFile());
        String overview = new String(Files.readAllBytes(new File(tmp.getRoot(), "overview.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(overview, overview.contains("<a href=\"pay-orders.html\">orders</a>"));
        String page = new String(Files.readAllBytes(new File(tmp.getRoot(), "pay-orders.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("bad &lt;amount&gt;") && page.contains("amount &lt; 0"));
    }
}
