/*
 * Builds TestResults by hand, runs TestReportGenerator with HTML output of the REPORT_TYPE_VOLANTE
 * type into a temporary folder, and reads the generated files back. Each suite, case and result is
 * registered with TestResults through add and setResult before generate is called. The checks
 * cover the overview link, the per-suite page, the copied image resource, HTML escaping, and the
 * diff page of a failed case.
 */
package com.ixnodor.transform.util.test.report;

import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.util.test.Parameter;
import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestGroupResult;
import com.ixnodor.transform.util.test.TestOutput;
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

    /**
     * Each test gets a fresh folder, which JUnit deletes afterwards, so report files from one test
     * never reach the other.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void htmlReportOfTheOwnTypeListsSuitesAndCases() throws Exception {
        TestSuite suite = new TestSuite("orders.xml");
        suite.setModule("pay");
        TestCase passed = new TestCase();
        passed.setName("valid order");
        TestCase failed = new TestCase();
        // The angle brackets here and in the message below must come out escaped as &lt; and &gt;
        // in the suite page.
        failed.setName("bad <amount>");
        suite.add(passed);
        suite.add(failed);

        TestResults results = new TestResults();
        results.add(suite);
        TestGroupResult suiteResult = new TestGroupResult();
        suiteResult.setStatus(TestResult.Status.Error);
        results.setResult(suite, suiteResult);
        // No outputs are attached here; the second test passes them in these two positions.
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
        options.setToDir(tmp.getRoot().getPath());
        String index = new TestReportGenerator().generate(results, options);

        // generate returns the path of the index page it wrote.
        assertTrue(new File(index).isFile());
        assertTrue(new File(tmp.getRoot(), "resources/skipped.gif").isFile());
        String overview = new String(Files.readAllBytes(new File(tmp.getRoot(), "overview.html").toPath()), StandardCharsets.UTF_8);
        // The page name joins module and suite name with a hyphen and drops the .xml extension, so
        // pay and orders.xml give pay-orders.html. The page text is passed as the failure message,
        // so a mismatch shows it.
        assertTrue(overview, overview.contains("<a href=\"pay-orders.html\">orders</a>"));
        String page = new String(Files.readAllBytes(new File(tmp.getRoot(), "pay-orders.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("bad &lt;amount&gt;") && page.contains("amount &lt; 0"));
    }

    /**
     * Writes one file per name, called prefix + name + ".txt", holding the text at the same index,
     * and wraps each as a FILE parameter with that name. The texts array must be at least as long
     * as names, or the loop fails.
     */
    private TestOutput output(String prefix, String[] names, String[] texts) throws Exception {
        TestOutput output = new TestOutput();
        for (int i = 0; i < names.length; i++) {
            File file = tmp.newFile(prefix + names[i] + ".txt");
            Files.write(file.toPath(), texts[i].getBytes(StandardCharsets.UTF_8));
            Parameter parameter = new Parameter(file.getPath(), Parameter.FILE);
            parameter.setName(names[i]);
            output.addParameter(parameter);
        }
        return output;
    }

    @Test
    public void diffPageOfAFailedCaseShowsEveryFailedOutput() throws Exception {
        TestSuite suite = new TestSuite("orders.xml");
        suite.setModule("pay");
        TestCase failed = new TestCase();
        failed.setName("two outputs");
        suite.add(failed);

        TestResults results = new TestResults();
        results.add(suite);
        TestGroupResult suiteResult = new TestGroupResult();
        suiteResult.setStatus(TestResult.Status.Failed);
        results.setResult(suite, suiteResult);
        String[] names = { "ack", "ledger" };
        // The actual outputs go second and the expected ones third, the same order in which the
        // diff headings name them.
        TestCaseResult failedResult = new TestCaseResult(failed,
                output("actual-", names, new String[] { "ack got\n", "ledger got\n" }),
                output("expected-", names, new String[] { "ack wanted\n", "ledger wanted\n" }));
        failedResult.setStatus(TestResult.Status.Failed);
        failedResult.addParameterResult("ack", TestResult.Status.Failed);
        failedResult.addParameterResult("ledger", TestResult.Status.Failed);
        results.setResult(failed, failedResult);

        TestReportOptions options = new TestReportOptions();
        options.setType(TestReportOptions.REPORT_TYPE_VOLANTE);
        options.setFormat(TestReportOptions.REPORT_FORMAT_HTML);
        options.setToDir(tmp.getRoot().getPath());
        new TestReportGenerator().generate(results, options);

        // The diff page adds the case name, space included, to the suite page name.
        String diff = new String(Files.readAllBytes(new File(tmp.getRoot(), "pay-orders-two outputs.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(diff, diff.contains("actual-ack.txt vs expected-ack.txt") && diff.contains("actual-ledger.txt vs expected-ledger.txt"));
    }
}
