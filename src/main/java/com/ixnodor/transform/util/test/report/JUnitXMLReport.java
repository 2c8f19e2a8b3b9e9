/*
 * Writes test suites and their results as JUnit-style XML, one testsuite element per suite holding
 * a testcase element for each reported case, with tags built by XMLWriterUtil. Every public form
 * ends in the package-private builder, which returns one suite's XML in a StringBuffer. The list
 * form wraps several of these in a testsuites element; the file and writer forms emit a single
 * suite with no wrapper. Counts come from the summary TestResults prepares, and per-case timing
 * and messages from each TestCaseResult.
 */
package com.ixnodor.transform.util.test.report;

import com.ixnodor.transform.util.DateUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestGroup;
import com.ixnodor.transform.util.test.TestGroupResult;
import com.ixnodor.transform.util.test.TestItem;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.TestSummary;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class JUnitXMLReport {
    public static final String FORMAT = "%Y-%M-%DT%h:%m:%s";

    public static final String ID = "id";
    public static final String PACKAGE = "package";
    public static final String TESTSUITES = "testsuites";
    public static final String TESTSUITE = "testsuite";

    public static final String TESTCASE = "testcase";
    public static final String ERROR = "error";
    public static final String FAILURE = "failure";

    public static final String SYSTEM_ERR = "system-err";
    public static final String SYSTEM_OUT = "system-out";

    public static final String ATTR_PACKAGE = "package";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_TIME = "time";
    public static final String ATTR_ERRORS = "errors";
    public static final String ATTR_FAILURES = "failures";
    public static final String ATTR_TESTS = "tests";
    public static final String ATTR_SKIPPED = "skipped";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_MESSAGE = "message";

    public static final String PROPERTIES = "properties";
    public static final String PROPERTY = "property";
    public static final String ATTR_VALUE = "value";

    public static final String ATTR_CLASSNAME = "classname";
    public static final String ATTR_ID = "id";

    public static final String TIMESTAMP = "timestamp";

    String HOSTNAME = "hostname";

    XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();

    /**
     * Numbers suites by their list position, so the first gets id 0. The writer is appended to but
     * neither flushed nor closed here.
     */
    public void prepareReport(List<TestSuite> testSuites, TestResults testResults, Writer writer) throws IOException {
        StringBuffer toRet = new StringBuffer();
        writer.append(xmlWriterUtil.startTag(TESTSUITES));
        for (int i = 0; i < testSuites.size(); i++) {
            TestSuite testSuite = testSuites.get(i);
            StringBuffer stringBuffer = prepareReport(testSuite, testResults, i);
            writer.append(stringBuffer);
        }
        writer.append(xmlWriterUtil.endTag(TESTSUITES));
    }

    public void prepareReport(TestSuite testSuite, TestResults testResults, String fileName) throws IOException {
        // FileWriter replaces any existing file and uses the platform default encoding. Closing
        // the buffered writer below also flushes it.
        Writer fileWriter = new BufferedWriter(new FileWriter(fileName));
        prepareReport(testSuite, testResults, fileWriter);
        fileWriter.close();
    }

    /**
     * The form the test engine calls. The report's content depends on neither the folder nor the
     * options, so this writes the same file as the three-argument form.
     */
    public void prepareReport(TestSuite testSuite, TestResults testResults, String fileName, String reportDir,
            TestReportOptions reportOptions) throws IOException {
        prepareReport(testSuite, testResults, fileName);
    }

    public void prepareReport(TestSuite testSuite, TestResults testResults, Writer writer) throws IOException {
        // Always uses id 0 and adds no testsuites wrapper, so the output holds one testsuite
        // element.
        StringBuffer stringBuffer = prepareReport(testSuite, testResults, 0);
        writer.append(stringBuffer);
    }

    StringBuffer prepareReport(TestSuite testSuite, TestResults testResults, int id) {
        StringBuffer toRet = new StringBuffer();
        // Expects a TestGroupResult recorded for the suite, since its time, host and elapsed time
        // are read without a null check.
        TestGroupResult testGroupResult = (TestGroupResult)testResults.getResult(testSuite);
        TestSummary testSummary = testResults.prepareSummary(testSuite);

        String name = testSuite.getName();

        // A non-empty module is prefixed with a dot, so module billing and suite login give
        // billing.login.
        if (StringUtils.isNotEmpty(testSuite.getModule())) {
            name = testSuite.getModule() + "." + name;
        }

        // The tests count comes from the summary, so it includes cases with no result or a Skipped
        // status, which the testcase elements leave out. time is elapsed nanoseconds over 1e9, so
        // 1,500,000,000 is written as 1.5.
        toRet.append(xmlWriterUtil.startTagWithAttrIgnoreEmpty(
                TESTSUITE,
                new String[] {
                        ATTR_NAME, name,
                        TIMESTAMP, DateUtils.formatDate(testGroupResult.getTime(), "yyyy-MM-dd HH:mm:ss"),
                        HOSTNAME, testGroupResult.getHostName(),
                        ATTR_TESTS, Integer.toString(testSummary.getTestCases()),
                        ATTR_FAILURES, Integer.toString(testSummary.getFailedTestCases()),
                        ATTR_ERRORS, Integer.toString(testSummary.getErrorTestCases()),
                        ATTR_TIME, Double.toString(testGroupResult.getElapsedTime() / 1e9),
                        ID, Integer.toString(id),
                        ATTR_PACKAGE, testSuite.getModule() }));

        // Runs between the start tag and the empty system-out and system-err elements, so the
        // cases sit inside the testsuite ahead of them.
        prepareTestItems(testSuite, testResults, toRet);

        //output for system-out
        toRet.append(xmlWriterUtil.tagValue(SYSTEM_OUT, ""));

        //output for system-err
        toRet.append(xmlWriterUtil.tagValue(SYSTEM_ERR, ""));

        toRet.append(xmlWriterUtil.endTag(TESTSUITE));
        return toRet;
    }

    /**
     * Walks the group tree depth first and writes every case straight into the one suite buffer,
     * so nested groups are flattened and get no element of their own.
     */
    private void prepareTestItems(TestGroup testGroup, TestResults testResults, StringBuffer toRet) {

        List<TestItem> testItems = testGroup.getTestItems();

        for (int i = 0; i < testItems.size(); i++) {
            TestItem testItem = testItems.get(i);
            if (testItem instanceof TestGroup) {
                prepareTestItems((TestGroup)testItem, testResults, toRet);
            }
            if (testItem instanceof TestCase) {
                TestCase testCase = (TestCase)testItem;
                TestCaseResult testCaseResult = (TestCaseResult)testResults.getResult(testCase);
                // Cases with no result, or with a Skipped status, are left out of the XML
                // entirely.
                if (testCaseResult != null) {

                    String time = (testCaseResult != null) ? Double.toString(testCaseResult.getElapsedTime() / 1e9)
                            : null;
                    TestResult.Status status = (testCaseResult != null) ? testCaseResult.getStatus()
                            : TestResult.Status.Skipped;

                    if (status != TestResult.Status.Skipped) {

                        // classname takes the case's test entity; a Success case gets a testcase
                        // element with no child.
                        toRet.append(xmlWriterUtil.startTagWithAttr(TESTCASE, new String[] {

                                ATTR_NAME, testCase.getName(), ATTR_CLASSNAME, testCase.getTestEntity(),

                                ATTR_TIME, time }));

                        //writing error report
                        if (status == TestResult.Status.Error) {
                            // Error and Failed map to separate error and failure children, each
                            // carrying the result message as text with no attributes.
                            toRet.append(xmlWriterUtil.tagValueWithAttrib(ERROR, testCaseResult.getMessage(),
                                    new String[0]));
                        }

                        //writing failure report
                        if (status == TestResult.Status.Failed) {
                            toRet.append(xmlWriterUtil.tagValueWithAttrib(FAILURE, testCaseResult.getMessage(),
                                    new String[0]));
                        }

                        toRet.append(xmlWriterUtil.endTag(TESTCASE));

                    }

                }

            }

        }

    }
}
