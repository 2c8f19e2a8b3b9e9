/*
 * AllTestHTML calls generate once per suite. The suite's items are flattened depth first into
 * TestResultPairs, which the testsuite template renders as rows. Each failed test case then gets a
 * page made from the diffs of its failed output parameters. The suite and diff file names come
 * from public static helpers, so TestResultPair.getLink produces the same names the pages are
 * written under, with characters that are not allowed in file names replaced.
 */
package com.ixnodor.transform.util.test.report.volante;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.diff.DiffUtil;
import com.ixnodor.transform.util.diff.TextFile;
import com.ixnodor.transform.util.template.TemplateUtil;
import com.ixnodor.transform.util.test.Parameter;
import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestComparisonOptions;
import com.ixnodor.transform.util.test.TestGroup;
import com.ixnodor.transform.util.test.TestItem;
import com.ixnodor.transform.util.test.TestOutput;
import com.ixnodor.transform.util.test.TestPropertiesHelper;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.TestSuiteResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class generates HTML for a single test suite. The contents include a table showing the results of the tests. If a
 * test fails, a diff HTML file is generated for it, holding the diff of each failed output parameter in turn.
 */
public class TestSuiteHTML {

    /**
     * Writes the suite page before any diff page, so a template failure throws before diffs are
     * made. An unreadable output file only leaves its own diff empty.
     */
    void generate(String outputDir, TestSuite testSuite, TestSuiteResult testSuiteResult) throws Exception {
        String fileName = getTestSuiteFileName(testSuite);
        File file = new File(outputDir, fileName);

        List list = prepareTestCaseList(testSuite, testSuiteResult);
        Map props = new HashMap();
        props.put("items", list);
        // The suite summary is prepared here, apart from the one each group pair holds.
        props.put("summary", testSuiteResult.prepareSummary(testSuite));
        props.put("suite", testSuite);
        props.put("util", new ReportUtil());

        TemplateUtil.mergeResourceTemplate(AllTestHTML.getBaseName() + '/' + "vm/testsuite.html",
                file.getAbsolutePath(), props);

        for (int i = 0; i < list.size(); i++) {
            TestResultPair testResultPair = (TestResultPair)list.get(i);
            TestItem testItem = testResultPair.getTestItem();
            if (testItem instanceof TestCase) {
                TestCase testCase = (TestCase)testItem;
                // Because getStatus reads a missing result as Skipped, only cases with an actual
                // Failed result reach the cast below, which expects that result to be a
                // TestCaseResult.
                if (testResultPair.getStatus() == TestResult.Status.Failed) {
                    TestCaseResult testResult = (TestCaseResult)testResultPair.getTestResult();
                    StringBuffer diffs = new StringBuffer();
                    Map<String, TestCaseResult.ParameterResult> parameterResults = testResult.getParameterResults();
                    Iterator<Map.Entry<String, TestCaseResult.ParameterResult>> iterator = parameterResults.entrySet()
                            .iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = iterator.next();
                        String name = (String)entry.getKey();
                        TestCaseResult.ParameterResult value = (TestCaseResult.ParameterResult)entry.getValue();
                        // Parameters that passed add nothing; the diffs follow the map's iteration
                        // order.
                        if (value.getStatus() == TestResult.Status.Failed) {
                            // The case's test properties set how text is compared in the diff.
                            TestComparisonOptions testComparisonOptions = TestPropertiesHelper
                                    .getTestComparisonOptions(testCase);
                            diffs.append(generateDiffHTML(testCase, testResult, name, testComparisonOptions));
                        }
                    }
                    // The case has one diff page, the one its row links to, so the diffs of all its
                    // failed parameters go into that page together.
                    if (diffs.length() > 0)
                        IOUtil.write(getDiffHTMLFileName(testCase, outputDir), diffs.toString());
                }
            }
        }

    }

    /**
     * Diffs the actual output against the expected output and returns the diff as HTML. An
     * IOException is printed and gives "", so one unreadable file does not stop the rest of the
     * report.
     */
    private String generateDiffHTML(TestCase testCase, TestCaseResult testResult, String paramName,
            TestComparisonOptions testComparisonOptions) {
        try {
            TestOutput testOutput = testResult.getTestOutput();
            Parameter output = testOutput.getParameter(paramName);
            Parameter expectedOutput = testResult.getExpectedOutput().getParameter(paramName);
            // Each parameter value is used as the path of a file: the actual output and the
            // expected output that are read and compared.
            String outFile = output.getValue();
            String expectedFile = expectedOutput.getValue();
            TextFile outText = new TextFile(outFile);
            TextFile expectedText = new TextFile(expectedFile);
            // diffFiles computes the differences under the chosen text comparison option, and
            // prepareHTMLReport renders them together with both texts.
            return DiffUtil.prepareHTMLReport(outText, expectedText,
                    DiffUtil.diffFiles(outText, expectedText, testComparisonOptions.getTextComparisonOption()));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * generate writes to this absolute path, while TestResultPair links to the relative name.
     */
    public static String getDiffHTMLFileName(TestCase testCase, String outputDir) {
        File file = new File(outputDir, getDiffHTMLRelativeFileName(testCase));
        return file.getAbsolutePath();
    }

    public static String getTestSuiteFileName(TestSuite testSuite) {
        // E.g. module "core" and suite "Dates" give "core-Dates.html".
        return makePath(testSuite.getModule() + '-' + testSuite.getName() + ".html");
    }

    public static String getDiffHTMLRelativeFileName(TestCase testCase) {
        String name = testCase.getName();
        TestSuite testSuite = testCase.getTestSuite();
        String testSuiteName = testSuite.getName();
        String module = testSuite.getModule();
        // Module, suite and case names joined by '-', e.g. "core-Dates-leapYear.html". This is one
        // name per case, so all failed parameters of a case share one page.
        String outputFile = module + '-' + testSuiteName + '-' + name + ".html";
        return makePath(outputFile);
    }

    private static String makePath(String outputFile) {
        // The regex is a character class of backslash, '/', ':', '*', '?', '<', '>' and '|', and
        // each match is replaced by '_'. E.g. "a/b-x:y.html" becomes "a_b-x_y.html". The '-'
        // separators and '.' are kept.
        outputFile = outputFile.replaceAll("[\\\\\\\\/:*?<>|]", "_");
        return outputFile;
    }

    private static List prepareTestCaseList(TestSuite testSuite, TestSuiteResult testSuiteResult) {
        List toRet = new ArrayList();

        prepareTestCaseList(testSuite, testSuiteResult, toRet);
        return toRet;

    }

    /**
     * Pre-order walk: each item is added before the items of its own group, so a group row is
     * followed directly by its contents. The group passed in is not added itself, only what it
     * holds.
     */
    private static void prepareTestCaseList(TestGroup testGroup, TestSuiteResult testSuiteResult, List toRet) {
        List<TestItem> testItems = testGroup.getTestItems();
        for (int i = 0; i < testItems.size(); i++) {
            TestItem testItem = testItems.get(i);

            testSuiteResult.getResult(testItem);
            // Each pair looks up its own result and, for groups, prepares its summary.
            toRet.add(new TestResultPair(testItem, testSuiteResult));

            if (testItem instanceof TestGroup)
                prepareTestCaseList((TestGroup)testItem, testSuiteResult, toRet);
        }

    }

}
