/*
 * Options for a test run: tags to include and exclude, an output directory and whether to use it,
 * a thread count, forking with VM options, coverage configuration, verbosity, and the test cases
 * to run. The tag setters taking a string split a comma separated value into a list.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TestExecutionOptions  {

	//
	//Creation/Lifecycles
	//

	/**
	 * No argument constructor
	 */
	public TestExecutionOptions() {
	}

	public List<String> getIncludeTags() {
		return includeTags;
	}
	/**
	 * Unlike AbstractTestItem.toList, the value is not trimmed before StringUtils.fixEmpty, so a
	 * value of only spaces is passed on as it is.
	 */
	public void setIncludeTags(String includeTags) {
		setIncludeTags(ListUtil.fromCSV(StringUtils.fixEmpty(includeTags)));
	}
	public void setIncludeTags(List<String> includeTags) {
		this.includeTags = includeTags;
	}
	public List<String> getExcludeTags() {
		return excludeTags;
	}
	public void setExcludeTags(String excludeTags) {
		setExcludeTags(ListUtil.fromCSV(StringUtils.fixEmpty(excludeTags)));
	}
	/**
	 * Stored without a copy, so later changes to the caller's list show here.
	 */
	public void setExcludeTags(List<String> excludeTags) {
		this.excludeTags = excludeTags;
	}
	public String getOutputDirectory() {
		return outputDirectory;
	}
	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}
	public boolean isUseSpecifiedOutputFolder() {
		return useSpecifiedOutputFolder;
	}
	public void setUseSpecifiedOutputFolder(boolean useSpecifiedOutputFolder) {
		this.useSpecifiedOutputFolder = useSpecifiedOutputFolder;
	}
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
	}
	public boolean isFork() {
		return fork;
	}
	public void setFork(boolean fork) {
		this.fork = fork;
	}
	public String getVmOptions() {
		return vmOptions;
	}
	public void setVmOptions(String vmOptions) {
		this.vmOptions = vmOptions;
	}

	public CoverageConfig getCoverageConfig() {
		return coverageConfig;
	}
	public void setCoverageConfig(CoverageConfig coverageConfig) {
		this.coverageConfig = coverageConfig;
	}
	public boolean isVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	/**
	 * Comma separated paths of the cases to run, relative to their suite; empty runs all.
	 */
	public String getExecuteTestCases() {
		return executeTestCases;
	}
	public void setExecuteTestCases(String executeTestCases) {
		this.executeTestCases = executeTestCases;
	}

	//
	//Data members.
	//
	List<String> includeTags = new ArrayList<String>();
	/**
	 * Both tag lists start empty rather than null, so their getters return a list until a setter
	 * stores null.
	 */
	List<String> excludeTags = new ArrayList<String>();
	String outputDirectory;
	boolean useSpecifiedOutputFolder;
	/**
	 * Defaults to one thread.
	 */
	int threads = 1;
	boolean fork;
	String vmOptions;
	/**
	 * Null until set.
	 */
	CoverageConfig coverageConfig;
	boolean verbose;
	String executeTestCases;
}
