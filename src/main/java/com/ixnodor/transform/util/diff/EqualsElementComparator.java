/*
 * Scores elements as EQUAL or NOT_EQUAL by equals alone, never partially.
 */
package com.ixnodor.transform.util.diff;

public class EqualsElementComparator implements ElementComparator {

	public int getSimilarityIndex(Object obj1, Object obj2) {
		return obj1.equals(obj2) ? EQUAL : NOT_EQUAL;
	}

}
