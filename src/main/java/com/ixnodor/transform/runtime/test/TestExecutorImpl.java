/*
 * Runs a tree of test suites, groups and cases, executes each case against a message flow, message
 * or mapping, and gathers the outcomes in a TestResults. Each public run entry point first builds
 * the filter predicate. Control then passes through runScript, the suite-level run, the recursive
 * group-level run and executeTestCase. Before/after hooks are taken from ExecutionInfos on the
 * item and its ancestors, and a hook failure marks the affected items Error. The entry points and
 * the runs share mutable state: filter, partialExecution, testRootFolder, outputRootFolder and the
 * stop flag. Parameters are expanded from folders and globs before a Tester is built and
 * configured for each case.
 */
package com.ixnodor.transform.runtime.test;

import com.ixnodor.transform.lang.ExceptionUtil;
import com.ixnodor.transform.runtime.Base64Binary;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.client.execute.Arguments;
import com.ixnodor.transform.runtime.external.client.execute.CommandLineOutput;
import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.external.client.execute.FileOutput;
import com.ixnodor.transform.runtime.external.client.execute.MessageFlowTester;
import com.ixnodor.transform.runtime.external.client.execute.MessageMappingTester;
import com.ixnodor.transform.runtime.external.client.execute.MessageTester;
import com.ixnodor.transform.runtime.external.client.execute.Tester;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.AndPredicate;
import com.ixnodor.transform.util.GlobFilenameFilter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.test.ExecutionInfo;
import com.ixnodor.transform.util.test.ExecutionTime;
import com.ixnodor.transform.util.test.NoOpTestListener;
import com.ixnodor.transform.util.test.Parameter;
import com.ixnodor.transform.util.test.Property;
import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestExecutionOptions;
import com.ixnodor.transform.util.test.TestExecutor;
import com.ixnodor.transform.util.test.TestGroup;
import com.ixnodor.transform.util.test.TestGroupResult;
import com.ixnodor.transform.util.test.TestItem;
import com.ixnodor.transform.util.test.TestListener;
import com.ixnodor.transform.util.test.TestOutput;
import com.ixnodor.transform.util.test.TestPropertiesHelper;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.TestSuiteResult;
import com.ixnodor.transform.util.test.TestSuiteXML;
import com.ixnodor.transform.util.test.TestSummary;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.NamingException;

/**
 * <p>
 * Executes test suites, test groups and test cases and collects their results.
 * </p>
 * 
 */
public class TestExecutorImpl extends AbstractTask implements TestExecutor {

	/**
	 * getEntityTester matches these type names without regard to case and builds a tester only for
	 * MESSAGEFLOW, MESSAGE and MAPPING; any other type, BATCHMESSAGE included, ends in a
	 * NamingException.
	 */
	public static final String MESSAGEFLOW = "messageflow";
	public static final String BATCHMESSAGE = "batchmessage";
	public static final String MESSAGE = "message";
	public static final String MAPPING = "mapping";

	private PrintStream OUT = System.out;

	public static final String TESTCASE = "TestCase : ";

	/**
	 * Holds the suite file path from setTestSuite; every run entry point overwrites it with the
	 * path of the suite it runs.
	 */
	String testSuiteXML;
	/**
	 * File parameters are resolved against this folder by toQualifiedFile. runScript sets it per
	 * suite and executeTestCase resets it per case, so it must be set before expandEntityArgs or
	 * TestArguments input creation reads it.
	 */
	private String testRootFolder;
	/**
	 * Holds the output root of the case currently running; it comes from the execution options, or
	 * falls back to testRootFolder when that option is empty.
	 */
	String outputRootFolder;

	/**
	 * Volatile because stop() may be called from another thread; the group loop checks it before
	 * each item, so a test already running is allowed to finish.
	 */
	private volatile boolean stop;
	private OutputStream outputStream = System.out;
	private TestListener testListener = new NoOpTestListener();
	private TestItem testItem;
	/**
	 * Accepts everything until an entry point replaces it; shouldSkip negates it for every group
	 * and case.
	 */
	Predicate filter = new Predicate() {
		public boolean evaluate(Object obj) {
			return true;
		}
	};
	/**
	 * True only when a single group or case was requested; runScript copies it onto the suite
	 * result to flag the result as partial.
	 */
	private boolean partialExecution;
	/**
	 * createSkipPredicate reads its tags when an entry point is called, and executeTestCase reads
	 * the verbose flag, output folder and coverage config, so options must be set before run.
	 */
	protected TestExecutionOptions testExecutionOptions = new TestExecutionOptions();
	private Log runtimeLog = LogFactory.getRuntimeLog();

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public TestListener getTestListener() {
		return testListener;
	}

	public void setTestListener(TestListener testListener) {
		this.testListener = testListener;
	}

	public void setTestSuite(String testSuite) {
		this.testSuiteXML = testSuite;
	}

	public void setTestItem(TestItem testItem) {
		this.testItem = testItem;
	}

	/**
	 * A test item set through setTestItem takes precedence over the suite path.
	 */
	public Object run() throws Exception {
		if (testItem != null) {
			return run(testItem);
		} else {
			return run(testSuiteXML);
		}
	}

	public void setTestExecutionOptions(TestExecutionOptions testExecutionOptions) {
		this.testExecutionOptions = testExecutionOptions;
	}

	/**
	 * The suite is read from the path as given; the canonical form is only kept in the field.
	 */
	public TestResults run(String testSuiteXML) throws Exception {
		filter = createSkipPredicate();
		this.testSuiteXML = IOUtil.canonicalize(testSuiteXML);
		TestSuite testSuite = TestSuiteXML.read(testSuiteXML);
		return runScript(testSuite);
	}

	public TestResults run(TestSuite testSuite) throws Exception {
		filter = createSkipPredicate();
		this.testSuiteXML = testSuite.getFileName();
		return runImpl(testSuite);
	}

	private TestResults runImpl(TestSuite testSuite) throws Exception {
		this.testSuiteXML = testSuite.getFileName();
		return runScript(testSuite);
	}

	/**
	 * The whole owning suite is walked, but the filter from createFilter limits execution to the
	 * requested item and its ancestors and descendants.
	 */
	public TestResults run(TestItem testItem) throws Exception {
		createFilter(testItem);
		return runImpl(testItem.getTestSuite());
	}

	/**
	 * For example, when case C in group G of suite S is requested, TestItemPredicate accepts S and
	 * G as ancestors and C itself, so the siblings of C are reported as Skipped. Requesting a
	 * whole suite keeps only the skip-flag and tag filter.
	 */
	private void createFilter(TestItem testItem) {
		filter = createSkipPredicate();
		if (!(testItem instanceof TestSuite)) {
			partialExecution = true;
			filter = new AndPredicate(filter, new TestItemPredicate(testItem));
		} else {
			partialExecution = false;
		}
	}

	/**
	 * An item runs only if it is not flagged skip and the tag filter accepts it.
	 */
	protected Predicate createSkipPredicate() {
		return new AndPredicate(new TestItemSkipPredicate(), new TagPredicate(testExecutionOptions));
	}

	/**
	 * Runs one case straight to the output stream without recording results or running hooks. The
	 * item must be a TestCase or the cast throws. Options given on the command line are applied by
	 * Execute after populateOptions, so they are set last.
	 */
	public void runCommand(TestItem testItem, String[] options) throws Exception {
		TestCase testCase = (TestCase) testItem;
		testRootFolder = TestPropertiesHelper.getAbsoluteRootDirectory(testCase.getTestSuite());
		List<Parameter> parameters = TestPropertiesHelper.getParameters(testCase);
		Parameter[] expandedParameters = expandEntityArgs(parameters.toArray(new Parameter[parameters.size()]));
		TestArguments commandLineArguments = new TestArguments(expandedParameters, null);
		CommandLineOutput output = new CommandLineOutput(toPrintStream(outputStream));
		Tester entityTester = getEntityTester(testCase, commandLineArguments);
		if (entityTester == null) {
			throw new Exception("Cannot execute " + testCase.getName());
		}
		entityTester.setConsumeAll(true);
		entityTester.setCascadeExceptions(true);
		entityTester.setTestRootFolder(testRootFolder);
		populateOptions(testCase, entityTester);
		entityTester.setOutput(output);
		entityTester.setTestCaseName(testCase.getName());
		entityTester.setTestSuiteName(testCase.getTestSuite().getName());
		entityTester.setModuleName(testCase.getTestSuite().getModule());
		entityTester.setCoverageConfig(testExecutionOptions.getCoverageConfig());

		Execute execute = new Execute();
		execute.consumeOptions(options);
		execute.setOptions(entityTester);
		entityTester.run();
		outputStream.flush();
	}

	/**
	 * Reuses an existing PrintStream; any other stream is wrapped in a new PrintStream that is not
	 * closed here.
	 */
	private static PrintStream toPrintStream(OutputStream outputStream) {
		if (outputStream instanceof PrintStream) {
			return (PrintStream) outputStream;
		} else {
			return new PrintStream(outputStream);
		}
	}

	public boolean runCommand(String[] args, OutputStream os) {
		return new Execute().runCommandLine(args, toPrintStream(os));
	}

	public void stop() {
		stop = true;
	}

	/**
	 * The total counts only the tests the filter accepts, so progress is reported against the
	 * filtered set. The suite is registered in testResults first so that getTestSuiteResult can
	 * find it.
	 */
	private TestResults runScript(TestSuite testSuite) {
		TestResults testResults = new TestResults();
		testRootFolder = TestPropertiesHelper.getAbsoluteRootDirectory(testSuite);
		int total = testSuite.getTotalTests(filter);
		taskDisplayer.setCompletionStatus(total, 0);
		testResults.add(testSuite);
		TestSummary testSummary = new TestSummary(testSuite.getName());
		testSummary.setTotal(total);
		testResults.getTestSuiteResult(testSuite).setPartialResult(partialExecution);
		run(testSuite, testResults, outputStream, testSummary);
		return testResults;
	}

	/**
	 * If a before-suite hook fails, its items are already marked Error, and the method returns
	 * without running tests or the after-suite hook.
	 */
	private void run(TestSuite testSuite, TestResults testResults, OutputStream os, TestSummary testSummary) {
		if (!beforeTestSuite(testSuite, testResults))
			return;
		run((TestGroup) testSuite, testResults, os, testSummary);
		afterTestSuite(testSuite, testResults);
	}

	/**
	 * Recurses into nested groups and keeps one status for the group, built up through
	 * Status.union from every child's stored status.
	 */
	private void run(TestGroup testGroup, TestResults testResults, OutputStream os, TestSummary testSummary) {
		boolean isTestSuite = testGroup instanceof TestSuite;
		String testName = isTestSuite ? "TestSuite" : "TestGroup";
		testName += " : " + testGroup.getName();
		// A skipped group gets a Skipped group result, and every case under it is reported to the
		// listener as ignored and stored as Skipped.
		if (testGroup.isSkip() || shouldSkip(testGroup)) {
			markAll(testGroup, testResults, testListener, TestResult.Status.Skipped, null, null);
			printTestResult(testName, TestResult.Status.Skipped, 0);
			return;
		}
		// A suite's before hook already ran in the suite-level run, so only plain groups run their
		// before-group hooks here.
		if (!isTestSuite && !beforeTestGroup(testGroup, testResults))
			return;
		printTestResult("Executing " + testName, null, 0);
		TestGroupResult testGroupResult = new TestGroupResult();
		long startTestSuiteTime = System.nanoTime();
		TestResult.Status groupStatus = TestResult.Status.Success;
		List<TestItem> testItems = testGroup.getTestItems();
		for (int i = 0; i < testItems.size(); i++) {
			TestItem testItem = testItems.get(i);
			// After stop() is requested, the remaining items get no result, but the group still
			// records the status and time gathered so far.
			if (stop)
				break;
			if (testItem instanceof TestGroup) {
				run((TestGroup) testItem, testResults, os, testSummary);
			} else if (testItem instanceof TestCase) {
				TestCase testCase = (TestCase) testItem;
				TestResult testResult;
				if (testItem.isSkip() || shouldSkip(testCase)) {
					testResult = mark(testCase, testListener, TestResult.Status.Skipped, null, null);
					printTestResult(TESTCASE + testCase.getName(), TestResult.Status.Skipped, 0);
				} else {
					// prePostExecuteTestSuite has already stored an Error result for this case
					// through markAll, so only the summary and progress are updated before moving
					// to the next item.
					if (!beforeTestCase(testCase, testResults)) {
						testSummary.add(TestResult.Status.Error);
						groupStatus = groupStatus.union(testResults.getTestStatus(testItem));
						taskDisplayer.setCompletionStatus(testSummary.getTotal(), testSummary.getTestCases());
						taskDisplayer.setPartialResult(testSummary);
						continue;
					}
					// The after-test hook runs once the case has executed and before the case
					// result is stored on the following lines.
					testResult = executeTestCase(testCase, os, testListener);
					afterTestCase(testCase, testResults);
				}
				testSummary.add(testResult.getStatus());
				testResults.setResult(testCase, testResult);
				groupStatus = groupStatus.union(testResults.getTestStatus(testItem));
				taskDisplayer.setCompletionStatus(testSummary.getTotal(), testSummary.getTestCases());
				taskDisplayer.setPartialResult(testSummary);
			}
			// For a nested group this is where its stored result joins the parent's status; for a
			// case it repeats the union already done above.
			groupStatus = groupStatus.union(testResults.getTestStatus(testItem));
		}
		long endTestSuiteTime = System.nanoTime();
		testGroupResult.setStatus(groupStatus);
		testGroupResult.setElapsedTime(endTestSuiteTime - startTestSuiteTime);
		testResults.setResult(testGroup, testGroupResult);
		// The summary is built from the stored results, not from the testSummary counter passed
		// down the recursion.
		TestSummary testGrpSummary = testResults.prepareSummary(testGroup);
		printTestResult("Finished " + testName + " -> " + testGrpSummary.toString(), null, 0);
		// A suite's after hook runs in the suite-level run, so only plain groups run the
		// after-group hook here.
		if (!isTestSuite)
			afterTestGroup(testGroup, testResults);
	}

	private boolean shouldSkip(TestItem testCase) {
		return !filter.evaluate(testCase);
	}

	private void markAll(TestItem testItem, TestResults testResults, TestListener testListener, TestResult.Status testStatus,
			String message, String detailedError) {
		if (testItem instanceof TestGroup) {
			markAll((TestGroup) testItem, testResults, testListener, testStatus, message, detailedError);
		} else {
			mark((TestCase) testItem, testResults, testListener, testStatus, message, detailedError);
		}
	}

	/**
	 * The group's own result is always Skipped whatever testStatus is; only the cases under it get
	 * testStatus, message and detailed error.
	 */
	private void markAll(TestGroup testGroup, TestResults testResults, TestListener testListener, TestResult.Status testStatus,
			String message, String detailedError) {
		TestGroupResult testGroupResult = new TestGroupResult();
		testGroupResult.setStatus(TestResult.Status.Skipped);
		testResults.setResult(testGroup, testGroupResult);
		List<TestItem> testItems = testGroup.getTestItems();
		for (int i = 0; i < testItems.size(); i++) {
			TestItem testItem = testItems.get(i);
			if (testItem instanceof TestGroup) {
				markAll((TestGroup) testItem, testResults, testListener, testStatus, message, detailedError);
			} else {
				TestCase testCase = (TestCase) testItem;
				mark(testCase, testResults, testListener, testStatus, message, detailedError);
			}
		}
	}

	private void mark(TestCase testCase, TestResults testResults, TestListener testListener, TestResult.Status testStatus,
			String message, String detailedError) {
		TestResult testResult = mark(testCase, testListener, testStatus, message, detailedError);
		testResults.setResult(testCase, testResult);
	}

	/**
	 * The listener's testIgnored is called for every status, including Error results from hook
	 * failures. The result carries no actual or expected output.
	 */
	private TestResult mark(TestCase testCase, TestListener testListener, TestResult.Status testStatus, String message,
			String detailedError) {
		testListener.testIgnored(testCase);
		TestCaseResult testCaseResult = new TestCaseResult(testCase, null, null);
		testCaseResult.setMessage(message);
		testCaseResult.setDetailedError(detailedError);
		testCaseResult.setStatus(testStatus);
		return testCaseResult;
	}

	/**
	 * Checks the case's configuration in turn: target entity, inherited parameters, then output
	 * folder. The first failure returns an Error result before a tester is built. Otherwise the
	 * tester runs, and each saved output is compared with its expected output. The listener gets
	 * startTest and exactly one endTest call.
	 */
	private TestResult executeTestCase(TestCase testCase, OutputStream os, TestListener testListener) {
		testRootFolder = TestPropertiesHelper.getAbsoluteRootDirectory(testCase);
		TestCaseResult testResult;
		long startTestTime = System.nanoTime();
		long endTestTime;
		long elapsedTime;
		String name = TESTCASE + testCase.getName();
		List<Parameter> parameters = TestPropertiesHelper.getParameters(testCase);
		// Parameter expansion happens before the try block, so anything it throws leaves this
		// method instead of becoming an Error result, and startTest has not been called yet.
		Parameter[] expandedParameters = expandEntityArgs(parameters.toArray(new Parameter[parameters.size()]));
		TestArguments commandLineArguments = new TestArguments(expandedParameters, null);
		CommandLineOutput output = new CommandLineOutput(toPrintStream(os));

		try {
			testListener.startTest(testCase);
			if (StringUtils.isEmpty(TestPropertiesHelper.getTestEntity(testCase))) {
				return notifyEndTest(testListener, testCase, createTestResultError(testCase, "Target entity not specified", System.nanoTime() - startTestTime));
			}
			// The check uses the unexpanded list and a 1-based position: an inherited second
			// parameter gives "Parameter 2 not specified".
			for (int i = 0; i < parameters.size(); i++) {
				Parameter parameter = parameters.get(i);
				if (parameter.isInherit()) {
					return notifyEndTest(testListener, testCase,
							createTestResultError(testCase, "Parameter " + (i + 1) + " not specified", System.nanoTime() - startTestTime));
				}
			}
			if (StringUtils.isEmpty(TestPropertiesHelper.getOutputDirectory(testCase))) {
				return notifyEndTest(testListener, testCase, createTestResultError(testCase, "Output Folder not specified", System.nanoTime() - startTestTime));
			}
			Tester entityTester = getEntityTester(testCase, commandLineArguments);
			if (entityTester == null) {
				printTestResult(name, TestResult.Status.Error, System.nanoTime() - startTestTime);
				TestCaseResult testResult1 = new TestCaseResult(testCase, null, null);
				testResult1.setStatus(TestResult.Status.Error);
				testResult1.setMessage("No tester for " + testCase.toString());
				return notifyEndTest(testListener, testCase, testResult1);
			}
			entityTester.setConsumeAll(true);
			entityTester.setCascadeExceptions(true);
			// The output directory from the execution options takes precedence over the test's
			// root folder.
			outputRootFolder = testExecutionOptions.getOutputDirectory();
			if (StringUtils.isEmpty(outputRootFolder))
				outputRootFolder = testRootFolder;
			entityTester.setOutputRootFolder(outputRootFolder);
			entityTester.setTestRootFolder(testRootFolder);
			populateOptions(testCase, entityTester);
			entityTester.setOutput(output);
			entityTester.setTestCaseName(testCase.getName());
			entityTester.setTestSuiteName(testCase.getTestSuite().getName());
			entityTester.setModuleName(testCase.getTestSuite().getModule());
			entityTester.setCoverageConfig(testExecutionOptions.getCoverageConfig());
			entityTester.run();
			endTestTime = System.nanoTime();
			elapsedTime = endTestTime - startTestTime;
			FileOutput savedOutput = (FileOutput) entityTester.getSavedOutput();
			if (savedOutput != null) {
				entityTester.getParametersCount();
				List<TestOutput> testOutputList = savedOutput.getTestOutputList();
				List<TestResult> results = new ArrayList<TestResult>();
				// Each saved output gets its own TestCaseResult with its expected files, and
				// TestResultPreparation sets its status. toCompoundResult then merges these into
				// the single result of the case.
				for (int j = 0; j < testOutputList.size(); j++) {
					TestOutput testOutput = testOutputList.get(j);
					TestOutput expectedOutput = loadExpectedOutput(testOutput, testCase, testRootFolder, outputRootFolder);
					TestCaseResult testResult1 = new TestCaseResult(testCase, testOutput, expectedOutput);
					results.add(testResult1);

					TestResultPreparation testResultPreparation = new TestResultPreparation(testResult1);
					testResultPreparation.prepareStatus();
				}
				testResult = TestResults.toCompoundResult(testCase, results);
				testResult.setElapsedTime(elapsedTime);
				// A limit of -1 disables the check, and only a Success result can be downgraded.
				// For example, 2,500,000,000 ns gives 2500 ms; with a limit of 2000 the case
				// becomes Failed.
				long testMaxTime = TestPropertiesHelper.getMaximumTime(testCase);
				if (testMaxTime != -1 && testResult.getStatus() == TestResult.Status.Success) {
					long elapsedMillis = elapsedTime / 1000000L;
					if (elapsedMillis > testMaxTime) {
						testResult.setStatus(TestResult.Status.Failed);
						testResult.setMessage("Text execution time (" + elapsedMillis + " ms)" + " exceeded maximum allowed (" + testMaxTime + ")");
					}
				}
			} else {
				testResult = new TestCaseResult(testCase, null, null);
				testResult.setMessage("No output saved");
				testResult.setStatus(TestResult.Status.Error);
			}
			printTestResult(name, testResult.getStatus(), elapsedTime);
		} catch (Exception e) {
			elapsedTime = System.nanoTime() - startTestTime;
			testResult = new TestCaseResult(testCase, null, null);
			testResult.setStatus(TestResult.Status.Error);
			testResult.setMessage(e.getClass().getName() + ":" + e.getMessage());
			testResult.setDetailedError(ExceptionUtil.toTraceString(e));
			printTestResult(name, testResult.getStatus(), elapsedTime);
		}

		// The early returns above call endTest through notifyEndTest, so this line is reached only
		// by the normal and exception paths, and each path reports exactly once.
		testListener.endTest(testCase, testResult);
		return testResult;
	}

	/**
	 * Logs only in verbose mode. A null status logs the bare text, a zero time logs the status
	 * without a duration, and any other time is shown in whole milliseconds by integer division,
	 * so 1,999,999 ns prints as 1ms.
	 */
	private void printTestResult(String testName, TestResult.Status status, long time) {
		if (testExecutionOptions.isVerbose()) {
			if (status == null) {
				runtimeLog.info(testName);
			} else if (time == 0) {
				runtimeLog.info(testName + " -> " + status.name());
			} else {
				runtimeLog.info("Executed " + testName + " -> " + status.name() + "(" + time / 1000000 + "ms)");
			}
		}
	}

	/**
	 * The cast requires a TestCaseResult, and every result built in executeTestCase is one.
	 */
	private TestResult notifyEndTest(TestListener testListener, TestCase testCase, TestResult testResult) {
		testListener.endTest(testCase, (TestCaseResult) testResult);
		return testResult;
	}

	private TestResult createTestResultError(TestCase testCase, String message, long elapsedTime) {
		TestCaseResult testResult;
		testResult = new TestCaseResult(testCase, null, null);
		testResult.setStatus(TestResult.Status.Error);
		testResult.setMessage(message);
		printTestResult(TESTCASE + testCase.getName(), testResult.getStatus(), elapsedTime);
		return testResult;
	}

	/**
	 * Writes to System.out rather than the configured stream, and lists only case results, so
	 * group entries in the map are passed over.
	 */
	private void printResults(TestResults testResults) {
		System.out.println("******  RESULTS ***** ");
		List<TestSuite> testSuites = testResults.getTestSuites();
		for (int i = 0; i < testSuites.size(); i++) {
			TestSuite testSuite = testSuites.get(i);
			TestSuiteResult testSuiteResult = testResults.getTestSuiteResult(testSuite);
			Map<TestItem, TestResult> resultMap = testSuiteResult.getResults();
			Iterator<Map.Entry<TestItem, TestResult>> iterator = resultMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<TestItem, TestResult> entry = iterator.next();
				TestItem key = entry.getKey();
				TestResult testResult = entry.getValue();
				if (testResult instanceof TestCaseResult) {
					TestCaseResult result = (TestCaseResult) testResult;
					System.out.println("Test " + key.toString());
					System.out.println("\t" + testResult.getStatus());
					if (testResult.getStatus() != TestResult.Status.Success) {
						System.out.println("\t" + result.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Returns null when the case has no expected-output directory, leaving the result without an
	 * expected side. Otherwise it builds the expected file path of each actual output with the
	 * same naming rules FileOutput uses, then adds the expected error file named "err" from the
	 * error directory and pattern.
	 */
	private TestOutput loadExpectedOutput(TestOutput testOutput, TestCase testCase, String inputRootFolder, String outputRootFolder)
			throws IOException {
		String expectedOutputDirectory = TestPropertiesHelper.getExpectedOutputDirectory(testCase);
		String outputFilePattern = TestPropertiesHelper.getOutputFilePattern(testCase);
		if (expectedOutputDirectory == null) {
			return null;
		}
		TestOutput expected = new TestOutput();
		String primaryInput = testOutput.getPrimaryInput();
		List<Parameter> outputs = testOutput.getOutputs();
		String testCaseName = testCase.getName();
		TestSuite testSuite = testCase.getTestSuite();
		for (int i = 0; i < outputs.size(); i++) {
			Parameter parameter = outputs.get(i);
			parameter.getValue();
			File outputFile = FileOutput.getOutputFile(parameter.getName(), testCaseName, testSuite.getName(), testSuite.getModule(), primaryInput,
					parameter.isDefaultOutput(), inputRootFolder, inputRootFolder, expectedOutputDirectory, outputFilePattern);
			Parameter expParameter = new Parameter(outputFile.getAbsolutePath(), "file");
			expParameter.setName(parameter.getName());
			expected.addParameter(expParameter);
		}
		testOutput.getException();
		String expectedErrorDirectory = TestPropertiesHelper.getExpectedErrorDirectory(testCase);
		String errorFilePattern = TestPropertiesHelper.getErrorFilePattern(testCase);
		File outputEx = FileOutput.getOutputFile("err", testCaseName, testSuite.getName(), testSuite.getModule(), primaryInput, false, inputRootFolder,
				inputRootFolder, expectedErrorDirectory, errorFilePattern);
		expected.setException(new Parameter(outputEx.getAbsolutePath(), "file"));
		return expected;
	}

	/**
	 * Copies context properties and operations from the case into the tester, then sets the output
	 * and error folders and file patterns.
	 */
	private void populateOptions(TestCase testCase, Tester entityTester) {
		List<Property> contextProperty = TestPropertiesHelper.getContextProperties(testCase);
		for (int i = 0; i < contextProperty.size(); i++) {
			Property property = contextProperty.get(i);
			entityTester.addContextProperty(property.getName(), property.getValue());
		}
		List<String> operations = TestPropertiesHelper.getOperations(testCase);
		for (int i = 0; i < operations.size(); i++) {
			String action = operations.get(i);
			entityTester.addAction(action);
		}

		// When the tester reports 0 message options, the value 7 is set; a nonzero value already
		// on the tester is kept.
		if (entityTester.getMessageOptions() == 0) {
			entityTester.setMessageOptions(7);
		}

		String outputDirectory = TestPropertiesHelper.getOutputDirectory(testCase);
		entityTester.setOutputFolder(outputDirectory);
		entityTester.setOutputFilePattern(TestPropertiesHelper.getOutputFilePattern(testCase));

		entityTester.setErrorFolder(TestPropertiesHelper.getErrorDirectory(testCase));
		entityTester.setErrorFilePattern(TestPropertiesHelper.getErrorFilePattern(testCase));
	}

	/**
	 * Resolves against whatever testRootFolder holds at call time, which is the current suite's or
	 * case's root.
	 */
	private String toQualifiedFile(String value) {
		return IOUtil.getAbsolutePath(testRootFolder, value);
	}

	/**
	 * Filters cases by tag without regard to case. Example: include {smoke}, exclude {slow}. Tags
	 * [SMOKE] are accepted, [smoke, slow] are rejected, and no tags are rejected because an
	 * include list exists. With an empty include list, an untagged case is accepted. Groups always
	 * pass so that matching cases inside them are reached.
	 */
	static class TagPredicate implements Predicate {

		Set<String> includeTags = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Set<String> excludeTags = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		boolean includeAll;

		TagPredicate(TestExecutionOptions executionOptions) {
			this(executionOptions.getIncludeTags(), executionOptions.getExcludeTags());
		}

		TagPredicate(Collection<String> includeTags, Collection<String> excludeTags) {
			this.includeTags.addAll(includeTags);
			this.excludeTags.addAll(excludeTags);
			// With both lists empty every item is accepted without reading its tags.
			this.includeAll = includeTags.size() == 0 && excludeTags.size() == 0;
		}

		public boolean evaluate(Object obj) {
			if (includeAll)
				return true;
			TestItem toExecute = (TestItem) obj;
			List<String> tags = TestPropertiesHelper.getTags(toExecute);

			// Null means no include list, so the default is to accept; FALSE means a matching
			// include tag is still required.
			Boolean accept = includeTags.size() > 0 ? Boolean.FALSE : null;
			if (tags.size() > 0) {
				for (int i = 0; i < tags.size(); i++) {
					String tag = tags.get(i);
					if (includeTags.size() > 0 && includeTags.contains(tag))
						accept = Boolean.TRUE;
					// An exclude tag overrides any include match and ends the scan.
					if (excludeTags.contains(tag)) {
						accept = Boolean.FALSE;
						break;
					}
				}
			}
			boolean b = accept == null ? true : accept.booleanValue();
			if (toExecute instanceof TestGroup) {
				// testgroup should be executed since there
				// may be a testcase with appropriate tag
				return true;
			}
			return b;
		}
	}

	/**
	 * Also used by getTotalTests through the filter, so skipped items are left out of the progress
	 * total.
	 */
	static class TestItemSkipPredicate implements Predicate {

		public boolean evaluate(Object obj) {
			TestItem toExecute = (TestItem) obj;
			if (toExecute.isSkip())
				return false;
			return true;
		}
	}

	/**
	 * Compares by identity. It accepts the requested item, its ancestors (so the walk can reach
	 * it) and its descendants (so requesting a group runs every case inside it).
	 */
	static class TestItemPredicate implements Predicate {
		private final TestItem testItem;

		public TestItemPredicate(TestItem testItem) {
			this.testItem = testItem;
		}

		public boolean evaluate(Object obj) {
			TestItem toExecute = (TestItem) obj;
			if (toExecute == testItem)
				return true;
			else if (toExecute.isAncestorOf(testItem))
				return true;
			else if (testItem.isAncestorOf(toExecute))
				return true;
			return false;
		}
	}

	/**
	 * Inner class, so file arguments are resolved through the enclosing executor's current
	 * testRootFolder when an input source is created. Every construction shown passes a null
	 * encoding.
	 */
	public class TestArguments implements Arguments {
		Parameter[] arguments;
		private String encoding;

		public TestArguments(Parameter[] arguments, String encoding) {
			this.arguments = arguments;
			this.encoding = encoding;
		}

		public int length() {
			return arguments.length;
		}

		/**
		 * A file argument is named by the last part of its path; any other argument gets a
		 * positional name such as "arg2" for index 2. An index past the end gives null.
		 */
		public String getName(int index) {
			if (arguments.length > index) {
				Parameter argument = arguments[index];
				if (argument.isFile()) {
					return new File(argument.getValue()).getName();
				} else {
					return "arg" + index;
				}
			}
			return null;
		}

		/**
		 * Null-flagged parameters and indexes past the end both give null.
		 */
		public String getArgument(int index) {
			if (arguments.length > index) {
				Parameter argument = arguments[index];
				if (argument.isNull()) {
					return null;
				}
				String value = argument.getValue();
				return value;
			} else
				return null;
		}

		/**
		 * Unlike getName and getArgument, this has no bounds check, so an index past the end
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public boolean isFile(int index) {
			Parameter argument = arguments[index];
			if (argument.isFile())
				return true;
			else
				return false;
		}

		/**
		 * Files are resolved against the test root, and binary values are Base64-decoded into a
		 * byte array. Null-flagged parameters give null, and anything else is read as a string.
		 */
		public RawMessage createInputSource(int index) throws TransformException, IOException {
			Parameter argument = arguments[index];
			String value = argument.getValue();
			if (argument.isFile()) {
				return Execute.createFileInputSource(toQualifiedFile(value), encoding);
			} else if (argument.isBinary()) {
				return new ByteArrayInputSource(Base64Binary.toBinary(value));
			} else if (argument.isNull()) {
				return null;
			} else {
				return new StringInputSource(value);
			}
		}

		/**
		 * This overload has no null branch, so a null-flagged parameter is treated like any
		 * non-file, non-binary value and becomes a StringInputSource.
		 */
		public RawMessage createInputSource(int index, boolean seek, boolean readWrite) throws TransformException, IOException {
			Parameter argument = arguments[index];
			String value = argument.getValue();
			if (argument.isFile()) {
				return Execute.createFileInputSource(toQualifiedFile(value), encoding, seek, readWrite);
			} else if (argument.isBinary()) {
				return new ByteArrayInputSource(Base64Binary.toBinary(value));
			} else {
				return new StringInputSource(value);
			}
		}

		/**
		 * The file name is passed on as given, without resolving it against the test root.
		 */
		public RawMessage createInputSource(String fileName, boolean seek, boolean readWrite) throws TransformException, IOException {
			return Execute.createFileInputSource(fileName, encoding, seek, readWrite);
		}
	}

	/**
	 * Expands each parameter into a list, then flattens every combination in order. Example:
	 * parameters A (a folder with files a1 and a2) and B give lists [a1,a2] and [B], so the result
	 * is [a1,B,a2,B]. The tester therefore sees each combination as a consecutive run of entries.
	 */
	public Parameter[] expandEntityArgs(Parameter[] entityArgs) {
		List<Parameter> toRet = new ArrayList<Parameter>();
		// raw List[] because generic arrays cannot be created directly
		List<Parameter>[] tuples = new List[entityArgs.length];
		for (int i = 0; i < entityArgs.length; i++) {
			Parameter entityArg = entityArgs[i];
			tuples[i] = expandEntityArg(entityArg);
		}
		createTuple(tuples, new ArrayList<Parameter>(), 0, toRet);
		return toRet.toArray(new Parameter[toRet.size()]);
	}

	/**
	 * A folder becomes every file beneath it, and a glob in the last name becomes the matching
	 * files in the parent folder. A glob with no matches falls through to a single file parameter
	 * holding the pattern path. Path parameters are resolved and retyped, and all other parameters
	 * are returned unchanged.
	 */
	private List<Parameter> expandEntityArg(Parameter parameter) {
		String entityArg = parameter.getValue();
		if (parameter.isFile()) {
			entityArg = toQualifiedFile(entityArg);
			File file = new File(entityArg);
			if (file.isDirectory()) {
				String rootFolder = file.getAbsolutePath();
				List allFiles = IOUtil.getAllFiles(rootFolder, true);
				return addAllFiles(allFiles);
			} else if (isGlobFilter(file)) {
				// filter all files in given input folder.
				String parent = file.getParent();
				GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(file.getName());
				List allFiles = IOUtil.getAllFiles(parent, true, globFilenameFilter);
				if (allFiles.size() > 0)
					return addAllFiles(allFiles);
			}
			return Collections.singletonList(new Parameter(entityArg, "file"));
		} else if (parameter.isPath()) {
			entityArg = toQualifiedFile(entityArg);
			return Collections.singletonList(new Parameter(entityArg, "path(String)"));
		} else {
			return Collections.singletonList(parameter);
		}

	}

	public static boolean isGlobFilter(File file) {
		String name = file.getName();
		return isGlobFilter(name);
	}

	public static boolean isGlobFilter(String name) {
		return StringUtils.indexOneOf(name, new char[] { '*', '?' }, 0) != -1;
	}

	/**
	 * The list elements are cast to String, so IOUtil.getAllFiles must return path strings.
	 */
	private static List<Parameter> addAllFiles(List allFiles) {
		List<Parameter> expandedParams = new ArrayList<Parameter>();
		for (int i = 0; i < allFiles.size(); i++) {
			String fileName = (String) allFiles.get(i);
			expandedParams.add(new Parameter(fileName, "file"));
		}
		return expandedParams;
	}

	/**
	 * Depth-first backtracking: each level appends one choice, recurses, and removes that choice
	 * again so the shared list can be reused. An empty list at any index produces no entries at
	 * all, and zero tuples add one empty combination, giving an empty result.
	 */
	private static void createTuple(List[] tuples, List tupleEntries, int startIndex, List outputList) {
		if (startIndex == tuples.length) {
			outputList.addAll(tupleEntries);
			return;
		}
		List tuple = tuples[startIndex];
		for (int i = 0; i < tuple.size(); i++) {
			Object o = tuple.get(i);
			tupleEntries.add(o);
			createTuple(tuples, tupleEntries, startIndex + 1, outputList);
			tupleEntries.remove(tupleEntries.size() - 1);
		}
	}

	public Tester getEntityTester(TestCase testCase, Arguments args) throws NamingException, IOException, TransformException {
		String testEntity = TestPropertiesHelper.getTestEntity(testCase);
		String testEntitySpecifiedType = testCase.getTestEntityType();
		return getEntityTester(testEntity, testEntitySpecifiedType, args);
	}

	private Tester getEntityTester(String testEntity, String testEntitySpecifiedType, Arguments args) throws NamingException, IOException,
			TransformException {
		String testEntityType = getTestEntityType(testEntity, testEntitySpecifiedType);
		if (MESSAGEFLOW.equalsIgnoreCase(testEntityType)) {
			return new MessageFlowTester(testEntity, args);
		} else if (MESSAGE.equalsIgnoreCase(testEntityType)) {
			return new MessageTester(testEntity, args);
		} else if (MAPPING.equalsIgnoreCase(testEntityType)) {
			return new MessageMappingTester(testEntity, args);
		}

		throw new NamingException("Name " + testEntity + " not defined");
	}

	/**
	 * A type set on the case wins. Otherwise the entity name is looked up in flows, batch
	 * messages, messages and mappings, in that order, and the first match decides. With no match
	 * the result is null and getEntityTester throws.
	 */
	private String getTestEntityType(String testEntity, String testEntityType) throws NamingException {
		if (StringUtils.isNotEmpty(testEntityType))
			return testEntityType;
		LookupContext lcxt = Tester.getLookupContext();
		String[] flows = lcxt.getMessageFlows();
		if (Arrays.asList(flows).contains(testEntity))
			return MESSAGEFLOW;
		String[] batchMessages = lcxt.getBatchMessages();
		if (Arrays.asList(batchMessages).contains(testEntity))
			return BATCHMESSAGE;
		String[] messages = lcxt.getMessages();
		if (Arrays.asList(messages).contains(testEntity))
			return MESSAGE;
		String[] messageMappings = lcxt.getMessageMappings();
		if (Arrays.asList(messageMappings).contains(testEntity))
			return MAPPING;
		return null;
	}

	/**
	 * These wrappers tie each hook to its ExecutionTime; test groups and cases take their suite
	 * from getTestSuite.
	 */
	private boolean beforeTestSuite(TestSuite testSuite, TestResults testResults) {
		return prePostExecuteTestSuite(testSuite, testSuite, testResults, ExecutionTime.BeforeSuite);
	}

	private boolean afterTestSuite(TestSuite testSuite, TestResults testResults) {
		return prePostExecuteTestSuite(testSuite, testSuite, testResults, ExecutionTime.AfterSuite);
	}

	private boolean afterTestGroup(TestGroup testGroup, TestResults testResults) {
		return prePostExecuteTestSuite(testGroup.getTestSuite(), testGroup, testResults, ExecutionTime.AfterGroup);
	}

	private boolean beforeTestGroup(TestGroup testGroup, TestResults testResults) {
		return prePostExecuteTestSuite(testGroup.getTestSuite(), testGroup, testResults, ExecutionTime.BeforeGroup);
	}

	private boolean afterTestCase(TestCase testCase, TestResults testResults) {
		return prePostExecuteTestSuite(testCase.getTestSuite(), testCase, testResults, ExecutionTime.AfterTest);
	}

	private boolean beforeTestCase(TestCase testCase, TestResults testResults) {
		return prePostExecuteTestSuite(testCase.getTestSuite(), testCase, testResults, ExecutionTime.BeforeTest);
	}

	/**
	 * On failure the item and everything beneath it are marked Error with the hook's name and the
	 * exception text, and false tells the caller to stop that item.
	 */
	private boolean prePostExecuteTestSuite(TestSuite testSuite, TestItem testItem, TestResults testResults, ExecutionTime executionTime) {
		try {
			prePostExecuteTestSuite(testSuite, testItem, executionTime);
			return true;
		} catch (Exception e) {
			printTestResult("Executed " + executionTime + " for " + testItem.getName(), TestResult.Status.Error, 0);
			String message = "Error executing '" + executionTime.name() + "'. " + e.getClass().getName() + ":" + e.getMessage();
			markAll(testItem, testResults, testListener, TestResult.Status.Error, message, ExceptionUtil.toTraceString(e));
		}
		return false;
	}

	/**
	 * Hooks are gathered from the root ancestor down to the item, and only those with the
	 * requested time run, in that order. So a BeforeTest hook declared on the suite runs before
	 * every case. Start and finish are logged whenever any hooks exist, even if none match this
	 * time.
	 */
	private void prePostExecuteTestSuite(TestSuite testSuite, TestItem testItem, ExecutionTime executionTime) throws TransformException,
			NamingException, IOException {
		List<ExecutionInfo> executionInfos = new ArrayList<ExecutionInfo>();
		addExecutionInfos(testItem, executionInfos);
		if (executionInfos.size() > 0) {
			String testName = executionTime + " for " + testItem.getName();
			long startTime = System.nanoTime();
			printTestResult("Executing " + testName, null, 0);
			for (int i = 0; i < executionInfos.size(); i++) {
				ExecutionInfo executionInfo = executionInfos.get(i);
				if (executionInfo.getExecutionTime() == executionTime) {
					prePostExecuteTestSuite(testSuite, testItem, executionInfo);
				}
			}
			long endTime = System.nanoTime();
			printTestResult(testName, TestResult.Status.Success, endTime - startTime);
		}
	}

	/**
	 * Recursing to the parent before adding the item's own infos puts ancestor hooks first.
	 */
	private void addExecutionInfos(TestItem testItem, List<ExecutionInfo> executionInfos) {
		if (testItem == null)
			return;
		if (testItem.getParent() != null)
			addExecutionInfos(testItem.getParent(), executionInfos);
		executionInfos.addAll(testItem.getExecutionInfos());
	}

	/**
	 * Runs one hook entity with its expanded parameters. Errors the tester reports are collected
	 * instead of printed, and afterwards any collected text is thrown as a TransformException
	 * whose cause is the first reported exception. This is how a failing hook reaches the boolean
	 * wrapper.
	 */
	private void prePostExecuteTestSuite(TestSuite testSuite, TestItem testItem, ExecutionInfo executionInfo) throws NamingException, IOException,
			TransformException {
		List<Parameter> parameters = executionInfo.getParameters();
		Parameter[] expandedParameters = expandEntityArgs(parameters.toArray(new Parameter[parameters.size()]));
		TestArguments commandLineArguments = new TestArguments(expandedParameters, null);

		final StringBuffer errors = new StringBuffer();
		final List<Exception> exceptions = new ArrayList<Exception>();
		CommandLineOutput output = new CommandLineOutput(toPrintStream(outputStream)) {

			public void onError(String error) {
				errors.append(error);
			}

			public void onError(Exception e) {
				exceptions.add(e);
				errors.append(e.getMessage());
			}

			public boolean supportsCapture() {
				return false;
			}

		};
		// The type is found by looking up the entity name, because hooks pass no explicit type.
		Tester entityTester = getEntityTester(executionInfo.getTestEntity(), null, commandLineArguments);
		if (entityTester == null)
			throw new NamingException("Name not found " + executionInfo.getTestEntity());
		entityTester.setConsumeAll(true);
		entityTester.setCascadeExceptions(true);
		entityTester.setOutput(output);
		// The tester gets a run name made of the suite name, a dash and the execution time. The
		// context properties tell the hook entity which suite, case and phase it runs for.
		entityTester.setTestCaseName(testSuite.getName() + "-" + executionInfo.getExecutionTime());
		entityTester.setTestSuiteName(testSuite.getName());
		entityTester.setModuleName(testSuite.getModule());
		entityTester.addContextProperty("testsuite", testSuite.getName());
		if (testItem instanceof TestCase)
			entityTester.addContextProperty("testname", testItem.getName());
		entityTester.addContextProperty("executionType", executionInfo.getExecutionTime().name());
		entityTester.run();
		if (errors.length() > 0) {
			TransformException transformException = new TransformException(errors.toString());
			if (exceptions.size() > 0)
				transformException.initCause(exceptions.get(0));
			throw transformException;
		}
	}
}
