/*
 * Holds the statistics LatencyAnalyzer computes for one file. The analyzer writes its fields
 * directly from within the package.
 */
package com.ixnodor.transform.util.performance;

public class LatencyInfo {
	String name;
	
	double average;
	double std;
	double maxLatency;
	double minLatency;
	
	int distributionCount;
	double[] distributionRange;
	
	int totalCount;
	
	double[] distributionPercentage;

	public LatencyInfo(){
		setDistributionCount(10);
	}

	public int getDistributionCount() {
		return distributionCount;
	}
	/**
	 * Reallocates both arrays at the new length, dropping any earlier contents.
	 */
	public void setDistributionCount(int distributionCount) {
		this.distributionCount = distributionCount;
		this.distributionRange = new double[distributionCount];
		this.distributionPercentage = new double[distributionCount];
	}

	
}
