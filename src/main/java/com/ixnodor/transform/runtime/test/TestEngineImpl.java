/*
 * Runs test suite XML files either in-process through a TestExecutorImpl or in a child JVM whose
 * main class is this one, and can turn the results into JUnit XML, HTML or XML reports.
 * consumeOptions parses command-line options into the fields. run then spreads the suite files
 * over a fixed thread pool, merges each suite's results into one TestResults, and collects JUnit
 * report paths in a shared Vector. A forked child gets its options from toCommandLine and writes
 * its results to a serialized dump file, which the parent reads back. With coverage on, all suites
 * go to a single child JVM that carries a -javaagent argument, and no thread pool work is done.
 */
package com.ixnodor.transform.runtime.test;

import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.GlobFilenameFilter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.NoOpMessageListener;
import com.ixnodor.transform.util.ObjectInputStreamWithLoader;
import com.ixnodor.transform.util.SimpleMessageListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;
import com.ixnodor.transform.util.test.CoverageConfig;
import com.ixnodor.transform.util.test.ForkVM;
import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestCaseResult;
import com.ixnodor.transform.util.test.TestEngine;
import com.ixnodor.transform.util.test.TestExecutionOptions;
import com.ixnodor.transform.util.test.TestGroup;
import com.ixnodor.transform.util.test.TestGroupResult;
import com.ixnodor.transform.util.test.TestItem;
import com.ixnodor.transform.util.test.TestResult;
import com.ixnodor.transform.util.test.TestResults;
import com.ixnodor.transform.util.test.TestSuite;
import com.ixnodor.transform.util.test.TestSuiteXML;
import com.ixnodor.transform.util.test.TestSummary;
import com.ixnodor.transform.util.test.report.JUnitXMLReport;
import com.ixnodor.transform.util.test.report.TestReportGenerator;
import com.ixnodor.transform.util.test.report.TestReportOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TestEngineImpl implements TestEngine {

    /**
     * Prefix handed to IOUtil for the temporary directory that holds per-suite JUnit XML files
     * until the reports are built.
     */
    public static final String DEFAULT_TEST_REPORT_FOLDER = "test-report";
    /**
     * Suite file paths to run, in the order they were added. runCommandLine fills it from plain
     * arguments and from glob matches.
     */
    List<String> testSuiteFiles;
    TestExecutionOptions testExecutionOptions;
    /**
     * Null means no reports are written. Any report option given on the command line creates it
     * through getOrCreateReportOption.
     */
    TestReportOptions reportOptions;
    /**
     * Starts as a no-op listener; runCommandLine replaces it with one that prints to
     * SystemUtil.out.
     */
    MessageListener messageListener;
    /**
     * Filled from -resourcemappings:. It is applied in-process by run, or passed on to a forked
     * child by toCommandLine.
     */
    Map<String, String> resourceMappings;
    /**
     * Classpath entries for forked JVMs. When it is empty, runTestSuiteForked falls back to this
     * JVM's java.class.path.
     */
    private List<String> classpathList;
    /**
     * Target of -dumpresult. When set, run serializes all merged results there after every suite
     * has finished.
     */
    String dumpResultFile;

    public List<String> getTestSuiteFiles() {
        return testSuiteFiles;
    }

    public void setTestSuiteFiles(List<String> testSuiteFiles) {
        this.testSuiteFiles = testSuiteFiles;
    }

    public TestExecutionOptions getTestExecutionOptions() {
        return testExecutionOptions;
    }

    public void setTestExecutionOptions(TestExecutionOptions testExecutionOptions) {
        this.testExecutionOptions = testExecutionOptions;
    }

    public TestReportOptions getReportOptions() {
        return reportOptions;
    }

    /**
     * Creates the options lazily with their defaults, so the first report flag enables reporting
     * and later flags change only their own setting.
     */
    private TestReportOptions getOrCreateReportOption() {
        if (this.reportOptions == null) {
            this.reportOptions = new TestReportOptions();
            this.reportOptions.applyDefaults();
        }
        return this.reportOptions;
    }

    public void setReportOptions(TestReportOptions reportOptions) {
        this.reportOptions = reportOptions;
    }

    public TestEngineImpl() {
        this.testSuiteFiles = new ArrayList<String>();
        this.testExecutionOptions = new TestExecutionOptions();
        this.messageListener = new NoOpMessageListener();
        this.resourceMappings = new HashMap();
        this.classpathList = new ArrayList<String>();
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * The context class loader's entries are added before the given list, so a forked JVM sees
     * both.
     */
    public void setClasspath(List classpathList) {
        this.updateClasspathListJars();
        this.classpathList.addAll(classpathList);
    }

    /**
     * Returns Boolean.TRUE only if every suite reports Success; a suite whose task throws counts
     * as failed. The temporary report directory is deleted only after prepareReports has read the
     * JUnit files in it.
     */
    public Object run() throws Exception {
        boolean success = true;

        List<String> junitXMLReports = new Vector<String>();

        TestResults testResults = new TestResults();

        final File tempDirectory = createTempDir();

        // A thread count of 0 is treated as 1, so at least one worker exists.
        int threadCount = this.testExecutionOptions.getThreads();
        if (threadCount == 0) {
            threadCount = 1;
        }

        // Mappings are applied here only when suites run in this JVM; a forked child gets them
        // through toCommandLine instead.
        if (canApplyResourceMappings()) {
            Execute.applyResourceMappings(this.resourceMappings);
        }

        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);

        List<Future<Boolean>> successStates = new ArrayList();

        // Captured on the calling thread because pool threads do not inherit it; each task sets it
        // again before running a suite.
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        // Coverage mode runs every suite in one forked JVM with the agent argument, so the pool
        // that was just created is shut down unused.
        if (this.testExecutionOptions.getCoverageConfig() != null) {
            executorService.shutdown();
            TestResults forkedResults = runTestSuiteForked(this.testSuiteFiles, this.getCoverageArgs());
            // The summary covers all suites together, so a single failing case makes the whole run
            // unsuccessful.
            success = forkedResults.prepareSummary().getStatus() == TestResult.Status.Success;
            // JUnit files are written here only for type "junit". For other types, prepareReports
            // gets an empty list.
            if (reportOptions != null && "junit".equals(reportOptions.getType())) {
                new File(reportOptions.getToDir()).mkdirs();
                for (Object suite : forkedResults.getTestSuites()) {
                    TestSuite testSuite = (TestSuite) suite;
                    String reportFile = new File(tempDirectory, IOUtil.getBaseName(testSuite.getFileName()) + "-report.xml").getAbsolutePath();
                    new JUnitXMLReport().prepareReport(testSuite, forkedResults, reportFile, tempDirectory.getParent(), reportOptions);
                    junitXMLReports.add(reportFile);
                }
            }
            prepareReports(junitXMLReports, forkedResults, reportOptions);
        } else {
            // One task per suite file. All tasks share the Vector of report paths and the combined
            // testResults.
            for (final String testSuiteFile : this.testSuiteFiles) {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        Thread.currentThread().setContextClassLoader(contextClassLoader);
                        return executeTestSuite(testSuiteFile, junitXMLReports, testResults, tempDirectory);
                    }
                };
                Future<Boolean> submit = executorService.submit(callable);
                successStates.add(submit);
            }
            // shutdown lets the submitted tasks finish and stops new submissions. The loop below
            // then blocks on each Future in submission order.
            executorService.shutdown();

            for (Future<Boolean> successState : successStates) {
                try {
                    Boolean aBoolean = successState.get();
                    if (!aBoolean) {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                }
            }
            // Set from -dumpresult; this is how a forked child hands the results of all its suites
            // back to the parent.
            if (this.dumpResultFile != null) {
                writeResultsToFile(testResults, dumpResultFile);
            }
            prepareReports(junitXMLReports, testResults, reportOptions);
        }
        IOUtil.delDir(tempDirectory);
        return success;
    }

    /**
     * Only in-process runs apply mappings directly; fork and coverage both hand the suites to a
     * child JVM.
     */
    boolean canApplyResourceMappings() {
        return this.testExecutionOptions.getCoverageConfig() == null
                && !this.testExecutionOptions.isFork()
                && !resourceMappings.isEmpty();
    }

    /**
     * Returns true only when this suite's summary status is Success. Its results are also merged
     * into testResultsFull so that the run as a whole can be dumped and reported.
     */
    boolean executeTestSuite(String file, List<String> junitXMLReports, TestResults testResultsFull, File tempDirectory) throws Exception {
        messageListener.onDisplay("Executing " + file);
        TestSuite testSuiteToRun = TestSuiteXML.read(file);
        TestResults testResults = null;
        boolean fork = this.testExecutionOptions.isFork();
        if (fork) {
            // Each suite gets its own child JVM, with no extra VM arguments beyond vmOptions.
            testResults = runTestSuiteForked(testSuiteToRun, Collections.<String>emptyList());
        } else {
            testResults = runTestSuiteInProc(testSuiteToRun);
        }
        testResultsFull.merge(testResults);
        TestSummary testSummary = testResults.prepareSummary();
        // Only the first suite's name is shown, since the results come from running exactly one
        // suite file.
        TestSuite thisTestSuite = testResults.getTestSuites().get(0);
        TestResult.Status status = testSummary.getStatus();
        messageListener.onDisplay(thisTestSuite.getName() + " - " + testSummary.toString());

        if (this.reportOptions != null) {
            File rptDest = new File(this.reportOptions.getToDir());
            rptDest.mkdirs();
            List testSuites = testResults.getTestSuites();
            for (int j = 0; j < testSuites.size(); j++) {
                TestSuite testSuite = (TestSuite) testSuites.get(j);

                if ("junit".equals(this.reportOptions.getType())) {
                    // The report file is named from the suite file's base name, for example suite
                    // "orders.xml" gives "orders-report.xml" in the temporary directory.
                    String reportFile = new File(tempDirectory, IOUtil.getBaseName(testSuite.getFileName()) + "-report.xml").getAbsolutePath();
                    JUnitXMLReport jUnitXMLReport = new JUnitXMLReport();
                    jUnitXMLReport.prepareReport(testSuite, testResults, reportFile, tempDirectory.getParent(), this.reportOptions);
                    junitXMLReports.add(reportFile);
                }
            }
        }
        boolean testSuiteSuccess = status == TestResult.Status.Success;
        return testSuiteSuccess;
    }

    /**
     * The file is overwritten if it exists. Closing the ObjectOutputStream flushes the serialized
     * data before try-with-resources closes the file stream.
     */
    void writeResultsToFile(TestResults testResults, String dumpResultFile) throws IOException {
        try (FileOutputStream out = new FileOutputStream(dumpResultFile)) {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(testResults);
            oos.close();
        }
    }

    /**
     * Reverse of writeResultsToFile. The stream is given this class's loader for the classes found
     * in the dump.
     */
    TestResults readResultsFromFile(String dumpResultFile) throws IOException, ClassNotFoundException {
        try (FileInputStream in = new FileInputStream(dumpResultFile)) {
            ObjectInputStream oos = new ObjectInputStreamWithLoader(in, this.getClass().getClassLoader());
            TestResults results = (TestResults) oos.readObject();
            oos.close();
            return results;
        }

    }

    /**
     * Wraps a single suite as a one-element file list for the list-based fork.
     */
    TestResults runTestSuiteForked(TestSuite testSuite, List<String> additionalArgs) throws Exception {
        return runTestSuiteForked(Collections.singletonList(testSuite.getFileName()), additionalArgs);
    }

    /**
     * Runs the given suite files in a child JVM whose main class is this class, and reads its
     * results back from a serialized dump file. The child gets only the options from
     * toCommandLine, with the chosen coverage cases but without the fork or coverage flags, so it
     * runs its suites in-process and never forks again.
     */
    TestResults runTestSuiteForked(List<String> testSuiteFileNames, List<String> additionalArgs) throws Exception {
        List<String> vmParams = new ArrayList();
        String vmOptions = this.testExecutionOptions.getVmOptions();
        // Caller VM options come first and additionalArgs such as the coverage agent follow, so
        // both reach the child JVM.
        List<String> tokens = splitTokens(vmOptions);
        vmParams.addAll(tokens);
        vmParams.addAll(additionalArgs);

        List<String> classpaths = new ArrayList();
        // When no classpath was collected, the parent's java.class.path split on
        // File.pathSeparator is used as is.
        if (!this.classpathList.isEmpty()) {
            classpaths.addAll(this.classpathList);
        } else {
            String property = System.getProperty("java.class.path");
            String[] split = StringUtils.split(property, File.pathSeparator);
            classpaths.addAll(Arrays.asList(split));
        }

        List programParams = new ArrayList();
        List<String> options = toCommandLine(this.testExecutionOptions);
        programParams.addAll(options);
        programParams.add("-dumpresult");
        // The dump file is created before the child starts and is deleted in the finally block,
        // whether the child succeeds or fails.
        File tempFile = File.createTempFile("volante-resultdump", ".bin");
        try {
            String exchangeFilePath = tempFile.getAbsolutePath();
            programParams.add(exchangeFilePath);
            programParams.addAll(testSuiteFileNames);

            // Child output and input are tied to this process's System.out, System.err and
            // System.in.
            int ret = ForkVM.startJVM(vmParams, classpaths, TestEngineImpl.class.getName(),
                    programParams, System.out, System.err, System.in);
            // A non-zero exit means the child did not reach System.exit(0) in main, so no usable
            // dump is expected and an exception is thrown instead.
            if (ret != 0) {
                throw new Exception("Error executing test suite in forked mode, ret code" + ret);
            }
            TestResults testResults = readResultsFromFile(exchangeFilePath);
            return testResults;
        } finally {
            tempFile.delete();
        }
    }

    List<String> getCoverageArgs() {
        String timeStamp = new SimpleDateFormat("yyyy-dd-MM_HH-mm-ss").format(new Date());
        CoverageConfig coverageConfig = this.testExecutionOptions.getCoverageConfig();
        String appendDump = "";
        if (coverageConfig != null) {
            if (!coverageConfig.isAppend()) {
                appendDump = ",append=false";
            }
            String jacocoAgentPath = coverageConfig.getAgentLocation();
            String outFile = coverageConfig.getDestFile();
            outFile = (outFile != null ? outFile : "execution" + File.separator + "executionData_" + timeStamp + ".exec");
            return Collections.singletonList("-javaagent:" + jacocoAgentPath + "=destfile=" + outFile + appendDump);
        }
        return Collections.emptyList();
    }

    /**
     * Splits on spaces that are outside double quotes and keeps the quotes. For example, -Xmx1g
     * -Dp="a b" gives [-Xmx1g, -Dp="a b"], because the space inside the quotes is skipped while
     * inQuote is true. Runs of spaces produce empty pieces, which are dropped.
     */
    private List<String> splitTokens(String vmOptions) {
        List<String> words = new ArrayList<String>();
        if (StringUtils.isNotEmpty(vmOptions)) {
            boolean inQuote = false;
            String arg;
            int startIndex = 0;
            for (int i = 0; i < vmOptions.length(); i++) {
                char c = vmOptions.charAt(i);
                // The space test runs before the quote toggle, but a quote character is never a
                // space, so the order does not matter.
                if (c == ' ' && !inQuote) {
                    arg = vmOptions.substring(startIndex, i);
                    if (arg.length() > 0) {
                        words.add(arg.trim());
                    }
                    startIndex = i + 1;
                }
                if (c == '"') {
                    inQuote = !inQuote;
                }
            }
            // Whatever follows the last unquoted space is the final token, including an
            // unterminated quoted part.
            arg = vmOptions.substring(startIndex, vmOptions.length());
            if (arg.length() > 0) {
                words.add(arg.trim());
            }
        }
        return words;
    }

    /**
     * Runs one suite in this JVM with the current execution options and returns its results
     * without any reporting.
     */
    TestResults runTestSuiteInProc(TestSuite testSuiteToRun) throws Exception {
        TestExecutorImpl testExecutor = createTestExecutor();
        testExecutor.setTestExecutionOptions(this.testExecutionOptions);
        TestResults testResults = testExecutor.run(testSuiteToRun);
        return testResults;
    }

    /**
     * The executor runs only the cases chosen with -coverageTestCases:, all of them when none are
     * chosen; this is how a forked coverage child applies the choice.
     */
    protected TestExecutorImpl createTestExecutor() {
        TestExecutorImpl testExecutor = new TestExecutorImplExt();
        return testExecutor;
    }

    /**
     * Runs a suite given by path, prints its summary to System.out, and returns the results. It
     * does no forking and writes no reports.
     */
    public TestResults runPrintResults(String testSuiteXML) throws Exception {
        TestExecutorImpl testExecutor = createTestExecutor();
        testExecutor.setTestExecutionOptions(this.testExecutionOptions);
        TestResults testResults = testExecutor.run(testSuiteXML);
        TestSummary testSummary = testResults.prepareSummary();
        System.out.println(testSummary.toString());
        return testResults;
    }

    /**
     * Does nothing when reportOptions is null. The html format with type "volante" renders
     * directly from the results. Other html types, and the xml format, are built from the JUnit
     * files, which exist only when type is "junit".
     */
    void prepareReports(List<String> junitXMLReports, TestResults testResults, TestReportOptions reportOptions) throws Exception {
        if (reportOptions != null) {
            messageListener.onDisplay("Preparing report in " + reportOptions.getToDir());
            if ("html".equals(reportOptions.getFormat())) {
                if ("volante".equals(reportOptions.getType())) {
                    new TestReportGenerator().generate(testResults, reportOptions);
                } else {
                    TestReportGenerator.generateHTMLReport(junitXMLReports, reportOptions);
                }
            }
            if ("xml".equals(reportOptions.getFormat())) {
                TestReportGenerator.generateXMLReport(junitXMLReports, reportOptions);
            }
        }
    }

    /**
     * Pattern passed to CalendarFormatter for the execution time of each suite in dumpTestResults.
     */
    public static final String FORMAT = "%Y-%M-%DT%h:%m:%s";

    /**
     * Writes one header block per suite (name, time, host and summary) and then each case line by
     * recursing through its groups.
     */
    private void dumpTestResults(TestResults testResults, PrintWriter ps) {
        List testSuites = testResults.getTestSuites();
        for (int i = 0; i < testSuites.size(); i++) {
            TestSuite testSuite = (TestSuite) testSuites.get(i);
            TestGroupResult testGroupResult = (TestGroupResult) testResults.getResult(testSuite);
            ps.println("Test Suite : " + testSuite.getName());
            ps.println("Executed at : " + CalendarFormatter.format(FORMAT, testGroupResult.getTime()));
            ps.println("Host : " + testGroupResult.getHostName());
            ps.println("Summary : " + testResults.prepareSummary(testSuite));
            dumpTestResults(testSuite, testResults, ps);
        }
    }

    /**
     * Walks nested groups depth-first. Error and Failed cases carry their message in brackets, and
     * all other statuses print the name and status only.
     */
    private void dumpTestResults(TestGroup testGroup, TestResults testResults, PrintWriter ps) {
        List testItems = testGroup.getTestItems();
        for (int i = 0; i < testItems.size(); i++) {
            TestItem testItem = (TestItem) testItems.get(i);
            if (testItem instanceof TestGroup) {
                dumpTestResults((TestGroup) testItem, testResults, ps);
            }
            if (testItem instanceof TestCase) {
                TestCase testCase = (TestCase) testItem;
                TestCaseResult testCaseResult = (TestCaseResult) testResults.getResult(testCase);
                TestResult.Status status = testCaseResult.getStatus();
                if ((status == TestResult.Status.Error) || (status == TestResult.Status.Failed)) {
                    ps.println(testCase.getName() + " : " + status + "[" + testCaseResult.getMessage() + "]");
                } else {
                    ps.println(testCase.getName() + " : " + status);
                }
            }
        }
    }

    private void showSyntax() {

    }

    static File createTempDir() throws IOException {
        return IOUtil.createTempDirectory(DEFAULT_TEST_REPORT_FOLDER);
    }

    /**
     * Exits with status 0 whenever runCommandLine returns normally, whatever the tests did. A
     * forking parent therefore learns the outcome only from the dump file.
     */
    public static void main(String[] args) throws Exception {
        LoggingUtil.enableLogging("log.xml");
        TestEngineImpl testEngine = new TestEngineImpl();
        testEngine.runCommandLine(args);
        System.exit(0);
    }

    /**
     * Options are removed first, and every remaining argument is a suite path or glob. Always
     * returns true; the result of run is ignored.
     */
    public boolean runCommandLine(String[] args) throws Exception {
        setMessageListener(new SimpleMessageListener(SystemUtil.out));
        if (args.length == 0) {
            showSyntax();
            return true;
        }
        args = consumeOptions(args);
        if (args.length == 0) {
            showSyntax();
            return true;
        }
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            try {
                // A glob uses its file-name part as the pattern and searches from the absolute
                // parent directory of the argument.
                if (TestExecutorImpl.isGlobFilter(arg)) {
                    File file = new File(arg);
                    GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(file.getName());
                    String parent = file.getAbsoluteFile().getParent();
                    List allFiles = IOUtil.getAllFiles(parent, true, globFilenameFilter);
                    this.testSuiteFiles.addAll(allFiles);
                } else {
                    this.testSuiteFiles.add(arg);
                }
            } catch (Exception e) {
                LogFactory.getRuntimeLog().error("Error executing Test suites", e);
            }
        }
        run();
        return true;
    }

    /**
     * Returns the arguments that are not recognised options, in their original order. Options that
     * take a value consume the next argument through ++i, so such an option given last throws
     * ArrayIndexOutOfBoundsException. Unknown dash arguments are kept and later treated as suite
     * paths.
     */
    public String[] consumeOptions(String[] args) {
        List list = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")) {
                String option = arg.substring(1);
                // Accepted and dropped with no effect.
                if (option.equalsIgnoreCase("script")) {
                    continue;
                }
                if (option.equalsIgnoreCase("includeTags")) {
                    this.testExecutionOptions.setIncludeTags(args[++i]);
                    continue;
                }
                if (option.equalsIgnoreCase("excludeTags")) {
                    this.testExecutionOptions.setExcludeTags(args[++i]);
                    continue;
                }
                if (option.equalsIgnoreCase("verbose")) {
                    this.testExecutionOptions.setVerbose(true);
                    continue;
                }
                if (option.equalsIgnoreCase("testOutputDirectory")) {
                    this.testExecutionOptions.setOutputDirectory(args[++i]);
                    continue;
                }
                // Report options and forkTestSuite match by case-sensitive prefix, while the plain
                // options match their whole name ignoring case.
                if (option.startsWith("reportformat")) {
                    getOrCreateReportOption().setFormat(args[++i]);
                    continue;
                }
                if (option.startsWith("reportdir")) {
                    getOrCreateReportOption().setToDir(args[++i]);
                    continue;
                }

                if (option.startsWith("reporttype")) {
                    getOrCreateReportOption().setType(args[++i]);
                    continue;
                }


                if (option.startsWith("reportoption")) {
                    getOrCreateReportOption().setOption(args[++i]);
                    continue;
                }
                if (option.equalsIgnoreCase("reportgeneratehtmldiff")) {
                    getOrCreateReportOption().setGenerateOutputHtml(Boolean.valueOf(args[++i]));
                    continue;
                }
                // Must come before the coverage check, because coverageTestCases:... also starts
                // with "coverage".
                if (option.startsWith("coverageTestCases:")) {
                    this.testExecutionOptions.setExecuteTestCases(option.substring("coverageTestCases:".length()));
                    continue;
                }
                if (option.startsWith("coverage")) {

                    // The whole argument, with its dash restored, is handed to CoverageConfig to
                    // parse.
                    this.testExecutionOptions.setCoverageConfig(new CoverageConfig("-" + option));
                    // Both coverage and fork start a child JVM, so each one collects classpath
                    // entries for it.
                    updateClasspathListJars();
                    continue;
                }
                if (option.equalsIgnoreCase("dumpresult")) {
                    this.dumpResultFile = args[++i];
                    continue;
                }
                if (option.startsWith("forkTestSuite")) {
                    this.testExecutionOptions.setFork(true);
                    updateClasspathListJars();
                    continue;
                }
                if (option.equalsIgnoreCase("vmOptions")) {
                    this.testExecutionOptions.setVmOptions(args[++i]);
                    continue;
                }
                // Tested on the full argument, so the prefix must be written exactly as
                // -resourcemappings: to match.
                if (arg.startsWith("-resourcemappings:")) {
                    Execute.parseResourceMappings(arg.substring("-resourcemappings:".length()), this.resourceMappings);
                    continue;
                }
            }
            list.add(arg);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Entries can repeat if this runs more than once, for example with both -coverage and
     * -forkTestSuite. On Java 9 and later, the application class loader is not a URLClassLoader,
     * so java.class.path is added as well.
     */
    private void updateClasspathListJars() {
        addClassloaderURLs(Thread.currentThread().getContextClassLoader());
        if (ExecUtil.isJREGreaterThan(new Version("8"))) {
            String property = System.getProperty("java.class.path");
            Collections.addAll(this.classpathList, StringUtils.split(property, File.pathSeparator));
        }
    }

    /**
     * Walks up the parent chain and stops at null or at the first loader that is not a
     * URLClassLoader. URLs that cannot be turned into a File are skipped.
     */
    private void addClassloaderURLs(ClassLoader contextClassLoader) {
        if (contextClassLoader == null) {
            return;
        }
        if (contextClassLoader instanceof URLClassLoader) {
            URL[] urls = ((URLClassLoader) contextClassLoader).getURLs();
            for (URL url : urls) {
                try {
                    classpathList.add(new File(url.toURI()).getAbsolutePath());
                } catch (Exception e) {//ignore
                }
            }
            addClassloaderURLs(contextClassLoader.getParent());
        }
    }

    /**
     * Reproduces only the options a child needs to select and run cases. Report options and
     * -dumpresult are not included, so the child writes no reports and the parent adds its own
     * -dumpresult.
     */
    private List<String> toCommandLine(TestExecutionOptions testExecutionOptions) {
        List<String> toRet = new ArrayList<String>();
        if (!testExecutionOptions.getExcludeTags().isEmpty()) {
            toRet.add("-excludeTags");
            toRet.add(ListUtil.toCSV(testExecutionOptions.getExcludeTags()));
        }
        if (!testExecutionOptions.getIncludeTags().isEmpty()) {
            toRet.add("-includeTags");
            toRet.add(ListUtil.toCSV(testExecutionOptions.getIncludeTags()));
        }
        if (StringUtils.isNotEmpty(testExecutionOptions.getOutputDirectory())) {
            toRet.add("-testOutputDirectory");
            toRet.add(testExecutionOptions.getOutputDirectory());
        }
        if (testExecutionOptions.isVerbose()) {
            toRet.add("-verbose");
        }
        if (StringUtils.isNotEmpty(testExecutionOptions.getExecuteTestCases())) {
            toRet.add("-coverageTestCases:" + testExecutionOptions.getExecuteTestCases());
        }

        // Each mapping is appended as key=value after a comma. The child's consumeOptions hands
        // the string to Execute.parseResourceMappings, and because the child does not fork, it
        // applies the mappings itself.
        if (!resourceMappings.isEmpty()) {
            StringBuilder resourceMappingArg = new StringBuilder();
            resourceMappingArg.append("-resourcemappings:");
            for (Map.Entry<String, String> mapping : resourceMappings.entrySet()) {
                resourceMappingArg.append(',').append(mapping.getKey()).append('=').append(mapping.getValue());
            }
            toRet.add(resourceMappingArg.toString());
        }

        return toRet;
    }

}
