/*
 * Runs a correctness test and optional timing tests for a named transform entity. run() first does
 * a prerun whose output is saved to files, or captured and then printed, stored as a golden file,
 * compared with it or re-verified. It then optionally profiles and times the entity on one thread
 * or on several. Subclasses supply lookupEntity, simpleTesting and getPerfRunner, and the setters
 * must configure the flags before run() is called. Timing phases warm the runner on a background
 * thread, then wrap it in the inner PerfTester, which loops, records per-call latency and can
 * throttle the rate.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.client.performance.LatencyAnalyzer;
import com.ixnodor.transform.runtime.external.client.performance.LatencyInfo;
import com.ixnodor.transform.runtime.external.client.performance.MemoryLatencyProvider;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MathUtils;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.TimeProviderImpl;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.test.CoverageConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Implementing Cloneable lets createCopy use Object.clone; without it super.clone() would throw
 * CloneNotSupportedException, which createCopy would log and turn into a null copy.
 */
public abstract class Tester implements Cloneable {
    /**
     * Used as microseconds per second for the throttle target and the perMessage threshold, and as
     * the divisor that turns PerfTester.timeTaken into milliseconds.
     */
    public static final int MICRO_IN_SECOND = 1000000;
    /**
     * Divisor that turns PerfTester.timeTaken into seconds for the "Total Time" line.
     */
    public static final int NANO_IN_SECOND = 1000000000;
    /**
     * The three options are distinct bits OR-ed into messageOptions, so any mix can be held; for
     * example parse plus write gives 1 | 4 = 5.
     */
    public static final int PARSE_OPT = 1;
    public static final int VALIDATE_OPT = 2;
    public static final int WRITE_OPT = 4;
    protected String name;
    protected Arguments arguments;
    /**
     * Fetched once in the constructor; a clone made by createCopy shares the same reference.
     */
    LookupContext lcxt;
    boolean performanceTesting;
    /**
     * Null means no multi-thread run; each entry is one round of multiThreadTesting with that many
     * threads.
     */
    int[] threadCounts;
    /**
     * Seconds slept between multi-thread rounds.
     */
    int pauseTime;
    int loopCount;
    int warmupCount;
    /**
     * Warm-up length in seconds; a negative value means no time was given, and warmHotspot then
     * caps the wait at 10 seconds.
     */
    int warmupTime;
    /**
     * Bit set of PARSE_OPT, VALIDATE_OPT and WRITE_OPT, filled by addAction or setMessageOptions.
     */
    int messageOptions;
    private boolean cascadeExceptions;
    private boolean verifyOutput;
    /**
     * Number of extra captured runs that processOutput compares with the first output when
     * verifyOutput is set.
     */
    int verifyCount = 1;
    /**
     * Path written when saveOutput is set and read when compareOutput is set, both in
     * processOutput.
     */
    private String goldenFile;
    private boolean saveOutput;
    private boolean compareOutput;
    private boolean ignoreOutput;
    private boolean noPrerun;
    private boolean profile;
    /**
     * Iteration count passed to ProfilerTester when profiling.
     */
    private int profileCount = 100;
    private boolean nowarmup; // skip hotspot warm-up.
    private boolean pausedRun;
    boolean latency;
    private boolean dumpTrace;
    /**
     * When non-null, run() saves the prerun output through FileOutput instead of capturing it (see
     * isSaveResults).
     */
    String outputFolder;
    String testRootFolder;
    String outputRootFolder;
    String errorFolder;
    /**
     * Default file name patterns passed unchanged to FileOutput by simpleTestingSaveOutput.
     */
    String outputFilePattern = "${name}.${ext}";
    String errorFilePattern = "${name}.err.${ext}";
    Output output;
    private boolean latencyDistribution;
    /**
     * Passed to LatencyAnalyzer.compute; changed only while latency distribution is enabled and
     * stays 0 if it never is.
     */
    private int latencyDistributionCount;
    private boolean throttle;
    private long throttleValue;
    /**
     * Twenty thousand: in PerfTester the throttle balance in microseconds that triggers a sleep,
     * and in warmHotspot the iteration cap when no warm-up count is given.
     */
    private static final int THROTTLE_CUTOFF = 20000;
    /**
     * Validation names from "validate:" actions; kept as a growable list so addAction can append.
     */
    private List validations = new ArrayList();
    /**
     * Property pairs copied into every TransformContextImpl built by prepareTransformContext.
     */
    private Map contextProperties = new SequencedHashMap();
    /**
     * Set only by the save path of run(), to the FileOutput that received the prerun.
     */
    private Output savedOutput;
    private String testCaseName;
    private String testSuiteName;
    private String moduleName;
    private boolean consumeAll;
    private CoverageConfig coverageConfig;
    static Log log = LogFactory.getLog(Tester.class);

    /**
     * Throws NamingException if the lookup context can't be obtained; lookupEntity is not called
     * here, only on copies in createCopy.
     */
    Tester(String name, Arguments arguments) throws NamingException {
        this.name = name;
        this.arguments = arguments;
        lcxt = getLookupContext();
    }
    
    /**
     * Called with the tester's name on each clone made by createCopy, so a subclass can give the
     * copy its own entity state.
     */
    protected abstract void lookupEntity(String name) throws NamingException;

    /**
     * Object.clone copies fields shallowly, so the copy shares arguments, output, lcxt, the
     * validations list and the context properties map with this tester. Any failure, including one
     * from lookupEntity, is logged and yields null.
     */
    protected Tester createCopy() {
        try {
            Tester cloned = (Tester)super.clone();
            cloned.lookupEntity(name);
            return cloned;
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public Output getOutput() {
        return output;
    }

    public void setOutput(Output output) {
        this.output = output;
    }

    public Output getSavedOutput() {
        return savedOutput;
    }

    /**
     * Each call asks LookupContextFactory afresh; the constructor stores the result in lcxt.
     */
    public static LookupContext getLookupContext() throws NamingException {
        LookupContext lcxt = LookupContextFactory.getLookupContext();
        return lcxt;
    }

    /**
     * Builds a new context on each call. The String casts hold because addContextProperty only
     * accepts Strings.
     */
    protected TransformContextImpl prepareTransformContext() {
        TransformContextImpl transformContext = new TransformContextImpl();

        // Copy context properties into the transform context
        for (Iterator iterator = contextProperties.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            transformContext.setProperty(key, value);
        }
        return transformContext;
    }

    public boolean isConsumeAll() {
        return consumeAll;
    }
    public void setConsumeAll(boolean consumeAll) {
        this.consumeAll = consumeAll;
    }
    public int getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public boolean isLatency() {
        return latency;
    }

    public void setLatency(boolean latency) {
        this.latency = latency;
    }

    public boolean isDumpTrace() {
        return dumpTrace;
    }

    public void setDumpTrace(boolean dumpTrace) {
        this.dumpTrace = dumpTrace;
    }

    public int getWarmupCount() {
        return warmupCount;
    }

    public void setWarmup(int warmupCount, int warmupTime) {
        this.warmupCount = warmupCount;
        this.warmupTime = warmupTime;
    }

    public boolean isPerformanceTesting() {
        return performanceTesting;
    }

    public void setPerformanceTesting(boolean performanceTesting) {
        this.performanceTesting = performanceTesting;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int[] getThreadCounts() {
        return threadCounts;
    }

    public void setThreadCount(int[] threadCounts) {
        this.threadCounts = threadCounts;
    }

    public int getMessageOptions() {
        return messageOptions;
    }

    public void setMessageOptions(int messageOptions) {
        this.messageOptions = messageOptions;
    }

    /**
     * With consumeAll the count must match exactly; otherwise it is only a minimum. For example,
     * paramCount 2 with 3 arguments passes only when consumeAll is false.
     */
    protected void checkArgumentCount(Arguments arguments, int paramCount) throws TransformException {
        if (isConsumeAll()) {
            if (arguments.length() != paramCount) {
                TransformException transformException = new TransformException("Unexpected number of arguments for '" + name + "'. "
                        + "Expected " + paramCount + ", found " + this.arguments.length());
                throw transformException;
            }
        }
        else {
            if (arguments.length() < paramCount) {
                TransformException transformException = new TransformException("Unexpected number of arguments for '" + name + "'. "
                        + "Expected " + paramCount + ", found " + this.arguments.length());
                throw transformException;
            }
        }
    }

    // Maps an action name to a message option flag, or records a named validation.
    public void addAction(String action) {
        // Exact names are tested before the "validate:" prefix, so plain "validate" sets the flag
        // while "validate:x" records a named validation. Repeating an action is harmless because
        // OR-ing a bit twice changes nothing, and unknown actions are ignored.
        if (action.equals("parse")) {
            messageOptions |= PARSE_OPT;
        }
        else if (action.equals("validate")) {
            messageOptions |= VALIDATE_OPT;
        }
        else if (action.equals("write")) {
            messageOptions |= WRITE_OPT;
        }
        else if (action.startsWith("validate:")) {
            // Stores the text StringUtils.rightStr returns for the ':' separator; a repeated name
            // is appended again.
            validations.add(StringUtils.rightStr(action, ":"));
        }
    }

    /**
     * A bit test: for example, messageOptions 3 contains VALIDATE_OPT (2), so this returns true,
     * while isWriteOption returns false.
     */
    protected boolean isValidateOption() {
        return (getMessageOptions() & VALIDATE_OPT) != 0;
    }

    protected boolean isParseOption() {
        return (getMessageOptions() & PARSE_OPT) != 0;
    }

    protected boolean isWriteOption() {
        return (getMessageOptions() & WRITE_OPT) != 0;
    }

    public boolean isCascadeExceptions() {
        return cascadeExceptions;
    }

    public void setCascadeExceptions(boolean cascadeExceptions) {
        this.cascadeExceptions = cascadeExceptions;
    }

    public boolean isVerifyOutput() {
        return verifyOutput;
    }

    public void setVerifyOutput(boolean verifyOutput) {
        this.verifyOutput = verifyOutput;
    }

    public int getVerifyCount() {
        return verifyCount;
    }

    public void setVerifyCount(int verifyCount) {
        this.verifyCount = verifyCount;
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }

    public String getErrorFolder() {
        return errorFolder;
    }

    public void setErrorFolder(String errorFolder) {
        this.errorFolder = errorFolder;
    }

    public String getOutputFilePattern() {
        return outputFilePattern;
    }

    public void setOutputFilePattern(String outputFilePattern) {
        this.outputFilePattern = outputFilePattern;
    }

    public String getErrorFilePattern() {
        return errorFilePattern;
    }

    public void setErrorFilePattern(String errorFilePattern) {
        this.errorFilePattern = errorFilePattern;
    }

    public String getTestRootFolder() {
        return testRootFolder;
    }

    public void setTestRootFolder(String testRootFolder) {
        this.testRootFolder = testRootFolder;
    }

    /**
     * Falls back to the test root when no separate output root was set.
     */
    public String getOutputRootFolder() {
        if (outputRootFolder != null)
            return outputRootFolder;
        return testRootFolder;
    }

    public void setOutputRootFolder(String outputRootFolder) {
        this.outputRootFolder = outputRootFolder;
    }

    /**
     * The phases run in a fixed order: prerun (skipped by noPrerun), then profiling, then timing.
     * A non-null threadCounts selects multi-thread testing even when performanceTesting is false.
     * Single-thread timing needs performanceTesting set with threadCounts null.
     */
    public void run() throws NamingException, IOException, TransformException {
        if (!noPrerun) {
            if (isSaveResults()) {
                simpleTestingSaveOutput();
            }
            else {
                // Capturing lets processOutput compare bytes. Otherwise the entity writes straight
                // to output and nothing is compared.
                if (output.supportsCapture()) {
                    byte[] firstOutput = simpleTestingCaptureOutput();
                    processOutput(firstOutput);
                }
                else {
                    simpleTesting(output);
                    output.info("");
                }
            }
        }

        // Profiling warms getPerfRunner() unless nowarmup is set, then hands this tester to
        // ProfilerTester with profileCount.
        if (profile) {
            if (!nowarmup) {
                warmHotspot(getPerfRunner(), loopCount, warmupCount, warmupTime);
            }
            PrintStream displayStream = output.getDisplayStream();
            ProfilerTester.simpleServerProfiling(this, profileCount, displayStream);
            displayStream.flush();
        }

        if (performanceTesting && threadCounts == null) {
            perfTesting();
        }
        else if (threadCounts != null) {
            multiThreadTesting();
        }
    }

    /**
     * A non-null outputFolder alone switches the prerun to file saving.
     */
    protected boolean isSaveResults() {
        return outputFolder != null;
    }

    /**
     * The steps run in this order: print unless ignored, save golden, compare with golden,
     * re-verify. A golden mismatch writes the run's bytes to goldenFile + ".actual". Verification
     * stops at the first differing rerun and prints its bytes with its zero-based index.
     */
    private void processOutput(byte[] firstOutput) throws IOException, NamingException, TransformException {
        if (!ignoreOutput) {
            output.writeFullOutput(firstOutput);
            output.info("");
        }
        if (saveOutput) {
            IOUtil.write(new File(goldenFile), firstOutput);
        }
        if (compareOutput) {
            byte[] goldenBytes = IOUtil.readFile(goldenFile);
            if (!byteEquals(firstOutput, goldenBytes)) {
                output.info("*****************************Difference in outputs");
                IOUtil.write(new File(goldenFile + ".actual"), firstOutput);
            }
        }

        if (verifyOutput) {
            for (int i = 0; i < verifyCount; i++) {
                byte[] bytes = simpleTestingCaptureOutput();
                if (!byteEquals(firstOutput, bytes)) {
                    output.info("Verifying outputs " + i);
                    output.info("*****************************Difference in outputs, index = " + i);
                    output.info(bytes);
                    break;
                }
            }
        }
    }

    /**
     * The base tester uses one argument per sample; subclasses can override this.
     */
    public int getParametersCount() throws RemoteException {
        return 1;
    }

    /**
     * Each call creates a new FileOutput from the folder and pattern settings and keeps it in
     * savedOutput for getSavedOutput.
     */
    private void simpleTestingSaveOutput() throws NamingException, TransformException, IOException {
        Output output = new FileOutput(getTestRootFolder(), getOutputRootFolder(), outputFolder, errorFolder, outputFilePattern,
                errorFilePattern);
        this.savedOutput = output;
        simpleTesting(output);
    }

    /**
     * Runs the entity into a fresh in-memory CommandLineOutput, copying only the dumpTrace setting
     * from this.output, which must be non-null. Flushing and closing before toByteArray makes sure
     * buffered text is included.
     */
    byte[] simpleTestingCaptureOutput() throws NamingException, TransformException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(bos);
        CommandLineOutput output = new CommandLineOutput(printStream);
        output.setDumpTrace(this.output.isDumpTrace());
        simpleTesting(output);
        printStream.flush();
        printStream.close();

        byte[] bytes = bos.toByteArray();
        return bytes;
    }

    /**
     * Gives the same result as Arrays.equals for two non-null arrays: it checks length first, then
     * compares byte by byte and stops at the first difference.
     */
    private boolean byteEquals(byte[] firstOutput, byte[] runOutput) {
        if (firstOutput.length != runOutput.length)
            return false;
        for (int i = 0; i < firstOutput.length; i++) {
            if (firstOutput[i] != runOutput[i])
                return false;
        }
        return true;
    }

    /**
     * Warms up, prints the environment, starts the runner's life cycle, times loopCount calls
     * through PerfTester on the calling thread, then reports.
     */
    protected void perfTesting(Runnable runnable) throws NamingException, IOException, TransformException {
        int loopCount = this.loopCount;

        if (!nowarmup) {
            warmHotspot(runnable, loopCount, warmupCount, warmupTime);
        }

        BufferedReader inputStream = null;
        if (pausedRun) {
            inputStream = new BufferedReader(new InputStreamReader(System.in));
        }

        PrintStream out = output.getDisplayStream();

        output.onPerformanceResult("----- Performance Testing ------- ");
        // Repetition 1 with paramCount 0 gives index 0, so the first sample name is shown.
        dumpTestDetails(out, 1, 0);
        out.flush();
        // Restarts the runner's life cycle after warm-up ended it; PerfTester.run ends it again
        // once the loop finishes.
        initPerf(runnable);

        PerfTester mtRunnable = new PerfTester(runnable, loopCount);
        mtRunnable.run();
        // This arithmetic treats PerfTester.timeTaken as nanoseconds: 8,000,000,000 / 1,000,000 =
        // 8000 ms, which passes the 5-second check below (8000 / 1000 = 8).
        double timeTaken = mtRunnable.timeTaken / MICRO_IN_SECOND;

        if (((timeTaken / 1000)) < 5) {
            output.onPerformanceResult("----------------------------------- WARNING -----------------------------------");
            output.onPerformanceResult(": The obtained results may not be accurate. Please ensure that the total time :\n"
                    + ": of performance tests is more than 5 seconds to obtain better results.       :");
            output.onPerformanceResult("-------------------------------------------------------------------------------");
        }

        // Microseconds per call: with 8000 ms and loopCount 100000, 8000 * 1000 / 100000 = 80.0.
        double perMessage = MathUtils.round(timeTaken * 1000 / loopCount, 2);

        // Above one million microseconds, that is over one second per call, the figure is shown in
        // seconds instead.
        if (perMessage > MICRO_IN_SECOND) {
            output.onPerformanceResult("secs/message        = " + toRoundedText(perMessage / 1000000));
        }
        else {
            output.onPerformanceResult("Micro secs/message  = " + Parsing.toString(perMessage));
        }

        // Continuing the example, 100000 / (8000 / 1000) = 12500.0.
        output.onPerformanceResult("Transformations/sec = " + toRoundedText(loopCount / (timeTaken / 1000)));

        // Continuing the example, 8,000,000,000 / 1,000,000,000 = 8.0 seconds.
        output.onPerformanceResult("Total Time (secs)   = " + toRoundedText(mtRunnable.timeTaken / NANO_IN_SECOND));

        // Needs timeMeasurements, which PerfTester fills only when latency is set; the report goes
        // to System.out rather than output.
        if (latency) {
            MemoryLatencyProvider memoryLatencyProvider = new MemoryLatencyProvider();
            memoryLatencyProvider.add(mtRunnable.timeMeasurements);
            LatencyAnalyzer latencyAnalyzer = new LatencyAnalyzer(memoryLatencyProvider);
            LatencyInfo latencyInfo = latencyAnalyzer.compute(latencyDistributionCount);
            displayLatency(latencyInfo);
        }
    }

    /**
     * Rounds to two decimals before formatting with Parsing.toString.
     */
    private String toRoundedText(double value) {
        return Parsing.toString(MathUtils.round(value, 2));
    }

    private void displayLatency(LatencyInfo latencyInfo) {
        System.out.println("---- Message Latency (micro seconds) ----- ");
        System.out.println(latencyInfo);
    }

    private void dumpLatency(long[] timeMeasurements) {
        int loopCount = timeMeasurements.length;
        long totalLatency = 0;
        for (int i = 0; i < timeMeasurements.length; i++) {
            long timeMeasurement = timeMeasurements[i];
            totalLatency += timeMeasurement;
        }

        output.onPerformanceResult("Average latency    = " + MathUtils.round((totalLatency / (double)(1000 * loopCount)), 2) + " micro secs");
    }

    /**
     * Written by the calling thread and checked by the warm-up thread before each call; volatile
     * makes the stop visible across threads.
     */
    volatile boolean stopHotspot = false;

    /**
     * Runs the runner on a separate thread so the caller can bound warm-up by time and stop it
     * early, then waits until that thread has finished.
     */
    private void warmHotspot(final Runnable runnable, final int loopCount, final int warmupCount, int warmupTime) {
        // Zero counts as a given time, and then the timed join below waits at least 1 ms.
        boolean timeSpecified = warmupTime >= 0;
        if (warmupTime < 0) {
            warmupTime = 10;
        }
        output.onPerformanceResult("Warming hotspot ...");
        stopHotspot = false;
        // With a time given, the count is set very high so that the time decides. For example,
        // warmupTime 3 runs until stopped after 3000 ms unless 100,000,000 calls finish first.
        final long dummyWarmupCount = timeSpecified? 100000000 : warmupCount;
        Thread th = new Thread() {
            public void run() {
                initPerf(runnable);
                long dummyLoopCount = dummyWarmupCount;
                // A negative count with no time: loopCount 50000 gives min(50000, 20000) = 20000
                // calls, still cut off after 10 seconds. A count of 0 runs nothing.
                if (dummyLoopCount < 0) {
                    dummyLoopCount = Math.min(loopCount, THROTTLE_CUTOFF);
                }
                for (long i = 0; i < dummyLoopCount && !stopHotspot; i++) {
                    // Failures in single calls are swallowed so warm-up continues.
                    try {
                        runnable.run();
                    }
                    catch (Exception e) {
                        // ignore any error.
                    }
                }
                // Ends the life cycle even when the loop was stopped early, pairing the initPerf
                // above.
                endPerf(runnable);
            }
        };

        th.start();
        try {
            // When a time is given or there is no positive count, the wait is limited to
            // warmupTime seconds. Otherwise it waits for every iteration to finish.
            if (warmupCount <= 0 || timeSpecified) {
                // max timeout if count not specified.
                th.join(Math.max(1L, warmupTime * 1000L));
            }
            else {
                th.join();
            }
        }
        catch (InterruptedException e) {
            // do nothing.
        }
        // Stops a thread still running after a timed join. The second join waits for the call in
        // progress, so the runner is idle before measurement starts.
        stopHotspot = true;
        try {
            th.join();
        }
        catch (InterruptedException e) {
            // do nothing.
        }
        // Asks the JVM to collect warm-up garbage before measurement begins.
        System.gc();
        System.gc();
    }

    /**
     * Runners that don't implement Execute.LifeCycle are left untouched.
     */
    private void endPerf(Runnable runnable) {
        if (runnable instanceof Execute.LifeCycle) {
            Execute.LifeCycle lifeCycle = (Execute.LifeCycle)runnable;
            lifeCycle.end();
        }
    }

    /**
     * Runners that don't implement Execute.LifeCycle are left untouched.
     */
    private void initPerf(Runnable runnable) {
        if (runnable instanceof Execute.LifeCycle) {
            Execute.LifeCycle lifeCycle = (Execute.LifeCycle)runnable;
            lifeCycle.start();
        }
    }

    /**
     * Each round pauses (except before the first), builds one runner per thread, starts all
     * threads, joins them all and reports average times.
     */
    protected void multiThreadTesting() throws NamingException, IOException, TransformException {
        // Warm up
        int loopCount = this.loopCount;


        if (!nowarmup) {
            // Warm-up uses its own copy with id 100; the base getMTRunner ignores the id.
            Runnable runnable = getMTRunner(100);
            warmHotspot(runnable, loopCount, warmupCount, warmupTime);
        }

        PrintStream out = output.getDisplayStream();

        output.onPerformanceResult("--------- Multi thread testing -------------- ");
        dumpTestDetails(out, 1, 0);
        out.flush();
        for (int j = 0; j < threadCounts.length; j++) {
            if (j > 0) {
                pause();
            }
            int threadCount = threadCounts[j];

            output.onPerformanceResult("Number of threads = " + threadCount);
            output.onPerformanceResult("Number of iterations per thread = " + loopCount);

            Thread threads[] = new Thread[threadCount];

            PerfTester mtRunnables[] = new PerfTester[threadCount];

            for (int t = 0; t < threadCount; t++) {
                Runnable runnable = getMTRunner(t + 1); // Create each runner before its life cycle is started.
                // The life cycle starts here on the creating thread, before any measuring thread
                // runs.
                initPerf(runnable);
                mtRunnables[t] = new PerfTester(runnable, loopCount);
                threads[t] = new Thread(mtRunnables[t]);
                // Names such as "Run2 - Thread 3" identify the round and the thread.
                threads[t].setName("Run" + (j + 1) + " - Thread " + (t + 1));
            }

            // Collect time
            long start = System.currentTimeMillis();

            for (int t = 0; t < threadCount; t++) {
                threads[t].start();
            }
            // An interrupted join is only logged, so the round carries on and may read a
            // PerfTester that is still running.
            for (int t = 0; t < threadCount; t++) {
                try {
                    threads[t].join();
                }
                catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                }
            }
            long end = System.currentTimeMillis();
            long fullTimeTaken = end - start;
            // Uses the average per-thread time, not wall-clock time. For example, threads
            // reporting 4e9 and 6e9 ns average 5e9, which becomes 5000 ms after dividing by
            // 1,000,000 and rounding.
            double timeTaken = 0;
            for (int i = 0; i < mtRunnables.length; i++) {
                PerfTester mtRunnable = mtRunnables[i];
                timeTaken += mtRunnable.timeTaken;
            }
            timeTaken /= threadCount;
            timeTaken = Math.round(timeTaken / MICRO_IN_SECOND);

            if (((timeTaken / 1000)) < 5) {
                output.onPerformanceResult("----------------------------------- WARNING -----------------------------------");
                output.onPerformanceResult(": The obtained results may not be accurate. Please ensure that the total time :\n"
                        + ": of performance tests is more than 5 seconds to obtain better results.       :");
                output.onPerformanceResult("-------------------------------------------------------------------------------");
            }

            // Print results
            int messagesProcessed = loopCount * threadCount;
            // For example, 4 threads of 10000 iterations over 5000 ms give an overall rate of
            // 40000 / 5.0 = 8000.0 and a per-thread rate of 10000 / 5.0 = 2000.0.
            output.onPerformanceResult("Total time taken = " + timeTaken + "ms");
            output.onPerformanceResult("Overall Transformations/sec = " + (MathUtils.round(messagesProcessed / (timeTaken / 1000.0), 2)));
            output.onPerformanceResult("Transformations/sec per thread= " + (MathUtils.round(loopCount / (timeTaken / 1000.0), 2)));

            // Measurements from every thread are pooled into one provider before analysis.
            MemoryLatencyProvider memoryLatencyProvider = new MemoryLatencyProvider();
            if (latency) {
                for (int i = 0; i < mtRunnables.length; i++) {
                    PerfTester mtRunnable = mtRunnables[i];
                    memoryLatencyProvider.add(mtRunnable.timeMeasurements);
                }
                LatencyAnalyzer latencyAnalyzer = new LatencyAnalyzer(memoryLatencyProvider);
                LatencyInfo latencyInfo = latencyAnalyzer.compute(latencyDistributionCount);
                displayLatency(latencyInfo);
            }

            // PerfTester.end is guarded by ended, so this does nothing for threads whose run
            // already called end. It ends the runner only when run failed before reaching end.
            for (int i = 0; i < mtRunnables.length; i++) {
                PerfTester mtRunnable = mtRunnables[i];
                endPerf(mtRunnable);
            }
            System.gc();
            output.onPerformanceResult("---------------------------------------------- ");
            System.gc();
        }
    }

    /**
     * pauseTime is in seconds and is converted to milliseconds for sleep.
     */
    private void pause() {
        try {
            Thread.sleep(pauseTime * 1000);
        }
        catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Single-thread timing uses getPerfRunner of this tester itself, not a copy.
     */
    protected final void perfTesting() throws NamingException, IOException, TransformException {
        perfTesting(getPerfRunner());
    }

    /**
     * Each run() of the returned runner counts as one message in the reported rates. Implementing
     * Execute.LifeCycle makes the runner receive start and end calls.
     */
    protected abstract Runnable getPerfRunner() throws NamingException, IOException, TransformException;

    /**
     * Each call makes a new shallow copy, so each thread's runner comes from its own entity set up
     * by lookupEntity; threadId is unused here.
     */
    protected Runnable getMTRunner(int threadId) throws NamingException, IOException, TransformException {
        Tester copy = createCopy();
        return copy.getPerfRunner();
    }

    /**
     * Performs the correctness run, writing to the given Output. It is called by every prerun path
     * and again for each verification capture.
     */
    protected abstract void simpleTesting(Output output) throws NamingException, TransformException, IOException;

    public void setGoldenFile(String goldenFile) {
        this.goldenFile = goldenFile;
    }

    public void setSaveOutput(boolean saveOutput) {
        this.saveOutput = saveOutput;
    }

    public void setCompareOutput(boolean compareOutput) {
        this.compareOutput = compareOutput;
    }

    public void setIgnoreOutput(boolean ignoreOutput) {
        this.ignoreOutput = ignoreOutput;
    }

    public void setProfile(boolean profile) {
        this.profile = profile;
    }

    public void setProfileCount(int profileCount) {
        this.profileCount = profileCount;
    }

    public void setNowarmup(boolean nowarmup) {
        this.nowarmup = nowarmup;
    }

    public void setNoPrerun(boolean noPrerun) {
        this.noPrerun = noPrerun;
    }

    public void setPausedRun(boolean pausedRun) {
        this.pausedRun = pausedRun;
    }

    /**
     * Fixes totalRepetitions at 1, so only the blank-line separator can be printed, never a
     * header.
     */
    protected void sampleInfo(Output ps, int repetition) {
        sampleInfo(ps, repetition, 1, 1);
    }

    /**
     * A blank line separates samples after the first, and the header appears only with more than
     * one repetition. For example, repetition 2 with paramCount 3 prints "sample 3" and the name
     * at index 6.
     */
    protected void sampleInfo(Output ps, int repetition, int totalRepetitions, int paramCount) {
        if (repetition > 0) {
            ps.info("");
        }
        if (totalRepetitions > 1) {
            ps.info("------- Executing sample " + (repetition + 1) + ":" + arguments.getName(repetition * paramCount)
                    + " ----------------------");
        }

    }

    /**
     * Max memory is shown in units of 1,000,000 bytes; the sample name is read at index repetition
     * * paramCount.
     */
    protected void dumpTestDetails(PrintStream out, int repetition, int paramCount) {
        Runtime runtime = Runtime.getRuntime();

        out.println("Java Version :" + System.getProperty("java.version"));
        out.println("VM Name      :" + System.getProperty("java.vm.name"));
        out.println("O/S          :" + System.getProperty("os.name"));
        out.println("Processors   :" + runtime.availableProcessors());
        out.println("Max Memory   :" + runtime.maxMemory() / 1000000 + "MB");
        out.println("Entity       :" + name);
        out.println("Sample       :" + arguments.getName(repetition * paramCount) + "");
    }
    
    /**
     * Turning the distribution off leaves the previous count in place.
     */
    public void setLatencyDistribution(boolean latencyDistribution, int latencyDistributionCount) {
        this.latencyDistribution = latencyDistribution;
        if (latencyDistribution) {
            this.latencyDistributionCount = latencyDistributionCount;
        }
    }

    /**
     * PerfTester treats the value as calls per second: 500 gives a target of 2000 µs per call.
     */
    public void setThrottle(boolean throttle, int throttleValue) {
        this.throttle = throttle;
        this.throttleValue = throttleValue;
    }

    /**
     * Copies into a new ArrayList because Arrays.asList is fixed-size and addAction appends to
     * this list.
     */
    public void setValidations(String[] validations) {
        this.validations = new ArrayList(Arrays.asList(validations));
    }

    /**
     * Returns the live list, which clones made by createCopy share.
     */
    public List getValidations() {
        return validations;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void addContextProperty(String name, String value) {
        contextProperties.put(name, value);
    }

    public void setTestCaseName(String testCaseName) {
        this.testCaseName = testCaseName;
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setTestSuiteName(String testSuiteName) {
        this.testSuiteName= testSuiteName;
    }

    public CoverageConfig getCoverageConfig() {
        return coverageConfig;
    }

    public void setCoverageConfig(CoverageConfig coverageConfig) {
        this.coverageConfig = coverageConfig;
    }

    /**
     * Times loopCount calls of a runner. It implements LifeCycle so that end can be called from
     * both run and multiThreadTesting while still reaching the inner runner only once.
     */
    private class PerfTester implements Runnable, Execute.LifeCycle {
        private final Runnable runnable;
        private final int loopCount;
        /**
         * Per-call durations, allocated only when latency is enabled and null otherwise.
         */
        long[] timeMeasurements;
        long totalLatency;
        /**
         * Elapsed provider time for the whole loop, including throttle sleeps; it stays 0.0 if an
         * exception escapes run.
         */
        double timeTaken;
        /**
         * Guards end so that the inner runner's end runs only once.
         */
        private boolean ended;

        public PerfTester(Runnable runnable, int loopCount) {
            this.runnable = runnable;
            this.loopCount = loopCount;
        }

        public void run() {
            try {
                // Running balance, in microseconds, of target time minus time used; a positive
                // value means the loop is ahead of the target rate.
                double throttleOvershoot = 0;
                // preferred time per transaction in micro seconds
                double preferredTransactionTime = (throttle? MICRO_IN_SECOND / (double)throttleValue : 0);

                // The divisions below treat these readings as nanoseconds.
                TimeProviderImpl timeProvider = new TimeProviderImpl();
                long start = timeProvider.getTime();
                // Reset so that a reused PerfTester doesn't keep old measurements.
                timeMeasurements = null;
                totalLatency = 0;
                if (latency) {
                    timeMeasurements = new long[loopCount];
                }
                for (int i = 0; i < loopCount; i++) {
                    long startRun = 0, endRun = 0;
                    // Per-call readings are taken only when latency or throttling needs them,
                    // keeping extra timer calls out of plain timing runs.
                    if (latency || throttle) {
                        startRun = timeProvider.getTime();
                    }
                    runnable.run();
                    if (latency || throttle) {
                        endRun = timeProvider.getTime();
                    }

                    if (latency) {
                        // This local variable shadows the latency field inside the block.
                        long latency = endRun - startRun;
                        timeMeasurements[i] = latency;
                        totalLatency += latency;
                    }

                    if (throttle) {
                        long elapsed = (endRun - startRun);
                        // With throttleValue 500 the target is 2000 µs, so a call of 500,000 ns
                        // adds 1500; after 14 calls the balance is 21000 and exceeds the cutoff.
                        // Slower calls push the balance negative and delay any sleep until it
                        // recovers.
                        throttleOvershoot += preferredTransactionTime - elapsed / 1000.0;

                        if (throttleOvershoot > THROTTLE_CUTOFF) {
                            long startSleep = timeProvider.getTime();
                            // Sleeps for balance / 1000 ms, for example 21 ms for a balance of
                            // 21000.
                            Thread.sleep((long)(throttleOvershoot / 1000.0));
                            long endSleep = timeProvider.getTime();

                            // Subtracts the measured sleep in microseconds rather than the
                            // requested one, so any oversleep is carried into the next iterations.
                            throttleOvershoot -= ((endSleep - startSleep) / 1000L);
                        }
                    }
                }
                long end = timeProvider.getTime();

                // end() runs after the end reading, so the life cycle's end is not included in
                // timeTaken.
                end();
                timeTaken = end - start;
            }
            catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        /**
         * Forwards to the inner runner; unlike end, it has no guard against repeated calls.
         */
        public void start() {
            if (runnable instanceof Execute.LifeCycle) {
                ((Execute.LifeCycle)runnable).start();
            }
        }

        public void end() {
            if (!ended && runnable instanceof Execute.LifeCycle) {
                ended = true;
                ((Execute.LifeCycle)runnable).end();
            }
        }
    }
}
