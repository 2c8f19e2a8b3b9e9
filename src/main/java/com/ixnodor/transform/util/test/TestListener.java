/*
 * Callback interface for a test run: start and end events for suites, groups and single cases,
 * where end events carry the result, plus notice of an ignored case.
 */
package com.ixnodor.transform.util.test;

public interface TestListener {
   public void startTestSuite(TestSuite testSuite);

   public void endTestSuite(TestSuite testSuite, TestGroupResult testGroupResult);

   public void startTestGroup(TestGroup testGroup);

   public void endTestGroup(TestGroup testGroup, TestGroupResult testGroupResult);

   public void testIgnored(TestCase testCase);

   public void startTest(TestCase testCase);

   public void endTest(TestCase testCase, TestCaseResult testResult);
}
