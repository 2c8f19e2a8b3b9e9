/*
 * Presents a window over a CharList, from a start index for a fixed count, and reads its chars
 * through the base list while keeping a snapshot array that getData returns. Each access first
 * compares the base list's modification count with the count recorded by this view, and throws
 * ConcurrentModificationException if they differ. Inserts and clears re-record the base count
 * after changing the base. Sets and removes update the snapshot and this view's counters before
 * delegating to the base.
 */
package com.ixnodor.transform.runtime.collection;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

class CharSubList extends CharList {
	
	CharList baseList;
	int startIndex;
	int size;
	char[] data;
	int subModCount;
	
	CharSubList(CharList baseList, int startIndex, int endIndex) {
		
		// ORing the two indexes gives a negative value when either one is negative; for a base of
		// size 4, (1, 3) gives a 2-element view and (3, 1) throws.
		if ((startIndex | endIndex) < 0 || startIndex > endIndex || endIndex > baseList.size() || startIndex > baseList.size()) {
			throw new IndexOutOfBoundsException("Should be at least 0 and less than " + baseList.size() + ", found 'fromIndex' " + startIndex + " and 'toIndex' " + endIndex);
		}
		
		this.baseList = baseList;
		this.startIndex = startIndex;
		this.size = endIndex - startIndex;
		this.subModCount = baseList._modCount;
		this.data = new char[size];
		addElements();
	}
	
	void addElements() {
		for (int i=0; i<size; i++) {
			// Fills the snapshot from base positions startIndex through startIndex+size-1;
			// getValue reads the base, not this array.
			data[i] = baseList.getValue(startIndex+i);
		}
	}
	
	public char getValue(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return baseList.getValue(startIndex+index);
	}

	public Object get(int index) {
		checkForComodification();
		return toObject(getValue(index));
	}
	
	public void add(int index, char element) {
		checkForComodification();
		baseList.add(startIndex+index, element);
		size++;
		this.subModCount = baseList._modCount;
		// Incrementing this view's own _modCount lets views created from this view through
		// subListImpl detect the change.
		_modCount++;
		this.data = new char[size];
		// The whole snapshot is rebuilt because the insert shifts every later base element.
		addElements();
	}
	
	public CharList subListImpl(int fromIndex, int toIndex) {
		return new CharSubList(this, fromIndex, toIndex);
	}
	
	public int size() {
		return size;
	}
	
	public char[] getData() {
		return data;
	}

	public void clear() {
		checkForComodification();
		int s = size();
		for (int i = 0; i < s; i++) {
			// Removes at startIndex each time, since each removal moves the next element of the
			// range into that slot; with startIndex 1 and size 2, base index 1 is removed twice.
			baseList.removeElementAt(startIndex);
		}
		subModCount = baseList._modCount;
		size = 0;
		data = Arrays.copyOf(data, size);
		_modCount++;
	}
	
	public char removeElementAt(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		int numtomove = size - index - 1;
		if (numtomove > 0) {
			// Closes the gap in the snapshot before truncating it by one, mirroring the shift the
			// base performs.
			System.arraycopy(data, index+1, data, index, numtomove);
		}
		size--;
		data = Arrays.copyOf(data, size);
		subModCount++;
		_modCount++;
		return baseList.removeElementAt(index+startIndex);
	}

	public char set(int index, char element) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		data[index] = element;
		subModCount++;
		_modCount++;
		return baseList.set(index + startIndex, element);
	}
	
	private void checkForComodification() {
		if (baseList._modCount != subModCount) {
			throw new ConcurrentModificationException();
		}
	}

}
