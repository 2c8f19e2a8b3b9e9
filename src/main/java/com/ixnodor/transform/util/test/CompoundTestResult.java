/*
 * Result of a test case built from several child results. Its status is the union of all the child
 * statuses.
 */
package com.ixnodor.transform.util.test;

import java.util.List;

public class CompoundTestResult extends TestCaseResult {

	private List<TestResult> resultList;

	/**
	 * Starts at Success and folds each child status in with Status.union, so an empty list leaves
	 * Success. Output and expected output are null.
	 */
	public CompoundTestResult(TestCase testCase, List<TestResult> resultList) {
		super(testCase, null, null);
		this.resultList = resultList;
		Status status = Status.Success;
		for(int i=0; i<resultList.size(); i++){
			TestResult testResult = resultList.get(i);
			TestResult.Status testStatus = testResult.getStatus();
			status = status.union(testStatus);
		}
		setStatus(status);
	}
}
