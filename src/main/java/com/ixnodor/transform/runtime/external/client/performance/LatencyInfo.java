/*
 * Holds one file's latency results, filled field by field by LatencyAnalyzer, plus an optional
 * bucket distribution of the values. The inner DistributionInfo reads the enclosing average and
 * totalCount, so setDistributionCount must come after the average is set and finish after
 * totalCount is set. addValue and finish do nothing when no distribution exists. toString renders
 * the same figures as LatencyAnalyzer's report, without the name line.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import com.ixnodor.transform.util.MathUtils;
import com.ixnodor.transform.util.StringUtils;

public class LatencyInfo
{
	String name;
	double average;
	double std;
	double maxLatency;
	double minLatency;
	/**
	 * Number of records seen by the first pass; the divisor for every bucket percentage.
	 */
	int totalCount;
	DistributionInfo distributionInfo;
	
	public int getDistributionCount()
	{
		if (distributionInfo != null)
			return distributionInfo.getDistributionCount();
		else
			return 0;
	}
	/**
	 * A count of zero or less leaves distributionInfo null, which turns bucketing off.
	 */
	void setDistributionCount(int distributionCount)
	{
		if (distributionCount>0)
		{
			distributionInfo=new DistributionInfo();
			distributionInfo.setDistributionCount(distributionCount);
		}
	}
	
	public void finish()
	{
		if (distributionInfo != null)
			distributionInfo.computeDistributionPercentage();
	}
	
	public void addValue(long value)
	{
		if (distributionInfo != null)
			distributionInfo.addValue(value);
	}
	
	public String toString()
	{
		StringBuffer toRet=new StringBuffer();
		toRet.append("Average Latency" +FS+roundMicro(average)).append(LS);
		toRet.append("Std Deviation "+FS +roundMicro(std)).append(LS);
		toRet.append("Max Latency " + FS + roundMicro(maxLatency)).append(LS);
		toRet.append("Min Latency " + FS + roundMicro(minLatency)).append(LS);
		if (distributionInfo!=null)
			toRet.append(distributionInfo.toString());
		toRet.append(LS);
		return toRet.toString();
	}	
	
	public static String FS="\t";
	public static String LS="\n";
	/**
	 * Inner, non-static class, so its methods read the enclosing average and totalCount.
	 */
	class DistributionInfo
	{
		int distributionCount;
		double[] distributionRange;
		double[] distributionPercentage;
		int[] distribution;
		
		public int getDistributionCount()
		{
			return distributionCount;
		}
		/**
		 * The bucket width is average divided by half the count, with integer division on the
		 * count. E.g. average 5000 and 10 buckets give width 1000 and lower bounds 0, 1000, ...
		 * 9000, so the buckets span twice the average and the last one is open-ended.
		 */
		void setDistributionCount(int distributionCount)
		{
			this.distributionCount=distributionCount;
			distributionRange=new double[distributionCount];
			distributionPercentage=new double[distributionCount];
			distributionRange[0]=0;
			double range=average / (distributionCount / 2);
			for (int i=1;i<distributionCount;i++)
			{
				distributionRange[i]=distributionRange[i-1]+range;
			}
			distribution=new int[distributionCount];
		}
		
		/**
		 * e.g. 25 of 200 values in a bucket give 12.5 percent.
		 */
		private void computeDistributionPercentage()
		{
			for (int i=0;i<distributionCount;i++)
			{
				int count=distribution[i];
				double percent=count*100.0/totalCount;
				distributionPercentage[i]=percent;
			}
		}

		private void incrementDistributionSlot(int slot)
		{
			distribution[slot]++;
		}
		
		public void addValue(long value)
		{
			int slot=getSlot(value);
			incrementDistributionSlot(slot);
		}
		
		/**
		 * Picks the bucket with the largest lower bound not above value; anything past the last
		 * bound goes to the last bucket, and anything below the first to the first. With bounds
		 * 0, 1000, ... 9000, 2500 maps to slot 2 and 9500 to slot 9.
		 */
		private int getSlot(long value)
		{
			for (int i=0;i<distributionRange.length;i++)
			{
				double v=distributionRange[i];
				if (value<v)
				{
					return Math.max(i-1,0);
				}
			}
			return distributionRange.length-1;
		}
		
		public String toString()
		{
			StringBuffer toRet=new StringBuffer();
			toRet.append("Latency " +FS+"Distribution(%)").append(LS);		
			for (int i=0;i<distributionRange.length;i++)
			{
				double v=distributionRange[i];
				toRet.append(StringUtils.lpad(Long.toString(Math.round(v/1000D)),' ',8));
				toRet.append(FS);
		
				double percent=distributionPercentage[i];
				toRet.append(StringUtils.lpad(Double.toString(MathUtils.round(percent,2)),' ',8));
				toRet.append(LS);
			}
			return toRet.toString();
		}		
	}
	
    /**
     * Same rounding as LatencyAnalyzer's report: divide by 1000, round, and pad to eight
     * characters with StringUtils.lpad.
     */
    private static String roundMicro(double value)
    {
        return StringUtils.lpad(Long.toString(Math.round(value/1000D)),' ',8);
    }

}
