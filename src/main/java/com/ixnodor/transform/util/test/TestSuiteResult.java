/*
 * Holds one suite's results keyed by test item and turns them into a TestSummary. Results arrive
 * through setResult or are folded in from a later run with merge. prepareSummary then walks the
 * group tree, counting only test cases, and reads timing, time and host from the group's own
 * entry.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.SequencedHashMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mapping between test cases within a test suite and their corresponding results.
 */
public class TestSuiteResult implements Serializable {
    /**
     * TestSuite
     */
    TestSuite testSuite;
    /**
     * Results indexed by test cases.
     */
    Map<TestItem, TestResult> results = new SequencedHashMap();
    /**
     * Indicates if the result is not complete.
     */
    private boolean partialResult;

    public TestSuiteResult(TestSuite testSuite) {
        this.testSuite = testSuite;
    }

    public TestSuite getTestSuite() {
        return testSuite;
    }

    public TestResult getResult(TestItem testCase) {
        return results.get(testCase);
    }

    public void setResult(TestItem testCase, TestResult testResult) {
        results.put(testCase, testResult);
    }

    public Map<TestItem, TestResult> getResults() {
        return results;
    }

    /**
     * Overwrites entries with the other run's results except Skipped ones, so an old Failed plus a
     * new Skipped stays Failed, while a new Success replaces it. Entries present only here are
     * kept.
     */
    public void merge(TestSuiteResult newTestSuiteResult) {
        Map<TestItem, TestResult> newResults = newTestSuiteResult.results;
        for (Iterator<Map.Entry<TestItem, TestResult>> iterator = newResults.entrySet().iterator();
                iterator.hasNext();) {
            Map.Entry<TestItem, TestResult> entry = iterator.next();
            TestItem testItem = entry.getKey();
            TestResult testResult = entry.getValue();
            if (testResult.getStatus() != TestResult.Status.Skipped) {
                results.put(testItem, testResult);
            }
        }
    }

    /**
     * A group with no entry of its own gets zero elapsed time. Time and host are copied only when
     * its entry is a TestGroupResult.
     */
    public TestSummary prepareSummary(TestGroup testGroup) {
        TestSummary testSummary = new TestSummary(testGroup.getName());
        prepareSummary(testSummary, testGroup);

        TestResult groupResult = getResult(testGroup);
        if (groupResult != null) {
            long elapsedTime = groupResult.getElapsedTime();
            testSummary.setElapsedTime(elapsedTime);
            if (groupResult instanceof TestGroupResult) {
                TestGroupResult testGroupResult = (TestGroupResult) groupResult;
                testSummary.setTime(testGroupResult.getTime());
                testSummary.setHostName(testGroupResult.getHostName());
            }
        }

        return testSummary;
    }

    /**
     * Adds into the given summary, so nested groups accumulate into the same counters. A test case
     * with no result counts as ignored, which raises both the test and skipped totals. Group
     * entries add nothing to the counts.
     */
    public void prepareSummary(TestSummary testSummary, TestGroup testGroup) {
        List<TestItem> testItems = testGroup.getTestItems();
        for (int j = 0; j < testItems.size(); j++) {
            TestItem testItem = testItems.get(j);
            if (testItem instanceof TestCase) {
                TestResult testResult = getResult(testItem);
                if (testResult != null) {
                    testSummary.add(testResult.getStatus());
                } else {
                    testSummary.addIgnored();
                }
            }
            if (testItem instanceof TestGroup) {
                prepareSummary(testSummary, (TestGroup)testItem);
            }
        }
    }

    public boolean isPartialResult() {
        return partialResult;
    }

    public void setPartialResult(boolean partialResult) {
        this.partialResult = partialResult;
    }
}
