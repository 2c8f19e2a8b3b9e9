/*
 * Precomputes the starting line of every span in both texts, then answers lookups by scanning the
 * spans in order. getResult and mapLine use each span's own indexes. getNextChange and
 * getPreviousChange use the precomputed starts, which exist even for spans that are missing on one
 * side.
 */
package com.ixnodor.transform.util.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers line questions about a diff report of two texts: which span a line is in, which line
 * of the other text it stands beside, and where the next or previous change starts. Each span's
 * position is kept for both texts; a span that has no lines on one side (an added or deleted
 * run) is placed there at the line where its lines would stand.
 */
public class LineReport {

	private final List diffReport;
	private final int[] sourceStart;
	private final int[] destStart;

	/**
	 * Uses an empty report, so every lookup gives null or -1.
	 */
	public LineReport() {
		this(new ArrayList());
	}

	public LineReport(List diffReport) {
		this.diffReport = diffReport;
		sourceStart = new int[diffReport.size()];
		destStart = new int[diffReport.size()];
		int sourceLine = 0, destLine = 0;
		for (int i = 0; i < diffReport.size(); i++) {
			DiffResultSpan span = getSpan(i);
			// A side holding BAD_INDEX keeps the running line. After NoChange(0, 0, 3) and a
			// DeleteSource at source 3 of length 2, the delete's destination start is 3 and the
			// next source start is 5.
			if (span.getSourceIndex() != DiffResultSpan.BAD_INDEX)
				sourceLine = span.getSourceIndex();
			if (span.getDestIndex() != DiffResultSpan.BAD_INDEX)
				destLine = span.getDestIndex();
			sourceStart[i] = sourceLine;
			destStart[i] = destLine;
			if (span.getSourceIndex() != DiffResultSpan.BAD_INDEX)
				sourceLine += span.getLength();
			if (span.getDestIndex() != DiffResultSpan.BAD_INDEX)
				destLine += span.getLength();
		}
	}

	public List getDiffReport() {
		return diffReport;
	}

	private DiffResultSpan getSpan(int i) {
		return (DiffResultSpan) diffReport.get(i);
	}

	/**
	 * The span holding the line of the source (or destination) text, or null.
	 */
	public DiffResultSpan getResult(int line, boolean source) {
		for (int i = 0; i < diffReport.size(); i++) {
			DiffResultSpan span = getSpan(i);
			int start = source ? span.getSourceIndex() : span.getDestIndex();
			// BAD_INDEX sides are skipped, so a deleted line is found only when source is true.
			if (start != DiffResultSpan.BAD_INDEX && line >= start && line < start + span.getLength())
				return span;
		}
		return null;
	}

	/**
	 * The line of the other text beside the given one, or -1 for a line that was deleted or added
	 * or lies outside the report.
	 */
	public int mapLine(int line, boolean source) {
		DiffResultSpan span = getResult(line, source);
		if (span == null)
			return -1;
		int start = source ? span.getSourceIndex() : span.getDestIndex();
		int otherStart = source ? span.getDestIndex() : span.getSourceIndex();
		if (otherStart == DiffResultSpan.BAD_INDEX)
			return -1;
		return otherStart + (line - start);
	}

	/**
	 * The first line of the next change after line, or -1.
	 */
	public int getNextChange(int line, boolean source) {
		for (int i = 0; i < diffReport.size(); i++) {
			int start = source ? sourceStart[i] : destStart[i];
			// The test is strictly after, so starting from a change's first line gives the
			// following change.
			if (getSpan(i).getStatus() != DiffResultSpan.NoChange && start > line)
				return start;
		}
		return -1;
	}

	/**
	 * The first line of the last change before line, or -1.
	 */
	public int getPreviousChange(int line, boolean source) {
		for (int i = diffReport.size() - 1; i >= 0; i--) {
			int start = source ? sourceStart[i] : destStart[i];
			if (getSpan(i).getStatus() != DiffResultSpan.NoChange && start < line)
				return start;
		}
		return -1;
	}
}
