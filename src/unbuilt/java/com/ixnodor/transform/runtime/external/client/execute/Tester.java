/*
 * Drives repeated runs of one transformation for correctness checks, profiling and timing, leaving
 * the actual work to subclasses through simpleTesting, getPerfRunner and getMTRunner. run is the
 * entry point and goes through fixed phases: an optional first run whose captured bytes can be
 * saved, compared with a golden file and rechecked for repeatability, then optional profiling,
 * then either single-thread timing or a multi-thread run. Settings are plain fields filled by
 * setters, and output must be set before run since every phase reports through it. Runners that
 * implement Execute.LifeCycle get start before and end after their timed or warm-up loops.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.simple.SimpleServer;
import com.ixnodor.transform.runtime.simple.profiler.Profiler;
import com.ixnodor.transform.runtime.simple.profiler.ProfilingCallListener;
import com.ixnodor.transform.runtime.simple.profiler.TimeProviderJRE5NanoTime;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MathUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.naming.NamingException;

abstract class Tester {
	protected String name;
	
	protected Arguments arguments;

	/**
	 * Fetched once in the constructor with empty properties; a NamingException there aborts
	 * construction.
	 */
	LookupContext lcxt;

	boolean performanceTesting;

	int threadCount;

	int loopCount;

	int messageOptions;

	private boolean cascadeExceptions;

	private boolean verifyOutput;
	
	/**
	 * Number of extra captured runs compared with the first output when verification is on.
	 */
	int verifyCount = 1;
	
	private String goldenFile;
	private boolean saveOutput;
	private boolean compareOutput;
	
	private boolean ignoreOutput;
	private boolean noPrerun;
	private boolean profile;
	private int profileCount = 100;

	private boolean nowarmup;

	private boolean pausedRun;
	
	Output output;

	Tester(String name, Arguments args) throws NamingException {
		this.name = name;
		this.arguments = args;
		this.lcxt = getLookupContext();
	}
	
	public Output getOutput() {
		return output;
	}
	
	public void setOutput(Output output) {
		this.output = output;
	}

	public static LookupContext getLookupContext() throws NamingException {
		Hashtable props = new Hashtable();
		LookupContext lcxt = LookupContextFactory.getLookupContext(props);
		return lcxt;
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

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getMessageOptions() {
		return messageOptions;
	}

	public void setMessageOptions(int messageOptions) {
		this.messageOptions = messageOptions;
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

	/**
	 * A golden-file mismatch returns at once, skipping verification, profiling and all timing.
	 * Timing chooses by threadCount: exactly 1 with performanceTesting runs perfTesting, anything
	 * above 1 runs multiThreadTesting whatever performanceTesting says, and 0 runs neither.
	 */
	void run(String lookupName) throws NamingException,
			IOException, TransformException {
		if (!noPrerun) {
			if (output.supportsCapture()) {	
				// Capture needs a fresh byte stream per run so separate runs can be compared byte
				// for byte.
				byte[] firstOutput = simpleTestingCaptureOutput();
				if (!ignoreOutput) {
					output.writeFullOutput(firstOutput);
				}
				if (saveOutput) {
					IOUtil.write(new File(goldenFile), firstOutput);
				}
				if (compareOutput) {
					byte[] goldenBytes = IOUtil.readFile(goldenFile);
					if (!byteEquals(firstOutput, goldenBytes)) {
						output.info("*****************************Difference in outputs");
						// The differing output is saved beside the golden file with an ".actual"
						// suffix for inspection.
						IOUtil.write(new File(goldenFile+".actual"), firstOutput);					
						return;
					}
				}
				if (verifyOutput) { 
					// Stops at the first run that differs, reporting its zero-based index and the
					// bytes it produced.
					for (int i=0; i < verifyCount; i++) {
						byte[] bytes = simpleTestingCaptureOutput();
						if(!byteEquals(firstOutput, bytes)) {
							output.info("Verifying outputs " + i);
							output.info("*****************************Difference in outputs, index = "+i);
							output.info(bytes);
							break;						
						}
					}
				}
			} else {
				simpleTesting(output);
			}
		}
		
		// The listener is attached only around the profiled loop and removed before consolidate
		// and dump, so later timing runs are not recorded.
		if (profile) {
			if (!nowarmup) warmHotspot(getPerfRunner(), loopCount);
			SimpleServer ss = SimpleServer.getInstance();
			Profiler p = new Profiler();
			ProfilingCallListener pcl = new ProfilingCallListener(p);
			ss.addCallListener(pcl);
			System.currentTimeMillis();
			System.gc();
			System.gc();
			for(int i=0; i < profileCount; i++) {
				simpleTestingCaptureOutput();
				// Collects garbage before runs 0, 20, 40 and so on.
				if (i % 20 == 0) System.gc();				
			}
			ss.removeCallListener(pcl);
			p.consolidate();
			p.dump();			
		}

		if (performanceTesting && threadCount == 1) {
			perfTesting();
		} else if (threadCount > 1) {
			multiThreadTesting();
		}
	}

	private byte[] simpleTestingCaptureOutput() throws NamingException, TransformException, IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The print stream is closed before the bytes are read, so all text written through it is
		// in the buffer.
		PrintStream ps = new PrintStream(bos);
		Output o = new CommandLineOutput(ps);
		simpleTesting(o);
		ps.close();
		byte[] bytes = bos.toByteArray();
		return bytes;
	}
	
	private boolean byteEquals(byte[] firstOutput, byte[] runOutput) {
		if (firstOutput.length != runOutput.length) {
			return false;
		}
		for(int i=0; i < firstOutput.length; i++) {
			if (firstOutput[i] != runOutput[i]) return false;
		}
		return true;
	}
	
	protected void perfTesting(Runnable runner) throws NamingException,
			IOException, TransformException {
		int loopCount = this.loopCount;
		if (!nowarmup) warmHotspot(runner, loopCount);
		BufferedReader in = null;
		if (pausedRun) {
			in = new BufferedReader(new InputStreamReader(System.in));
		}
		System.out.println("----- Performance Testing ------- ");
		initPerf(runner);
		long start = System.currentTimeMillis();
		TimeProviderJRE5NanoTime tp = new TimeProviderJRE5NanoTime();
		long totalLatency = 0;
		// Each iteration is timed alone. An iteration that throws adds no latency, though its time
		// still counts in the wall clock totals.
		for (int i = 0; i < loopCount; i++) {
			try {
				long startRun = tp.getTime();
				runner.run();
				// The pause falls inside the measured window, because endRun is taken after the
				// line is read.
				if (pausedRun) {
					System.out.println("Continue ... ? ");
					in.readLine();
				}
				long endRun = tp.getTime();
				long latency = (endRun - startRun);
				totalLatency += latency;
			} catch (Exception ex) {
				// ignore
			}
		}
		long end = System.currentTimeMillis();
		endPerf(runner);		
		// The latency sum is divided by 1000 times the loop count, for example 2,000,000 over 500
		// loops gives 4.0 micro secs as labelled.
		output.onPerformaceResult("Average latency    = " + MathUtils.round((double)totalLatency / (1000*loopCount), 2) + " micro secs");
		long timeTaken = end - start;
		output.onPerformaceResult("Milli secs/message = " + MathUtils.round((double)timeTaken / loopCount, 2));
		// For example 500 loops in 250 ms gives 500 / 0.25 = 2000 per second.
		output.onPerformaceResult("Transformations/sec = "
				+ MathUtils.round(loopCount / (timeTaken / 1000.0), 2));
	}
	
	/**
	 * Volatile so the warm-up thread sees the stop request set by the calling thread.
	 */
	volatile boolean stopHotspot = false;
	/**
	 * Runs at most min(loopCount, 20000) iterations on a separate thread and waits up to 8
	 * seconds. It then asks the loop to stop and waits for it to finish, so no warm-up work
	 * overlaps what follows. Exceptions from the runner are swallowed.
	 */
	private void warmHotspot(final Runnable runner, final int loopCount) {
		System.out.println("Warming hotspot ...");
		stopHotspot = false;
		Thread th = new Thread() {
			public void run() {
				initPerf(runner);
				int dummyLoopCount = Math.min(loopCount, 20000);
				for(int i=0; i < dummyLoopCount; i++) {
					try {
						if (stopHotspot) break;
						runner.run();							
					} catch (Exception e) {
					}
				}
				endPerf(runner);
			}
		};
		th.start();
		try {
			th.join(8000);
		} catch (InterruptedException e) {
		}
		stopHotspot = true;
		try {
			th.join();
		} catch (InterruptedException e1) {
		}
	}

	final void endPerf(Runnable runner) {
		if (runner instanceof Execute.LifeCycle) {
			Execute.LifeCycle lc = (Execute.LifeCycle) runner;
			lc.end();
		}
	}

	final void initPerf(Runnable runner) {
		if (runner instanceof Execute.LifeCycle) {
			Execute.LifeCycle lc = (Execute.LifeCycle) runner;
			lc.start();
		}
	}

	/**
	 * Runners get indexes starting at 1 and are started before any thread is created, so timing
	 * covers only starting and joining. For example 4 threads of 1000 loops in 2000 ms gives 4000
	 * messages, 0.5 ms per message, 2000 per second overall and 500 per thread.
	 */
	protected void multiThreadTesting() throws NamingException,
			IOException, TransformException {
		System.out.println("----- Multi thread testing ------- ");
		System.out.println("Number of threads = " + threadCount);
		System.out.println("Number of iterations per thread = " + loopCount);
		Thread[] threads = new Thread[threadCount];
		for (int i = 0; i < threadCount; i++) {
			Runnable r = getMTRunner(i + 1);
			initPerf(r);
			threads[i] = new Thread(r);
		}
		long start = System.currentTimeMillis();
		for (int i = 0; i < threadCount; i++) {
			threads[i].start();
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		long end = System.currentTimeMillis();
		long timeTaken = end - start;
		int messagesProcessed = loopCount * threadCount;
		System.out.println("Total time taken = " + timeTaken + "ms");
		System.out.println("Milli secs/message = " + (double) timeTaken
				/ messagesProcessed);
		System.out.println("Overall Transformations/sec = "
				+ messagesProcessed / (timeTaken / 1000.0));
		System.out.println("Transformations/sec per thread= " + loopCount
				/ (timeTaken / 1000.0));
	}

	protected final void perfTesting() throws NamingException,
			IOException, TransformException {
		perfTesting(getPerfRunner());
	}

	/**
	 * The runner used for warm-up, profiling warm-up and single-thread timing; it may implement
	 * Execute.LifeCycle to receive start and end.
	 */
	protected abstract Runnable getPerfRunner() throws NamingException,
			IOException, TransformException;

	protected abstract Runnable getMTRunner(int idx) throws NamingException,
			IOException, TransformException;

	/**
	 * Must send all results to the given Output, since captured runs pass a CommandLineOutput
	 * whose bytes are compared.
	 */
	protected abstract void simpleTesting(Output o) throws NamingException,
			TransformException, IOException;

	public void setGoldenFile(String goldenFile) {
		this.goldenFile = goldenFile;
	}

	public void setSaveOutput(boolean saveOutput) {
		this.saveOutput = saveOutput;
	}
	
	public void setCompareOutput(boolean compareOutput) {
		this.compareOutput = compareOutput;
	}

	public void setIgnoreOutput(boolean ignoreOutput2) {
		this.ignoreOutput = ignoreOutput2;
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

	public void setNoPrerun(boolean prerun) {
		noPrerun = prerun;
	}

	public void setPausedRun(boolean do1run) {
		pausedRun = do1run;
	}

}
