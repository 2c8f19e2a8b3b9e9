/*
 * Pairs two lists greedily in two passes and reports each pair to the comparator as an
 * ObjectMatch; nothing is returned.
 */
package com.ixnodor.transform.util.diff;

import java.util.List;

/**
 * Pairs the elements of two lists and hands every pair to the comparator, which must also be a
 * MatchProcessor. Pairs whose similarity index is EQUAL are made first; each element left over is
 * then paired with the remaining element of the other list that has the lowest non-negative
 * index. Matches are reported in the order of the first list, each element of the first list
 * with its partner or with null, and then every element of the second list left without a
 * partner, with null.
 */
public class ListMatcher {

	private final ElementComparator comparator;

	public ListMatcher(ElementComparator comparator) {
		this.comparator = comparator;
	}

	public void match(List list1, List list2) {
		int[] partner = new int[list1.size()];
		boolean[] taken = new boolean[list2.size()];
		for (int i = 0; i < partner.length; i++) {
			partner[i] = -1;
			for (int j = 0; j < taken.length; j++) {
				// In the first pass, each element of list1 takes the earliest untaken EQUAL
				// element, so duplicates pair in list order.
				if (!taken[j] && comparator.getSimilarityIndex(list1.get(i), list2.get(j)) == ElementComparator.EQUAL) {
					partner[i] = j;
					taken[j] = true;
					break;
				}
			}
		}
		for (int i = 0; i < partner.length; i++) {
			if (partner[i] != -1)
				continue;
			int best = -1, bestIndex = Integer.MAX_VALUE;
			for (int j = 0; j < taken.length; j++) {
				if (taken[j])
					continue;
				int index = comparator.getSimilarityIndex(list1.get(i), list2.get(j));
				// A negative index forbids the pair, and on a tie the earlier j wins. Choices
				// follow list1 order, so an earlier element can take a partner that suited a later
				// one better.
				if (index >= 0 && index < bestIndex) {
					best = j;
					bestIndex = index;
				}
			}
			if (best != -1) {
				partner[i] = best;
				taken[best] = true;
			}
		}

		// Throws ClassCastException here, after all comparisons, when the comparator is not a
		// MatchProcessor.
		MatchProcessor processor = (MatchProcessor) comparator;
		for (int i = 0; i < partner.length; i++)
			processor.applyMatch(new ObjectMatch(list1.get(i), partner[i] == -1 ? null : list2.get(partner[i])));
		for (int j = 0; j < taken.length; j++) {
			if (!taken[j])
				processor.applyMatch(new ObjectMatch(null, list2.get(j)));
		}
	}
}
