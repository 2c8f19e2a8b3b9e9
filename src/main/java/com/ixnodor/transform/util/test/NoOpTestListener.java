package com.ixnodor.transform.util.test;

/**
 * Every callback does nothing, so a subclass can override only the events it needs.
 */
public class NoOpTestListener implements TestListener {
	
	public NoOpTestListener() {
		// Do nothing
	}

	public void startTestSuite(TestSuite suite) {
		//Do nothing
	}
	public void endTestSuite(TestSuite suite, TestGroupResult testCaseResult) {
		//Do nothing
	}

	public void startTestGroup(TestGroup suite) {
		//Do nothing
	}
	public void endTestGroup(TestGroup suite, TestGroupResult testCaseResult) {
		//Do nothing
	}
	public void testIgnored(TestCase test){
		//Do nothing
	}
	public void startTest(TestCase test){
		//Do nothing
	}
	public void endTest(TestCase test, TestCaseResult testCaseResult){
		//Do nothing
	}

}
