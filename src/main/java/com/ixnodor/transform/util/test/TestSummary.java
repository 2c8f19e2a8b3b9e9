/*
 * Tallies test outcomes by status, together with elapsed time in nanoseconds, run time and host,
 * and renders them as report text. Counters grow through add and addIgnored. merge combines two
 * summaries into a new one, and getStatus reduces the counters to one overall status.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.MathUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The test result summary of a Test Case or Test Group.
 */
public class TestSummary implements Serializable {
    /**
     * Name of the test case or group.
     */
    private String name;

    /**
     * The host where the suite was executed.
     */
    private String hostName;

    /**
     * Number of test cases executed
     */
    int testCases;

    /**
     * Number test cases skipped
     */
    int skippedTestCases;

    /**
     * Number of Test cases succeeded.
     */
    int successTestCases;

    /**
     * Number of test cases failed
     */
    int failedTestCases;

    /**
     * Number of test cases with error
     */
    int errorTestCases;

    /**
     * add and addIgnored never change this; it is set only through setTotal and summed by merge,
     * so it need not match testCases.
     */
    int total;

    /**
     * The elapsed time of the test case or group.
     */
    private long elapsedTime;

    /**
     * The date/time when the test case/group was executed.
     */
    Date time;

    public TestSummary(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void add(TestResult.Status status) {
        // Every call raises testCases and then the counter for the status. A status outside the
        // four, such as null, counts only as a test, so the four counters can sum to less than
        // testCases.
        testCases++;
        if (status == TestResult.Status.Success) {
            successTestCases++;
        } else if (status == TestResult.Status.Failed) {
            failedTestCases++;
        } else if (status == TestResult.Status.Error) {
            errorTestCases++;
        } else if (status == TestResult.Status.Skipped) {
            skippedTestCases++;
        }
    }

    public void addIgnored() {
        // Used for test cases that have no result: they count both as run and as skipped.
        testCases++;
        skippedTestCases++;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Override
    public String toString() {
        return "Tests run : " + testCases + ", Failed :" + failedTestCases + ", Error :" + errorTestCases
                + ", Skipped :" + skippedTestCases
                + (elapsedTime > 0 ? "  (in " + getElapsedTimeString() + ")" : "");
    }

    public String toBriefString() {
        // Only the test count is always shown; the others appear when above zero, so 5 tests with
        // 1 failure give "Tests : 5, Failed :1".
        return "Tests : " + testCases + (failedTestCases > 0 ? ", Failed :" + failedTestCases : "")
                + (errorTestCases > 0 ? ", Error :" + errorTestCases : "")
                + (skippedTestCases > 0 ? ", Skipped :" + skippedTestCases : "");
    }

    public String getElapsedTimeString() {
        // elapsedTime is in nanoseconds, so 2,500,000,000 becomes 2.5 before rounding to one
        // place.
        return MathUtils.round(elapsedTime / 1e9, 1) + " secs";
    }

    public int getTests() {
        return testCases;
    }

    public int getTestCases() {
        return testCases;
    }

    public int getSkipped() {
        return skippedTestCases;
    }

    public int getSkippedTestCases() {
        return skippedTestCases;
    }

    public int getPassed() {
        return successTestCases;
    }

    public int getSuccessTestCases() {
        return successTestCases;
    }

    public int getFailed() {
        return failedTestCases;
    }

    public int getFailedTestCases() {
        return failedTestCases;
    }

    public int getError() {
        return errorTestCases;
    }

    public int getErrorTestCases() {
        return errorTestCases;
    }

    public String getName() {
        return name;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTimeString() {
        // A new formatter is built on each call; with no time set the result is an empty string.
        if (time != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return simpleDateFormat.format(time);
        }
        return "";
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public TestResult.Status getStatus() {
        // Errors outrank failures. Anything else, including only skipped tests or none at all,
        // reports Success.
        if (errorTestCases > 0) {
            return TestResult.Status.Error;
        } else if (failedTestCases > 0) {
            return TestResult.Status.Failed;
        } else {
            return TestResult.Status.Success;
        }

    }

    /**
     * Leaves both inputs unchanged and keeps this summary's name. It sums every counter, total and
     * elapsed time, but leaves time and host unset.
     */
    public TestSummary merge(TestSummary testSummary) {
        TestSummary ret = new TestSummary(name);
        ret.testCases = testCases + testSummary.testCases;
        ret.skippedTestCases = skippedTestCases + testSummary.skippedTestCases;
        ret.successTestCases = successTestCases + testSummary.successTestCases;
        ret.failedTestCases = failedTestCases + testSummary.failedTestCases;
        ret.errorTestCases = errorTestCases + testSummary.errorTestCases;
        ret.total = total + testSummary.total;
        ret.elapsedTime = elapsedTime + testSummary.elapsedTime;
        return ret;
    }

}
