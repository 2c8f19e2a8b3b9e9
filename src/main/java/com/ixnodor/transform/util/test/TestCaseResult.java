/*
 * Records the outcome of one TestCase: the actual and expected output, elapsed time, a message, a
 * detailed error, and a status for each named parameter. The per-parameter statuses live in a map
 * keyed by parameter name.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TestCaseResult extends TestResult {

	public TestCaseResult(TestCase testCase, TestOutput testOutput, TestOutput expectedOutput) {
		this.testCase = testCase;
		this.testOutput = testOutput;
		this.expectedOutput = expectedOutput;
	}

	public TestCase getTestCase(){
		return testCase;
	}
	public TestOutput getTestOutput() {
		return testOutput;
	}
	public TestOutput getExpectedOutput() {
		return expectedOutput;
	}

	public long getElapsedTime(){
		return elapsedTime;
	}

	public void setElapsedTime(long time){
		this.elapsedTime = time;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message){
		this.message = message;
	}
	public String getDetailedError(){
		return detailedError;
	}
	public Map<String, ParameterResult> getParameterResults(){
		return parameterResults;
	}
	public void setDetailedError(String detailedError){
		this.detailedError = detailedError;
	}

	/**
	 * Returns null for a name that has no recorded result.
	 */
	public ParameterResult getParameterResult(String paramName){
		return (parameterResults.get(paramName));
	}

	/**
	 * A second call with the same name replaces the earlier result.
	 */
	public void addParameterResult(String name, Status status){
		ParameterResult parameterResult = new ParameterResult(name, status);
		parameterResults.put(name, parameterResult);
	}

	/**
	 * Non-static inner class, so each instance also holds a reference to its enclosing
	 * TestCaseResult.
	 */
	public class ParameterResult implements Serializable{
		TestResult.Status status;
		
		/**
		 * Only the status is kept; the name exists only as the map key in addParameterResult.
		 */
		public ParameterResult(String name, Status status) {
			this.status = status;
			//we don't use name currently.
		}
		
		public TestResult.Status getStatus(){
			return status;
		}
	}

	//
	//Data members.
	//
	private TestCase testCase;
	TestOutput testOutput;
	TestOutput expectedOutput;
	String message;
	String detailedError;

	private Map<String, ParameterResult> parameterResults = new HashMap<String, ParameterResult>();
}
