/*
 * Presents positions startIndex up to startIndex+size of another BigIntegerList as a list of its
 * own, forwarding reads and changes with each index shifted by startIndex. The data array is a
 * copy of the window that getData returns, and add refills it from the base. Reads and changes
 * throw ConcurrentModificationException once the base's _modCount no longer matches subModCount.
 * After each change this view copies the base's count and raises its own _modCount, so views made
 * from it detect the change.
 */
package com.ixnodor.transform.runtime.collection;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

class BigIntegerSubList extends BigIntegerList {
	BigIntegerList baseList;
	int startIndex;
	int size;
	BigInteger data[];
	int subModCount;

	/**
	 * Example: on a base of size 4, range 0 to 2 covers base positions 0 and 1, while range 3 to 1
	 * is rejected because start exceeds end.
	 */
	BigIntegerSubList(BigIntegerList baseList, int startIndex, int endIndex) {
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
		// Later changes made on the base directly leave the counts different, and this view then
		// throws on use.
		subModCount = baseList._modCount;
		// data is a snapshot returned by getData. Reads go to baseList.
		data = new BigInteger[size];
		addElements();
	}

	/**
	 * Copies base positions startIndex to startIndex+size-1 into data, which must already have
	 * length size.
	 */
	void addElements() {
		for (int i = 0; i < size; i++) {
			data[i] = baseList.getValue(startIndex + i);
		}
	}

	public BigInteger getValue(int index) {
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

	public void add(int index, BigInteger value) {
		checkForComodification();
		// The second + is unary, so the position is startIndex plus index, and index itself is not
		// range-checked here.
		baseList.add(startIndex + + index, value);
		size++;
		// One base add raises the base count twice, so the count is copied, not incremented.
		subModCount = baseList._modCount;
		_modCount++;
		data = new BigInteger[size];
		addElements();
	} 
	
	/**
	 * Indexes in the nested view are relative to this view's start.
	 */
	public BigIntegerList subListImpl(int fromIndex, int toIndex) {
		return new BigIntegerSubList(this, fromIndex, toIndex);
	}

	public int size() {
		return size;
	}

	public BigInteger[] getData() {
		return data;
	}

	public void clear() {
		checkForComodification();
		int s = size();
		// Removing at the same position s times deletes the whole window, since each removal
		// shifts the rest down.
		for (int i = 0; i < s; i++) {
			baseList.removeElementAt(startIndex);
		}
		subModCount = baseList._modCount;
		size = 0;
		data = Arrays.copyOf(data, size);
		_modCount++;
	}

	public BigInteger removeElementAt(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		// Example: with size 3 and index 2, numtomove is 0, so nothing moves and the array is just
		// cut to length 2.
		int numtomove = size - index - 1;
		if (numtomove > 0) {
			System.arraycopy(data, index + 1, data, index, numtomove);
		}
		size--;
		data = Arrays.copyOf(data, size);
		// The base is changed first so that the count copied next already includes its change.
		BigInteger removed = baseList.removeElementAt(index + startIndex);
		subModCount = baseList._modCount;
		_modCount++;
		return removed;
	}

	public BigInteger set(int index, BigInteger element) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		// Editing data in place keeps the array last returned by getData in step with the base.
		data[index] = element;
		BigInteger oldval = baseList.set(index + startIndex, element);
		subModCount = baseList._modCount;
		_modCount++;
		return oldval;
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
