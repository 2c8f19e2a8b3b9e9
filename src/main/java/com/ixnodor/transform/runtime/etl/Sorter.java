/*
 * Sorts in place with a quicksort in which every exchange goes through swap, so each object and
 * its index entry always move together. The public entry sorts the whole array; the private
 * overload loops over one part and recurses on the other.
 */
package com.ixnodor.transform.runtime.etl;

import java.util.Comparator;

/**
 * Sorts an array with quicksort and applies every move to a parallel index array as well, so that
 * index[k] still tells where the element now at k came from.
 */
public class Sorter {
	public void quicksort(Object[] objects, int[] index, Comparator comparator) {
		// index must be at least as long as objects. An empty array gives high -1, so no work is
		// done. Equal elements may end up in any order.
		quicksort(objects, index, comparator, 0, objects.length - 1);
	}

	private void quicksort(Object[] objects, int[] index, Comparator comparator, int low, int high) {
		while (low < high) {
			int p = partition(objects, index, comparator, low, high);
			// Recursing into the smaller part keeps the stack depth logarithmic.
			if (p - low < high - p) {
				quicksort(objects, index, comparator, low, p - 1);
				low = p + 1;
			} else {
				quicksort(objects, index, comparator, p + 1, high);
				high = p - 1;
			}
		}
	}

	/**
	 * Takes the middle element as pivot, moves it to high, and returns its final position.
	 */
	private int partition(Object[] objects, int[] index, Comparator comparator, int low, int high) {
		swap(objects, index, low + (high - low) / 2, high);
		Object pivot = objects[high];
		int store = low;
		for (int i = low; i < high; i++) {
			// Only strictly smaller elements move left. For [3,1,2], the pivot 1 finds none, stays
			// at store 0 and is returned as position 0.
			if (comparator.compare(objects[i], pivot) < 0) {
				swap(objects, index, i, store++);
			}
		}
		swap(objects, index, store, high);
		return store;
	}

	private static void swap(Object[] objects, int[] index, int i, int j) {
		Object o = objects[i];
		objects[i] = objects[j];
		objects[j] = o;
		int k = index[i];
		index[i] = index[j];
		index[j] = k;
	}
}
