/*
 * Runs test suites in parallel on a fixed thread pool and gathers their results, with a
 * command-line entry point that serializes those results to a file. main enables Log4j, then
 * runCommandLine2 consumes options, expands glob arguments into the inherited suite file list and
 * calls run. run submits one task per suite, all sharing one report list, one TestResults and one
 * temporary directory, waits for every task, then prepares reports and deletes the directory.
 */
package com.ixnodor.transform.runtime.test;

import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.GlobFilenameFilter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SimpleMessageListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.test.TestResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TestEngineImplExt
    extends TestEngineImpl {

    @Override
    public Object run() throws Exception {
        // A Vector is synchronized, which matters because every suite task appends to this one
        // list from its own pool thread.
        List<String> junitXMLReports = new Vector<String>();
        final TestResults testResults = new TestResults();
        final File tempDirectory = createTempDir();
        int threadCount = testExecutionOptions.getThreads();
        // Executors.newFixedThreadPool rejects a size of zero, so an option value of 0 becomes one
        // thread, running the suites one after another.
        if (threadCount == 0) {
            threadCount = 1;
        }
        ExecutorService executorService
            = Executors.newFixedThreadPool(threadCount);

        if (canApplyResourceMappings()) {
            Execute.applyResourceMappings(resourceMappings);
        }

        List<Future<Boolean>> successStates = new ArrayList<Future<Boolean>>();
        // Captured on the calling thread so each task can install the same loader before running
        // its suite, whichever pool thread picks it up.
        final ClassLoader contextClassLoader
            = Thread.currentThread().getContextClassLoader();
        for (int i = 0; i < testSuiteFiles.size(); ++i) {
            final String testSuiteFile = testSuiteFiles.get(i);
            Callable<Boolean> callable = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Thread.currentThread()
                        .setContextClassLoader(contextClassLoader);
                    boolean testSuiteSuccess
                        = executeTestSuite(testSuiteFile,
                                           junitXMLReports, testResults,
                                           tempDirectory);
                    return testSuiteSuccess;
                }
            };
            Future<Boolean> future = executorService.submit(callable);
            successStates.add(future);
        }
        executorService.shutdown();
        for (int i = 0; i < successStates.size(); ++i) {
            try {
                Future<Boolean> booleanFuture = successStates.get(i);
                // get blocks until this suite's task ends, so after the loop every suite has
                // finished; a task that threw surfaces here as an exception.
                Boolean b = booleanFuture.get();
            } catch (Exception e) {
                // A failing suite does not stop waiting for the others.
            }
        }

        // Reports are built only after all tasks are done, so they cover every suite.
        prepareReports(junitXMLReports, testResults, reportOptions);

        // The shared temporary directory is removed only once no suite task can still be using it.
        IOUtil.delDir(tempDirectory);
        return testResults;
    }

    public static void main(String[] args)
        throws Exception {
        enableLog4jLogging();

        TestEngineImplExt testEngine = new TestEngineImplExt();

        File outputFile = new File(args[0]);
        // getAbsoluteFile comes first so a bare name such as results.ser still has a parent, the
        // working directory, whereas the relative File's parent would be null.
        outputFile.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            TestResults testResults = testEngine
                .runCommandLine2(Arrays.copyOfRange(args, 1, args.length));

            // Java serialization writes the whole TestResults graph, so everything it holds must
            // be Serializable.
            out.writeObject(testResults);
            out.close();
        }
        System.exit(0);
    }

    protected TestExecutorImpl createTestExecutor() {
        return new TestExecutorImplExt();
    }
    
    private TestResults runCommandLine2(String[] args) throws Exception {
        setMessageListener(new SimpleMessageListener(SystemUtil.out));
        args = consumeOptions(args);
        for (String arg : args) {
            try {
                if (TestExecutorImpl.isGlobFilter(arg)) {
                    File file = new File(arg);
                    GlobFilenameFilter globFilenameFilter
                        = new GlobFilenameFilter(file.getName());
                    String parent = file.getParent();
                    List allFiles = IOUtil.getAllFiles(parent, true,
                                                       globFilenameFilter);
                    testSuiteFiles.addAll(allFiles);
                    continue;
                }
                testSuiteFiles.add(arg);
            } catch (Exception e) {
                // A bad argument is logged and skipped so the remaining suites still run.
                LogFactory.getRuntimeLog().error("Error executing Test suites", e);
            }
        }
        return (TestResults) run();
    }

    /**
     * Log4j is loaded by reflection, so it is needed only at run time. The config is
     * coverage_log.xml in this class's package directory, for example
     * com/ixnodor/transform/runtime/test/coverage_log.xml.
     */
    public static void enableLog4jLogging() throws Exception {
        System.setProperty("volante.log.class",
                           "com.ixnodor.transform.util.log.Log4JFactory");

        String location = StringUtils.lastLeftStr
            (TestEngineImplExt.class.getName(), ".").replace('.', '/') +
            "/coverage_log.xml";
        URL url = TestEngineImplExt.class.getClassLoader()
            .getResource(location);

        Class<?> domConfiguratorClass
            = Class.forName("org.apache.log4j.xml.DOMConfigurator");
        Method configMethod = domConfiguratorClass.getMethod(
            "configure", URL.class);
        // configure is static, so it is invoked with a null target, passing whatever URL the class
        // loader found for the config location.
        configMethod.invoke(null, url);
    }
}
