/*
 * Computes latency statistics for one or more latency files and writes a text report per file,
 * plus a summary when several are given. compute makes two passes over a LatencyProvider. The
 * first pass sums elapsed times for the average and the count; after a reset, the second
 * accumulates squared deviations, maximum, minimum and distribution buckets whose bounds depend on
 * that average. main parses options and file arguments, analyze builds a FileLatencyProvider per
 * file and prints the figures, and prepareSummary tabulates the collected LatencyInfo objects.
 * Printed latencies are divided by 1000 and rounded.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import com.ixnodor.transform.lang.DoubleUtils;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LatencyAnalyzer
{
	private LatencyProvider latencyProvider;
	
	public LatencyAnalyzer(LatencyProvider latencyProvider)
	{
		this.latencyProvider=latencyProvider;
	}
	
	/**
	 * Consumes the provider from its current position without resetting it, printing each elapsed
	 * time followed by a comma.
	 */
	void dump() throws IOException
	{
		while (latencyProvider.next() )
		{
			long elapsed=latencyProvider.getElapsedTime();
			System.out.print(elapsed+", ");
		}
		System.out.println();
	}
	
	/**
	 * The order matters: the average must exist before setDistributionCount, because the bucket
	 * bounds are derived from it, and the second pass needs a provider that reset can rewind. A
	 * distributionCount of zero or less leaves no distribution.
	 */
	public LatencyInfo compute(int distributionCount) throws IOException
	{
		LatencyInfo latencyInfo=new LatencyInfo();
		computeAverage(latencyProvider,latencyInfo);
		latencyInfo.setDistributionCount(distributionCount);
		computeStandardDeviation(latencyProvider,latencyInfo);
		return latencyInfo;
	}
	
	/**
	 * Uses the n-1 divisor; e.g. elapsed times 2, 4 and 6 with average 4 give squared deviations
	 * 4, 0 and 4, so the result is sqrt(8/2) = 2.
	 */
	LatencyInfo computeStandardDeviation(LatencyProvider latencyProvider,LatencyInfo latencyInfo) throws IOException
	{
		double average=latencyInfo.average;
		
		// Rewinds the provider, which the first pass left exhausted.
		latencyProvider.reset();
		double sqrTotal=0;
		int count=0;
		double maxLatency=0;
		double minLatency=Integer.MAX_VALUE;
		while (latencyProvider.next())
		{
			long latency=latencyProvider.getElapsedTime();
			latencyInfo.addValue(latency);
			double deviation=Math.abs(latency-average);
			sqrTotal+=(deviation)*(deviation);
			count++;
			maxLatency=Math.max(latency,maxLatency);
			minLatency=Math.min(latency,minLatency);			
		}
		double stdDeviation=Math.sqrt(sqrTotal/(count-1));
		latencyInfo.std=stdDeviation;
		latencyInfo.maxLatency=maxLatency;
		latencyInfo.minLatency=minLatency;
		// Percentages are computed only after every value has been bucketed, dividing by the
		// totalCount from the first pass.
		latencyInfo.finish(); 
		return latencyInfo;
	}
	
	/**
	 * Reads the provider from its current position to exhaustion; e.g. 100, 200 and 600 give
	 * average 300 and totalCount 3.
	 */
	void computeAverage(LatencyProvider latencyProvider,LatencyInfo latencyInfo) throws IOException
	{
		double total=0;
		int count=0;
		while (latencyProvider.next())
		{
			long elapsed=latencyProvider.getElapsedTime();
			total+=elapsed;
			count++;
		}
		double average=total/count;
		latencyInfo.average=average;
		latencyInfo.totalCount=count;
	}
	
	/**
	 * Column separator for the per-file report and the summary table.
	 */
	public static String FS="\t";
	
	/**
	 * Prints four reports for the same file, each with a different start and end slot pair,
	 * skipping the file's leading records with ignore 4000 and using ten buckets.
	 */
	public static void cmtmain2(String[] args) throws IOException
	{
		String fileName=args[0];
		LatencyAnalyzer analyzer=new LatencyAnalyzer(new FileLatencyProvider(fileName,0,1,0));
		int ignore=4000;
		int distributionCount=10;
		PrintStream out=System.out;
		out.println("Send Time vs Publish time");
		out.println("----------------------------");
		analyze(out,fileName,0,4,ignore,distributionCount);
		out.println("Receive Time vs Publish time");
		out.println("----------------------------");
		analyze(out,fileName,1,4,ignore,distributionCount);
		out.println("Receive Time vs parse time");
		out.println("----------------------------");
		analyze(out,fileName,1,2,ignore,distributionCount);
		out.println("Parse Time vs Publish time");
		out.println("----------------------------");
		analyze(out,fileName,2,4,ignore,distributionCount);
	}
	
	/**
	 * Arguments are scanned in order. Each of -fromtime, -totime and -distribution consumes the
	 * next argument as an integer, other dash arguments are ignored, and every other argument is
	 * expanded to files. Each file is analysed with ignore 4000.
	 */
	public static void main(String[] args) throws IOException
	{
		List allFiles=new ArrayList();
		// With no arguments the syntax is printed and the process exits with -1.
		if (args.length==0)
		{
			showSyntax();
			System.exit(-1);
		}
		
		int fromTime=1;
		int toTime=4;
		int distributionCount=10;
		for (int i=0;i<args.length;i++)
		{
			String arg=args[i];
			if (arg.startsWith("-"))
			{
				String lower=arg.toLowerCase();
				// The options are tested one after another, and i++ skips the consumed value so it
				// is not taken as a file name.
				if (lower.equalsIgnoreCase("-fromtime"))
				{
					String nextArg=args[i+1];
					fromTime=Integer.parseInt(nextArg);
					i++;
				}
				if (lower.equalsIgnoreCase("-totime"))
				{
					String nextArg=args[i+1];
					toTime=Integer.parseInt(nextArg);
					i++;					
				}
				if (lower.equalsIgnoreCase("-distribution"))
				{
					String nextArg=args[i+1];
					distributionCount=Integer.parseInt(nextArg);
					i++;					
				}
			}
			else
			{
				allFiles.addAll(expandEntityArg(arg));
			}
		}
		
		List latencyInfos=new ArrayList();
		for (int i=0;i<allFiles.size();i++)
		{
			String fileName=(String)allFiles.get(i);
			// Report goes beside the input, e.g. run/t1.latency gives run/t1.txt, and run/t1.txt
			// gives run/t1.txt.txt.
			String outputFilename=replaceExtension(fileName,"txt");
			if (outputFilename.equals(fileName))
				outputFilename=fileName+".txt";
			
			// try-with-resources closes each report file even when the analysis throws.
			try (PrintStream ps = new PrintStream(new FileOutputStream(outputFilename))) {
				LatencyInfo latencyInfo = analyze(ps, fileName, fromTime, toTime, 4000, distributionCount);
				latencyInfos.add(latencyInfo);
			}
		}
		
		// A summary is written only for two or more files.
		if (latencyInfos.size()>1)
			prepareSummary(allFiles, latencyInfos);
	}
	private static void showSyntax()
	{
		System.out.println("latencyanalyzer [-fromtime slot] [-totime slot] [-distribution count] latencyfiles ... ");
		System.out.println("Example:");
		System.out.println("  latencyanalyzer *.latency");
		System.out.println("  latencyanalyzer -fromtime 1 -totime 4  t1.latency");
		System.out.println("Slots: Denotes time after the operation is done");
		System.out.println(" 0 - sent time");
		System.out.println(" 1 - receive time");
		System.out.println(" 2 - parse time");
		System.out.println(" 3 - process time");
		System.out.println(" 4 - publish time");

		System.out.println(" e.g. -fromtime 1 -totime 4  => Time taken from the time message is received till it is published.");
		System.out.println("Default:");
		System.out.println("  fromtime 1");
		System.out.println("  totime 4");
		System.out.println("  distribution 10");
	}

	/**
	 * Writes Latency-Summary.txt in the parent directory of the first file, or in the current
	 * directory when that name has no parent. It has one row per LatencyInfo, in input order, with
	 * values divided by 1000 and rounded.
	 */
	private static void prepareSummary(List allFiles, List latencyInfos) throws FileNotFoundException
	{
		String summaryFile = new File(new File((String) allFiles.get(0)).getParent(), "Latency-Summary.txt").getAbsolutePath();
		PrintStream out = new PrintStream(new FileOutputStream(summaryFile));
		out.print("       Name       " + FS);
		out.print("Avg Lat" + FS);
		out.print("Std Dev " + FS);
		out.print("Max Lat" + FS);
		out.print("Min Lat");
		out.println();
		for (int i = 0; i < latencyInfos.size(); i++)
		{
			LatencyInfo latencyInfo = (LatencyInfo) latencyInfos.get(i);
			out.print(latencyInfo.name + FS);
			out.print(roundMicro(latencyInfo.average) + FS);
			out.print(roundMicro(latencyInfo.std) + FS);
			out.print(roundMicro(latencyInfo.maxLatency) + FS);
			out.print(roundMicro(latencyInfo.minLatency));
			out.println();
		}
		out.close();
	}
	
	/**
	 * Opens a fresh FileLatencyProvider for the given slots, runs compute, stores the file's base
	 * name on the result, and prints the figures and one row per bucket to out; the progress line
	 * goes to System.out. It expects a positive distributionCount, because the distribution table
	 * is read without a null check.
	 */
	private static LatencyInfo analyze(PrintStream out, String latencyFileName, int slot1, int slot2,int ignore,int distributionCount) throws IOException {
		System.out.println("Analyzing "+latencyFileName);
		DoubleUtils.NumberFormatInfo numberFormatInfo=new DoubleUtils.NumberFormatInfo();
		FileLatencyProvider fileLatencyProvider = new FileLatencyProvider(latencyFileName, slot1, slot2, ignore);
		LatencyAnalyzer latencyAnalyzer=new LatencyAnalyzer(fileLatencyProvider);
		LatencyInfo latencyInfo = latencyAnalyzer.compute(distributionCount);
		String name=IOUtil.getBaseName(latencyFileName);
		latencyInfo.name=name;
		out.println("Name            " + FS + name);
		out.println("Average Latency" + FS + roundMicro(latencyInfo.average));
		out.println("Std Deviation "+FS +roundMicro(latencyInfo.std));
		out.println("Max Latency " + FS + roundMicro(latencyInfo.maxLatency));
		out.println("Min Latency " + FS + roundMicro(latencyInfo.minLatency));
		out.println("Latency "+FS+"Distribution(%)");
		for (int i=0;i<latencyInfo.distributionInfo.distributionRange.length;i++)
		{
			double v=latencyInfo.distributionInfo.distributionRange[i];
			// The rounded long is widened to double before printing, so a bound of 1500 shows as
			// "2.0".
			out.print(TextFunctions.lpad(Double.toString(Math.round(v/1000D)),' ',8));
			out.print(FS);

			double percent=latencyInfo.distributionInfo.distributionPercentage[i];
			out.print(TextFunctions.lpad(Double.toString(MathUtils.round(percent,2)),' ',8));
			out.println();
		}
		out.println();		
		return latencyInfo;
	}
    
    /**
     * Divides by 1000, rounds to the nearest whole number and pads with lpad to eight characters;
     * e.g. 12499.0 becomes 12.
     */
    private static String roundMicro(double value) 
    {
		return TextFunctions.lpad(Long.toString(Math.round(value/1000D)),' ',8);
    }
	
	/**
	 * Only an argument containing a slash, backslash, '*' or '?' that names an existing directory
	 * is expanded, to the files IOUtil.getAllFiles returns for it. Anything else, including a
	 * pattern such as *.latency that reaches here unexpanded, is returned as a single name.
	 */
	private static List expandEntityArg(String entityArg)
	{
		if (entityArg.indexOf('/')!=-1 || entityArg.indexOf('\\')!=-1 || entityArg.indexOf('*')!=-1 || entityArg.indexOf('?')!=-1)
		{
			File file=new File(entityArg);
			if (file.isDirectory())
			{
				List allFiles = IOUtil.getAllFiles(file.getAbsolutePath(), true);
				return allFiles;
			}
		}
		return Collections.singletonList(entityArg);
	}
	
	/**
	 * Replaces everything after the last dot; "t1.latency" gives "t1.txt", and "t1" gives
	 * "t1.txt".
	 */
	public static String replaceExtension(String fileName,String outputExtension)
	{	
		int dotIndex=fileName.lastIndexOf(".");
		if (dotIndex == -1)
		{
			return fileName+"."+outputExtension;
		}
		else
		{
			return fileName.substring(0,dotIndex+1)+outputExtension;
		}
	}
}
