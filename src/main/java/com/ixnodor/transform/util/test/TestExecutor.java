/*
 * Runs tests from a suite file, a TestSuite or a single item and returns their results. Setters
 * supply the execution options, the suite or item, an output stream and a listener. runCommand
 * takes an item with string arguments, and stop is declared alongside the run methods.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.Task;

import java.io.OutputStream;

public interface TestExecutor  extends Task{
	void setTestExecutionOptions(TestExecutionOptions testExecutionOptions);

	TestResults run(String testSuiteFile)throws Exception;

	TestResults run(TestSuite testSuite)throws Exception;
	
	TestResults run(TestItem testItem) throws Exception;

	void runCommand(TestItem testItem, String[] args)throws Exception;

	void setTestSuite(String testSuiteFile);
	
	void setTestItem(TestItem testItem);

	void setOutputStream(OutputStream outputStream);

	void setTestListener(TestListener testListener);
	
	void stop();
}
