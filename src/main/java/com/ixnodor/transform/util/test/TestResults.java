/*
 * Collects test results across suites: a list keeps the suites in order and a map holds one
 * TestSuiteResult per suite, created on first lookup. Results for any item go to the result of the
 * item's suite. Results from another run merge in by suite file name, and summaries and elapsed
 * times are computed per group, per suite or over all suites.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.SequencedHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestResults implements Serializable {
   List<TestSuite> testSuites = new ArrayList<TestSuite>();
   /**
    * Entries are created by getTestSuiteResult, so reading a result for a suite not in testSuites
    * still adds a map entry for it.
    */
   Map<TestSuite, TestSuiteResult> results = new SequencedHashMap();

   public void add(TestSuite testSuite) {
      testSuites.add(testSuite);
   }

   public List<TestSuite> getTestSuites() {
      return testSuites;
   }

   public void setResult(TestItem testCase, TestResult testResult) {
      TestSuiteResult testSuiteResult = getTestSuiteResult(testCase.getTestSuite());
      testSuiteResult.setResult(testCase, testResult);
   }
   
   public void setResult(TestCase testCase, List<TestResult> testResult) {
      // One result is stored as it is; any other count, zero included, is wrapped in a
      // CompoundTestResult.
      if (testResult.size() == 1) {
         setResult(testCase, testResult.get(0));
      }
      else {
         setResult(testCase, new CompoundTestResult(testCase, testResult));
      }
   }
   
   public static TestCaseResult toCompoundResult(TestCase testCase, List<TestResult> testResult) {
      if (testResult.size() == 1) {
         // The single result must be a TestCaseResult or the cast throws ClassCastException.
         return (TestCaseResult) testResult.get(0);
      }
      else {
         return new CompoundTestResult(testCase, testResult);
      }
   }

   public TestSuiteResult getTestSuiteResult(TestSuite testSuite) {
      TestSuiteResult testSuiteResult = results.get(testSuite);
      if (testSuiteResult == null) {
         testSuiteResult = new TestSuiteResult(testSuite);
         results.put(testSuite, testSuiteResult);
      }
      return testSuiteResult;
   }
   
   public TestResult getResult(TestItem testCase) {
      TestSuiteResult testSuiteResult = getTestSuiteResult(testCase.getTestSuite());
      return testSuiteResult.getResult(testCase);
   }
   
   public Map<TestSuite, TestSuiteResult> getResults() {
      return results;
   }

   public void merge(TestResults runResults) {
      List<TestSuite> newSuites = runResults.getTestSuites();
      for (int i = 0; i < newSuites.size(); i++) {
         TestSuite testSuite = newSuites.get(i);
         TestSuiteResult newTestSuiteResult = runResults.getTestSuiteResult(testSuite);
         // Suites are matched by file name, so a suite loaded again from the same file counts as
         // the same suite.
         TestSuite existingTestSuite = getTestSuite(testSuite.getFileName());
         if (existingTestSuite != null) {
            // A partial result merges into the existing suite result, which stays in place; a full
            // one removes the existing suite and appends the new one at the end. Example: with [A,
            // B], a full new A gives [B, A'].
            if (newTestSuiteResult.isPartialResult()) {
               TestSuiteResult existingTestSuiteResult = getTestSuiteResult(existingTestSuite);
               existingTestSuiteResult.merge(newTestSuiteResult);
               continue;
            }
            else {
               removeTestSuite(existingTestSuite);
            }            
         }
         addTestSuiteResults(testSuite, newTestSuiteResult);
      }
   }

   public void removeTestSuite(TestSuite existing) {
      testSuites.remove(existing);
      results.remove(existing);
   }

   private TestSuite getTestSuite(String fileName) {
      for (int i = 0; i < testSuites.size(); i++) {
         TestSuite testSuite = testSuites.get(i);
         if (testSuite.getFileName().equals(fileName)) {
            return testSuite;
         }
      }
      return null;
   }
   
   
   private void addTestSuiteResults(TestSuite testSuite, TestSuiteResult testSuiteResult) {
      testSuites.add(testSuite);
      results.put(testSuite, testSuiteResult);
   }

   public TestResult.Status getTestStatus(TestItem testCase) {
      TestResult result = getResult(testCase);
      if (result == null) {
         return TestResult.Status.Unknown;
      }
      return result.getStatus();
   }

   public TestSummary prepareSummary() {
      TestSummary testSummary = new TestSummary("All Tests");
      for (int i = 0; i < testSuites.size(); i++) {
         TestSuite testSuite = testSuites.get(i);
         // TestSuite goes to the TestGroup overload; merge's return value is kept as the running
         // total.
         TestSummary testSuiteSummary = prepareSummary(testSuite);
         testSummary = testSummary.merge(testSuiteSummary);
      }
      return testSummary;
   }

   public TestSummary prepareSummary(List<TestSuite> testSuites) {
      TestSummary testSummary = new TestSummary("All Tests");
      for (int i = 0; i < testSuites.size(); i++) {
         TestSuite testSuite = testSuites.get(i);
         TestSummary testSuiteSummary = prepareSummary(testSuite);
         testSummary = testSummary.merge(testSuiteSummary);
      }
      return testSummary;
   }

   public long getElapsedTime() {
      long toRet = 0l;
      for (int i = 0; i < testSuites.size(); i++) {
         TestSuite testSuite = testSuites.get(i);
         // Only suite-level results count; a suite without one adds 0.
         TestResult result = getResult(testSuite);
         if (result != null) {
            toRet += result.getElapsedTime();
         }
      }
      return toRet;
   }

   public TestSummary prepareSummary(TestGroup testGroup) {
      TestSummary testSummary = new TestSummary(testGroup.getName());
      TestSuiteResult testSuiteResult = getTestSuiteResult(testGroup.getTestSuite());
      if (testSuiteResult != null) {
         // The suite result fills in the counts for this group; time and host are copied only when
         // the group's result is a TestGroupResult.
         testSuiteResult.prepareSummary(testSummary, testGroup);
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
      }
      return testSummary;
   }

   public TestResults subresults(List<TestSuite> testSuites) {
      TestResults subResults = new TestResults();
      for (int i = 0; i < testSuites.size(); i++) {
         TestSuite testSuite = testSuites.get(i);
         TestSuiteResult testSuiteResult = getTestSuiteResult(testSuite);
         // The new object holds the same TestSuiteResult objects, so changes through either show
         // in both; a suite without a result first gets an empty one created here.
         subResults.addTestSuiteResults(testSuite, testSuiteResult);
      }
      return subResults;
   }

   public void removeAll() {
      testSuites.clear();
      results.clear();
   }
}
