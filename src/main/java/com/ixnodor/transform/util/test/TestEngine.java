/*
 * Configures and starts a test run. Suite files, execution options, report options, a message
 * listener and a classpath are set first. run then performs the run and returns an Object, whose
 * type the interface leaves open.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.test.report.TestReportOptions;

import java.util.List;

public interface TestEngine  {
	List<String> getTestSuiteFiles();
	void setTestSuiteFiles(List<String> testSuiteFiles);
	TestExecutionOptions getTestExecutionOptions();
	void setTestExecutionOptions(TestExecutionOptions testExecutionOptions);
	TestReportOptions getReportOptions();
	void setReportOptions(TestReportOptions reportOptions);
	MessageListener getMessageListener();
	void setMessageListener(MessageListener messageListener);
	void setClasspath(List classpath);
	Object run() throws Exception;

}
