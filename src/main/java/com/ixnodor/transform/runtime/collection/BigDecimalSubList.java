/*
 * Presents positions startIndex up to startIndex+size of another BigDecimalList as a list of its
 * own, forwarding reads and changes with each index shifted by startIndex. The data array is a
 * copy of the window that getData returns; add rebuilds it from the base, while removeElementAt
 * and set edit it in place. Reads and changes first compare subModCount with the base's _modCount,
 * so a change made on the base directly makes this view throw. The view's own _modCount rises on
 * each change, so views made from it by subListImpl detect that change.
 */
package com.ixnodor.transform.runtime.collection;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

class BigDecimalSubList extends BigDecimalList {
	BigDecimalList baseList;
	int startIndex;
	int size;
	BigDecimal data[];
	int subModCount;

	/**
	 * Example: on a base of size 5, range 1 to 4 gives size 3 over base positions 1, 2 and 3,
	 * while range 5 to 5 passes the checks and gives an empty view.
	 */
	BigDecimalSubList(BigDecimalList baseList, int startIndex, int endIndex) {
		// (startIndex | endIndex) is negative when either value is negative. An empty range, with
		// startIndex equal to endIndex, is allowed.
		if ((startIndex | endIndex) < 0 || startIndex > endIndex
				|| endIndex > baseList.size() || startIndex > baseList.size()) {
			throw new IndexOutOfBoundsException(
					"Should be at least 0 and less than " + baseList.size()
							+ ", found 'fromIndex' " + startIndex
							+ " and 'toIndex' " + endIndex);
		}
		this.baseList = baseList;
		this.startIndex = startIndex;
		size = endIndex - startIndex;
		// Any later change to the base that is not made through this view leaves the two counts
		// different.
		subModCount = baseList._modCount;
		// data is a snapshot returned by getData. Reads go to baseList.
		data = new BigDecimal[size];
		addElements();
	}

	/**
	 * Refills data from base positions startIndex to startIndex+size-1, and data must already have
	 * length size.
	 */
	void addElements() {
		for (int i = 0; i < size; i++) {
			data[i] = baseList.getValue(startIndex + i);
		}
	}

	public BigDecimal getValue(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return baseList.getValue(startIndex + index);
	}

	public Object get(int index) {
		checkForComodification();
		return getValue(index);
	}

	/**
	 * index is not range-checked here; it is only shifted by startIndex before it goes to
	 * baseList.add, and the whole copy is then rebuilt from the base.
	 */
	public void add(int index, BigDecimal value) {
		checkForComodification();
		baseList.add(startIndex + index, value);
		size++;
		// One base add raises the base count twice, so the count is copied, not incremented.
		subModCount = baseList._modCount;
		_modCount++;
		data = new BigDecimal[size];
		addElements();
	} 
	
	/**
	 * The nested view's indexes are relative to this view's start, and its checks compare against
	 * this view's _modCount.
	 */
	public BigDecimalList subListImpl(int fromIndex, int toIndex) {
		return new BigDecimalSubList(this, fromIndex, toIndex);
	}

	public int size() {
		return size;
	}

	public BigDecimal[] getData() {
		return data;
	}

	public void clear() {
		checkForComodification();
		int s = size();
		// Each removal moves the later elements down, so removing at startIndex s times deletes
		// the whole window.
		for (int i = 0; i < s; i++) {
			baseList.removeElementAt(startIndex);
		}
		// The count is copied from the base so that other views see the removals.
		subModCount = baseList._modCount;
		size = 0;
		data = Arrays.copyOf(data, size);
		_modCount++;
	}

	public BigDecimal removeElementAt(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		// Example: with size 5 and index 1, numtomove is 3, so data[2..4] moves to data[1..3]
		// before the array is cut to length 4.
		int numtomove = size - index - 1;
		if (numtomove > 0) {
			System.arraycopy(data, index + 1, data, index, numtomove);
		}
		size--;
		data = Arrays.copyOf(data, size);
		subModCount++;
		_modCount++;
		return baseList.removeElementAt(index + startIndex);
	}

	public BigDecimal set(int index, BigDecimal element) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		// data is changed in place here, so the array last returned by getData shows the new
		// element.
		data[index] = element;
		subModCount++;
		_modCount++;
		return baseList.set(index + startIndex, element);
	}

	/**
	 * Only the base's count is compared, never this view's own _modCount.
	 */
	private void checkForComodification() {
		if (baseList._modCount != subModCount) {
			throw new ConcurrentModificationException();
		}
	}
}
