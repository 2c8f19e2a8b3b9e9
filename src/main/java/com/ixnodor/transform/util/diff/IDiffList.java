/*
 * Provides a random-access view that DiffEngine reads by index, with indexes from 0 to size() - 1.
 */
package com.ixnodor.transform.util.diff;

/**
 * A sequence that DiffEngine compares item by item.
 */
public interface IDiffList {

	int size();

	Object get(int index);
}
