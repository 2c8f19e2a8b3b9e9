/*
 * Wraps one test item and its result so that report templates can read name, icon, status, link,
 * message, timing and counts through plain getters. The constructor prepares a summary only for
 * groups, suites included, and the count and time getters read it; other items fall back to fixed
 * values. Link and image paths are relative to the report folder: links match the file names
 * TestSuiteHTML writes, and images match what AllTestHTML copies into resources. Depth and indent
 * come from walking parent links up to the enclosing suite.
 */
package com.ixnodor.transform.util.test.report.volante;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestGroup;
import com.ixnodor.transform.util.test.TestItem;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.TestSuiteResult;
import com.ixnodor.transform.util.test.TestSummary;

public class TestResultPair {

    TestItem testItem;
    private TestSuiteResult testSuiteResult;
    TestResult testResult;
    /**
     * Stays null for any item that is not a TestGroup.
     */
    TestSummary testSummary;

    /**
     * Indent added per nesting level; getIndent multiplies it by getDepth.
     */
    public static final int INDENT = 12;

    /**
     * Looks up the item's result in the suite result; a null result is later read as Skipped by
     * getStatus.
     */
    TestResultPair(TestItem testItem, TestSuiteResult testSuiteResult) {
        this(testItem, testSuiteResult, testSuiteResult.getResult(testItem));
    }

    TestResultPair(TestItem testItem, TestSuiteResult testSuiteResult, TestResult testResult) {
        this.testItem = testItem;
        this.testSuiteResult = testSuiteResult;
        this.testResult = testResult;
        // A TestSuite is also a TestGroup, so suites get a summary here too.
        if (testItem instanceof TestGroup) {
            this.testSummary = testSuiteResult.prepareSummary((TestGroup)testItem);
        }
    }

    public TestItem getTestItem() {
        return testItem;
    }

    public TestResult getTestResult() {
        return testResult;
    }

    public String getName() {
        return testItem.getName();
    }

    /**
     * TestSuite is tested before TestGroup because a suite is also a group and would otherwise get
     * the group icon. Any other item type gets null.
     */
    public String getIcon() {
        if (testItem instanceof TestCase)
            return "resources/testcase.gif";
        if (testItem instanceof TestSuite)
            return "resources/testsuite.gif";
        if (testItem instanceof TestGroup)
            return "resources/testgroup.gif";
        return null;
    }

    public TestResult.Status getStatus() {
        // A missing result counts as Skipped, so items with no result show the skipped image.
        TestResult.Status status = (testResult != null) ? testResult.getStatus() : TestResult.Status.Skipped;
        return status;
    }

    public String getStatusImage() {
        // Any status other than Success or Skipped, Failed included, maps to the error image.
        TestResult.Status status = getStatus();
        if (status == TestResult.Status.Success)
            return "resources/success.gif";
        else if (status == TestResult.Status.Skipped)
            return "resources/skipped.gif";
        else
            return "resources/error.gif";
    }

    public String getLink() {
        // Only failed test cases link to a diff page, named the same way TestSuiteHTML names the
        // file it writes. Suites link to their suite page, and everything else gets an empty link.
        if ((testItem instanceof TestCase) && getStatus() == TestResult.Status.Failed)
            return TestSuiteHTML.getDiffHTMLRelativeFileName((TestCase)testItem);
        if (testItem instanceof TestSuite)
            return TestSuiteHTML.getTestSuiteFileName((TestSuite)testItem);
        return "";
    }

    public String getMessage() {
        // For a group that did not succeed, the message is the brief summary of its items,
        // prepared again here rather than read from testSummary; a null brief string becomes "".
        if( (testItem instanceof TestGroup)) {
            TestSummary groupSummary = testSuiteResult.prepareSummary((TestGroup)testItem);
            if (getStatus() != TestResult.Status.Success) {
                String s = groupSummary.toBriefString();
                return s == null ? "" : s;
            }
        }
        // Otherwise the result's own message passed through StringUtils.fixNull, or "" when there
        // is no result.
        return testResult != null ? StringUtils.fixNull(testResult.getMessage()) : "";
    }

    public String getDetailedMessage() {
        String detailedInfo = "";
        // Only test case results carry a detailed error; groups, suites and missing results give
        // "".
        if (testResult instanceof TestCaseResult) {
            detailedInfo = ((TestCaseResult)testResult).getDetailedError();
        }
        return detailedInfo;
    }

    public double getElapsedTime() {
        // The raw time is divided by 1e9, e.g. 2500000000 gives 2.5; no result gives 0.
        return testResult == null ? 0 : testResult.getElapsedTime()/1000000000.0;
    }


    public String getTimeString() {
        if (testSummary != null)
            return testSummary.getTimeString();
        return "";
    }

    public String getElapsedTimeString() {
        if (testSummary != null)
            return testSummary.getElapsedTimeString();
        return "";
    }

    public String getHostName() {
        if (testSummary != null)
            return testSummary.getHostName();
        return "";
    }

    /**
     * Like the other count getters, this reads the group summary and returns 1 for an item that
     * has none.
     */
    public int getTests() {
        if (testSummary != null)
            return testSummary.getTests();
        return 1;
    }

    public int getPassed() {
        if (testSummary != null)
            return testSummary.getSuccessTestCases();
        return 1;
    }

    public int getFailed() {
        if (testSummary != null)
            return testSummary.getFailedTestCases();
        return 1;
    }

    public int getError() {
        if (testSummary != null)
            return testSummary.getErrorTestCases();
        return 1;
    }

    public int getSkipped() {
        if (testSummary != null)
            return testSummary.getSkippedTestCases();
        return 1;
    }

    public int getIndent() {
        return getDepth() * INDENT;
    }

    /**
     * Counts parent steps until a TestSuite is reached: a suite gives 0, a case directly in it 1,
     * and a case in a group in it 2, which getIndent turns into 24. The loop relies on every item
     * having a suite above it.
     */
    public int getDepth() {
        TestItem thisItem = testItem;
        int depth = 0;
        while (true) {
            if (thisItem instanceof TestSuite)
                break;
            thisItem = thisItem.getParent();
            depth++;
        }

        return  depth;
    }
}
