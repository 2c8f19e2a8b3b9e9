/*
 * Reports message latency statistics from binary latency files read through MessageLatencyReader.
 * For each record, the latency is the difference between two chosen timestamp slots. compute first
 * makes a pass for the average and record count. A second pass gives sample standard deviation,
 * minimum, maximum and a bucketed distribution, all stored in one LatencyInfo. The static entry
 * points turn each file into a text report and, for several files, add a tab-separated summary.
 */
package com.ixnodor.transform.util.performance;

import com.ixnodor.transform.lang.DoubleUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MathUtils;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LatencyAnalyzer {

	String fileName;
	
	/**
	 * Slot indices into each record: latency is the time in timeslot2 minus the time in timeslot1.
	 */
	private int timeslot1;
	private int timeslot2;
	
	/**
	 * Passed to every reader this instance opens, so each pass skips the same leading records.
	 */
	int ignoreStartDataPoints;

	/**
	 * Receives every result of compute. Its arrays are sized by the distribution count, which is
	 * 10 unless changed.
	 */
	LatencyInfo latencyInfo = new LatencyInfo();

	public LatencyAnalyzer(String fileName, int timeslot1, int timeslot2) {
		super();
		this.fileName = fileName;
		this.timeslot1 = timeslot1;
		this.timeslot2 = timeslot2;
	}

	public int getIgnoreStartDataPoints() {
		return ignoreStartDataPoints;
	}

	public void setIgnoreStartDataPoints(int ignoreStartDataPoints) {
		this.ignoreStartDataPoints = ignoreStartDataPoints;
	}

	/**
	 * Prints, for each record, the elapsed time of every slot from 1 upward relative to slot 0,
	 * comma-separated, one line per record. It does not use timeslot1 or timeslot2.
	 */
	void dump() throws IOException {
		MessageLatencyReader messageLatencyReader = new MessageLatencyReader(
				fileName, ignoreStartDataPoints);
		for (;;) {
			MessageLatency messageLatency = messageLatencyReader.read();
			if (messageLatency == null)
				break;
			for (int i = 1; i < messageLatency.getSlots(); i++) {
				long elapsed = messageLatency.getTime(i)
						- messageLatency.getTime(0);
				System.out.print(elapsed + ", ");
			}
			System.out.println();
		}

	}

	/**
	 * Order matters: computeStandardDeviation calls computeAverage first, which sets average and
	 * totalCount, and the later pass and the percentages depend on both.
	 */
	LatencyInfo compute() throws IOException {
		computeStandardDeviation();
		return latencyInfo;
	}

	/**
	 * Computes the standard deviation, min/max latency and the latency
	 * distribution; the buckets are spaced so that the average falls in the
	 * middle of the range.
	 */
	double computeStandardDeviation() throws IOException {
		double average = computeAverage();
		// Integer division halves the bucket count. With 10 buckets and an average of 1000, the
		// width is 200 and the starts run 0, 200, ..., 1800, which puts the average at the start
		// of bucket 5.
		double range = average / (latencyInfo.distributionCount / 2);
		latencyInfo.distributionRange[0] = 0;
		for (int i = 1; i < latencyInfo.distributionCount; i++) {
			latencyInfo.distributionRange[i] = latencyInfo.distributionRange[i - 1]
					+ range;
		}
		int[] distribution = new int[latencyInfo.distributionCount];
		MessageLatencyReader messageLatencyReader = new MessageLatencyReader(
				fileName, ignoreStartDataPoints);
		double total = 0;
		int count = 0;
		double maxLatency = 0;
		// Starts at Integer.MAX_VALUE so the first latency replaces it; with no records, min and
		// max keep their starting values.
		double minLatency = Integer.MAX_VALUE;
		for (;;) {
			MessageLatency messageLatency = messageLatencyReader.read();
			if (messageLatency == null)
				break;
			long latency = messageLatency.getTime(timeslot2)
					- messageLatency.getTime(timeslot1);
			int slot = getSlot(latency, latencyInfo.distributionRange, average);
			distribution[slot]++;
			double deviation = Math.abs(latency - average);
			total += deviation * deviation;
			count++;
			maxLatency = Math.max(latency, maxLatency);
			minLatency = Math.min(latency, minLatency);
		}
		// Sample standard deviation, dividing by count minus one. For example, latencies 900 and
		// 1100 with average 1000 give sqrt((100*100 + 100*100) / 1), about 141.4.
		double stdDeviation = Math.sqrt(total / (count - 1));
		latencyInfo.std = stdDeviation;
		latencyInfo.maxLatency = maxLatency;
		latencyInfo.minLatency = minLatency;
		computeDistributionPercentage(distribution);
		return stdDeviation;
	}

	/**
	 * Replaces the bucket arrays in latencyInfo, so it has to run before compute; analyze calls it
	 * right after construction.
	 */
	private void setDistributionCount(int count) {
		latencyInfo.setDistributionCount(count);
	}

	private void computeDistributionPercentage(int[] distribution) {
		for (int i = 0; i < latencyInfo.distributionCount; i++) {
			int count = distribution[i];
			// Divides by totalCount from the averaging pass, which reads the same records as this
			// one. For example, 25 of 200 records gives 12.5.
			double percent = count * 100.0 / latencyInfo.totalCount;
			latencyInfo.distributionPercentage[i] = percent;
		}
	}

	/**
	 * Returns the index of the last bucket start not above the value. Anything at or past the last
	 * start lands in the last bucket, and anything below the first start lands in the first. With
	 * starts 0, 200, ..., 1800: 450 maps to 2 and 5000 maps to 9.
	 */
	private int getSlot(long value, double[] distributionRange, double average) {
		for (int i = 0; i < distributionRange.length; i++) {
			double v = distributionRange[i];
			if (value < v) {
				return Math.max(i - 1, 0);
			}
		}
		return distributionRange.length - 1;
	}

	/**
	 * Opens its own reader, so the file is read again from the start. With no records, count is
	 * zero and the average becomes NaN.
	 */
	double computeAverage() throws IOException {
		MessageLatencyReader messageLatencyReader = new MessageLatencyReader(
				fileName, ignoreStartDataPoints);
		double total = 0;
		int count = 0;
		for (;;) {
			MessageLatency messageLatency = messageLatencyReader.read();
			if (messageLatency == null)
				break;
			long elapsed = messageLatency.getTime(timeslot2)
					- messageLatency.getTime(timeslot1);
			total += elapsed;
			count++;
		}
		double average = total / count;
		latencyInfo.average = average;
		latencyInfo.totalCount = count;
		return average;
	}
	
	/**
	 * Field separator for report and summary lines.
	 */
	public static String FS = "\t";

	/**
	 * Prints four reports for the same file to standard output, pairing slots as the printed
	 * headings say. Each report uses ignore 4000 and 10 buckets.
	 */
	public static void main2(String[] args)throws IOException {
		String fileName = args[0];
		LatencyAnalyzer la = new LatencyAnalyzer(fileName,0,1);
		int ignore = 4000;
		int distributionCount = 10;
		PrintStream out = System.out;
		out.println("Send Time vs Publish time");
		out.println("----------------------------");
		analyze(out, fileName, 0, 4, ignore,distributionCount);
		out.println("Receive Time vs Publish time");
		out.println("----------------------------");
		analyze(out, fileName, 1, 4, ignore,distributionCount);
		out.println("Receive Time vs parse time");
		out.println("----------------------------");
		analyze(out, fileName, 1, 2, ignore,distributionCount);
		out.println("Parse Time vs Publish time");
		out.println("----------------------------");
		analyze(out, fileName, 2, 4, ignore,distributionCount);
	} 


	/**
	 * Parses the options and file arguments, writes one report per file and, when more than one
	 * file was analyzed, a summary. Option names match case-insensitively and each consumes the
	 * following argument as an integer, while an unknown option is ignored. With no arguments, the
	 * syntax is printed and nothing else happens because the file list stays empty.
	 */
	public static void cmtmain(String[] args) throws IOException {
		List allFiles = new ArrayList();
		if (args.length == 0)
			showSyntax();

		int fromTime = 1;
		int toTime = 4;
		int distributionCount = 10;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-")) {
				String lower = arg.toLowerCase();
				if (lower.equalsIgnoreCase("-fromtime")) {
					String nextArg = args[i + 1];
					fromTime = Integer.parseInt(nextArg);
					i++;
				}
				if (lower.equalsIgnoreCase("-totime")) {
					String nextArg = args[i + 1];
					toTime = Integer.parseInt(nextArg);
					i++;
				}
				if (lower.equalsIgnoreCase("-distribution")) {
					String nextArg = args[i + 1];
					distributionCount = Integer.parseInt(nextArg);
					i++;
				}
			} else {
				// A non-option argument can stand for every file under a directory; see
				// expandEntityArg.
				allFiles.addAll(expandEntityArg(arg));
			}
		}
		List latencyInfos = new ArrayList();
		for (Iterator iterator = allFiles.iterator(); iterator.hasNext();) {
			String fileName = (String) iterator.next();
			// Each report goes beside its input with the extension replaced, e.g. t1.latency
			// becomes t1.txt, and an input already ending in .txt gets .txt appended. The first
			// 4000 records are skipped.
			String outputFilename = replaceExtension(fileName, "txt");
			if (outputFilename.equals(fileName))
				outputFilename = fileName + ".txt";
			// try-with-resources closes each report stream even if analysis of that file fails,
			// but such a failure propagates and ends the whole run.
			try (PrintStream ps = new PrintStream(new FileOutputStream(
					outputFilename))) {
				LatencyInfo latencyInfo = analyze(ps, fileName, fromTime,
						toTime, 4000,distributionCount);
				latencyInfos.add(latencyInfo);
			}
		}
		// A single file gets no summary; latencyInfos is filled in the same order as allFiles.
		if (latencyInfos.size() > 1)
			prepareSummary(allFiles, latencyInfos);
	}

	private static void showSyntax() {
		System.out
				.println("latencyanalyzer [-fromtime slot] [-totime slot] [-distribution count] latencyfiles ... ");
		System.out.println("Example:");
		System.out.println("  latencyanalyzer *.latency");
		System.out
				.println("  latencyanalyzer -fromtime 1 -totime 4  t1.latency");
		System.out.println("Slots: Denotes time after the operation is done");
		System.out.println(" 0 - sent time");
		System.out.println(" 1 - receive time");
		System.out.println(" 2 - parse time");
		System.out.println(" 3 - process time");
		System.out.println(" 4 - publish time");
		System.out
				.println(" e.g. -fromtime 1 -totime 4  => Time taken from the time message is received till it is published.");
		System.out.println("Default:");
		System.out.println("  fromtime 1");
		System.out.println("  totime 4");
		System.out.println("  distribution 10");
	}

	private static void prepareSummary(List allFiles, List latencyInfos)
			throws FileNotFoundException {
		// The summary is written beside the first input file. A bare file name has no parent, and
		// File then resolves the summary name against the working directory.
		String summaryFile = new File(new File((String) allFiles.get(0))
				.getParent(), "Latency-Summary.txt").getAbsolutePath();
		PrintStream out = new PrintStream(new FileOutputStream(summaryFile));
		out.print("       Name       " + FS);
		out.print("Avg Lat" + FS);
		out.print("Std Dev " + FS);
		out.print("Max Lat" + FS);
		out.print("Min Lat");
		out.println();
		for (Iterator iterator = latencyInfos.iterator(); iterator.hasNext();) {
			LatencyInfo latencyInfo = (LatencyInfo) iterator.next();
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
	 * Builds a fresh analyzer per call, so different files or slot pairs never share a
	 * LatencyInfo. Bucket starts are printed divided by 1000 and rounded, then shown as a double,
	 * so 1800 prints as 2.0. Percentages are rounded to two places.
	 */
	private static LatencyInfo analyze(PrintStream out, String latencyFileName,
			int slot1, int slot2, int ignore, int distributionCount) throws IOException {
		System.out.println("Analyzing " + latencyFileName);
		DoubleUtils.NumberFormatInfo nf = new DoubleUtils.NumberFormatInfo();
		LatencyAnalyzer latencyAnalyzer = new LatencyAnalyzer(latencyFileName,
				slot1, slot2);
		latencyAnalyzer.setDistributionCount(distributionCount);
		latencyAnalyzer.setIgnoreStartDataPoints(ignore);
		LatencyInfo latencyInfo = latencyAnalyzer.compute();
		String name = IOUtil.getBaseName(latencyFileName);
		latencyInfo.name = name;
		out.println("Name            " + FS + name);
		out.println("Average Latency" + FS + roundMicro(latencyInfo.average));
		out.println("Std Deviation " + FS + roundMicro(latencyInfo.std));
		out.println("Max Latency " + FS + roundMicro(latencyInfo.maxLatency));
		out.println("Min Latency " + FS + roundMicro(latencyInfo.minLatency));
		out.println("Latency " + FS + "Distribution(%)");
		for (int i = 0; i < latencyInfo.distributionRange.length; i++) {
			double v = latencyInfo.distributionRange[i];
			out.print(StringUtils
					.lpad(Double.toString(Math.round(v / 1000)), ' ', 8));
			out.print(FS);
			double percent = latencyInfo.distributionPercentage[i];
			out.print(StringUtils.lpad(Double.toString(MathUtils.round(
					percent, 2)), ' ', 8));
			out.println();
		}
		out.println();
		return latencyInfo;
	}

	/**
	 * Divides by 1000 and rounds half up to a whole number, so 12600.0 becomes 13. The result is
	 * then padded through lpad to width 8.
	 */
	private static String roundMicro(double value) {
		return StringUtils.lpad(Long.toString(Math.round(value / 1000)), ' ',
				8);
	}

	/**
	 * Only an argument containing a slash, backslash, * or ? that names an existing directory is
	 * expanded, into the list from IOUtil.getAllFiles. Anything else, wildcard patterns included,
	 * comes back as a one-element list used as a file name.
	 */
	private static List expandEntityArg(String entityArg) {
		if (entityArg.indexOf('/') != -1
				|| entityArg.indexOf('\\') != -1
				|| entityArg.indexOf('*') != -1
				|| entityArg.indexOf('?') != -1) {
			File file = new File(entityArg);
			if (file.isDirectory()) {
				List allFiles = IOUtil.getAllFiles(file.getAbsolutePath(),
						true);
				return allFiles;
			}
		}
		return Collections.singletonList(entityArg);
	}

	/**
	 * Replaces the text after the last dot, or appends one when there is none, so t1.latency gives
	 * t1.txt and t1 also gives t1.txt.
	 */
	public static String replaceExtension(String fileName, String outputExtension) {
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex == -1)
			return fileName + "." + outputExtension;
		else
			return fileName.substring(0, dotIndex + 1) + outputExtension;
	}

}
