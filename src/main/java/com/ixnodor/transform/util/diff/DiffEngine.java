/*
 * Computes a diff in two stages. editScript turns the two lists into one operation character per
 * step, and buildReport folds runs of those characters into spans. Each processDiff replaces the
 * stored lists, comparator and report, so the engine holds only its last result.
 */
package com.ixnodor.transform.util.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a shortest edit script between two lists (Myers' greedy algorithm, after the common head
 * and tail are set aside) and reports it as DiffResultSpans in list order: NoChange runs, and
 * between them a Replace span pairing deleted and added items one to one, followed by the
 * DeleteSource or AddDestination span of the items left over. Two items are the same when the
 * comparator calls them EQUAL.
 */
public class DiffEngine {

	private IDiffList source;
	private IDiffList destination;
	private ElementComparator comparator;
	/**
	 * Starts empty, so before any processDiff, DiffReport returns an empty list and hasDiffs
	 * returns false.
	 */
	private List<DiffResultSpan> report = new ArrayList<DiffResultSpan>();

	private static final char EQUAL = 'E', DELETE = 'D', ADD = 'A';

	public void processDiff(IDiffList source, IDiffList destination, ElementComparator comparator) {
		this.source = source;
		this.destination = destination;
		this.comparator = comparator;
		report = buildReport(editScript());
	}

	public List DiffReport() {
		return report;
	}

	public boolean hasDiffs() {
		for (DiffResultSpan span : report) {
			if (span.getStatus() != DiffResultSpan.NoChange)
				return true;
		}
		return false;
	}

	private boolean same(int sourceIndex, int destIndex) {
		return comparator.getSimilarityIndex(source.get(sourceIndex), destination.get(destIndex)) == ElementComparator.EQUAL;
	}

	/**
	 * One operation per item: EQUAL consumes an item of each list, DELETE one of the source, ADD
	 * one of the destination.
	 */
	private char[] editScript() {
		int n = source.size();
		int m = destination.size();
		int head = 0;
		// Equal items at both ends are skipped before the search. For ABCX against ABYX, head is 2
		// and tail is 1, which leaves one item on each side.
		while (head < n && head < m && same(head, head))
			head++;
		int tail = 0;
		// The tail is limited to what the head left, so head and tail never claim the same item
		// when one list is a prefix of the other.
		while (tail < n - head && tail < m - head && same(n - 1 - tail, m - 1 - tail))
			tail++;
		int sn = n - head - tail;
		int dn = m - head - tail;

		// trace.get(d) holds the furthest x on each diagonal k (-d..d) before step d
		int max = sn + dn;
		// Reading k-1 and k+1 touches diagonals -max-1 to max+1, and the offset shifts these to
		// array indexes 0 to 2*max+2.
		int offset = max + 1;
		int[] v = new int[2 * max + 3];
		List<int[]> trace = new ArrayList<int[]>();
		int steps = 0;
		search:
		for (int d = 0; d <= max; d++) {
			int[] snapshot = new int[2 * d + 3];
			// Copies diagonals -d-1 to d+1, so that previous[k + d + 1] in the walk back reads
			// diagonal k.
			System.arraycopy(v, offset - d - 1, snapshot, 0, 2 * d + 3);
			trace.add(snapshot);
			for (int k = -d; k <= d; k += 2) {
				int x;
				// Steps down from diagonal k+1 (an added item) when that reaches further;
				// otherwise it steps right from k-1 (a deleted item).
				if (k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1]))
					x = v[offset + k + 1];
				else
					x = v[offset + k - 1] + 1;
				int y = x - k;
				while (x < sn && y < dn && same(head + x, head + y)) {
					x++;
					y++;
				}
				v[offset + k] = x;
				// Reaching the corner on any diagonal ends the search, and d is then the count of
				// deletes plus adds. Two empty lists stop at d = 0.
				if (x >= sn && y >= dn) {
					steps = d;
					break search;
				}
			}
		}

		// walk back from the end, collecting the operations in reverse
		StringBuilder ops = new StringBuilder();
		// The tail goes in first because the operations are collected backwards and reversed at
		// the end.
		for (int i = 0; i < tail; i++)
			ops.append(EQUAL);
		int x = sn, y = dn;
		for (int d = steps; d > 0; d--) {
			int[] previous = trace.get(d);
			int k = x - y;
			int prevK;
			// Repeats the forward choice using the values the search had before step d, which
			// recovers the diagonal the path came from.
			if (k == -d || (k != d && previous[k - 1 + d + 1] < previous[k + 1 + d + 1]))
				prevK = k + 1;
			else
				prevK = k - 1;
			int prevX = previous[prevK + d + 1];
			int prevY = prevX - prevK;
			while (x > prevX && y > prevY) {
				ops.append(EQUAL);
				x--;
				y--;
			}
			if (prevK == k + 1) {
				ops.append(ADD);
				y--;
			} else {
				ops.append(DELETE);
				x--;
			}
		}
		// What remains is the matching run taken at d = 0.
		while (x > 0 && y > 0) {
			ops.append(EQUAL);
			x--;
			y--;
		}
		for (int i = 0; i < head; i++)
			ops.append(EQUAL);
		return ops.reverse().toString().toCharArray();
	}

	private static List<DiffResultSpan> buildReport(char[] ops) {
		List<DiffResultSpan> spans = new ArrayList<DiffResultSpan>();
		int sourceIndex = 0, destIndex = 0;
		int i = 0;
		while (i < ops.length) {
			if (ops[i] == EQUAL) {
				int start = i;
				while (i < ops.length && ops[i] == EQUAL)
					i++;
				// createNoChange takes the destination index before the source index.
				spans.add(DiffResultSpan.createNoChange(destIndex, sourceIndex, i - start));
				sourceIndex += i - start;
				destIndex += i - start;
			} else {
				int deleted = 0, added = 0;
				while (i < ops.length && ops[i] != EQUAL) {
					if (ops[i] == DELETE)
						deleted++;
					else
						added++;
					i++;
				}
				// The order of D and A within a changed run does not matter. For the ops EEDDAE
				// the result is NoChange of length 2, a Replace at source 2 and destination 2 of
				// length 1, a DeleteSource at source 3 of length 1, and then NoChange at source 4
				// and destination 3.
				int replaced = Math.min(deleted, added);
				if (replaced > 0)
					spans.add(DiffResultSpan.createReplace(destIndex, sourceIndex, replaced));
				if (deleted > replaced)
					spans.add(DiffResultSpan.createDeleteSource(sourceIndex + replaced, deleted - replaced));
				if (added > replaced)
					spans.add(DiffResultSpan.createAddDestination(destIndex + replaced, added - replaced));
				sourceIndex += deleted;
				destIndex += added;
			}
		}
		return spans;
	}
}
