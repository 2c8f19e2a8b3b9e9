/*
 * Presents a window over a CalendarList, from a start index for a fixed count, and reads its
 * elements through the base list while keeping its own array copy that getData returns. Every
 * access first compares the base list's modification count with the count recorded at the last
 * sync, so a change made to the base outside this view raises ConcurrentModificationException.
 * Writes go through the base, then re-record that count and update or rebuild the copy.
 */
package com.ixnodor.transform.runtime.collection;

import java.util.Calendar;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

class CalendarSubList extends CalendarList {
	
	CalendarList baseList;
	int startIndex;
	int size;
	Calendar[] data;
	/**
	 * Base list's _modCount as last seen by this view; while the two are equal, the view's offsets
	 * still line up with the base.
	 */
	int subModCount;
	
	CalendarSubList(CalendarList baseList, int startIndex, int endIndex) {
		
		// ORing the two indexes gives a negative value when either one is negative. For a base of
		// size 5, (1, 4) makes a 3-element view, while (4, 1) or (0, 6) throw.
		if ((startIndex | endIndex) < 0 || startIndex > endIndex || endIndex > baseList.size() || startIndex > baseList.size()) {
			throw new IndexOutOfBoundsException("Should be at least 0 and less than " + baseList.size() + ", found 'fromIndex' " + startIndex + " and 'toIndex' " + endIndex);
		}
		
		this.baseList = baseList;
		this.startIndex = startIndex;
		this.size = endIndex - startIndex;
		this.subModCount = baseList._modCount;
		this.data = new Calendar[size];
		addElements();
	}
	
	void addElements() {
		for (int i=0; i<size; i++) {
			// Copies base positions startIndex through startIndex+size-1 into the snapshot array;
			// getValue reads the base, not this array.
			data[i] = baseList.getValue(startIndex+i);
		}
	}
	
	public Calendar getValue(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		// The view index is shifted by startIndex, so index 0 maps to the first element of the
		// range in the base.
		return baseList.getValue(startIndex+index);
	}

	public Object get(int index) {
		checkForComodification();
		return getValue(index);
	}
	
	public void add(int index, Calendar element) {
		checkForComodification();
		baseList.add(startIndex+index, element);
		size++;
		// Re-syncing after the base changed keeps this view's own check from failing on its next
		// call. Incrementing this view's _modCount lets views made from this view notice the
		// change.
		this.subModCount = baseList._modCount;
		_modCount++;
		// The snapshot is rebuilt from the base so that it holds the inserted element and the
		// elements shifted after it.
		this.data = new Calendar[size];
		addElements();
	}
	
	public CalendarList subListImpl(int fromIndex, int toIndex) {
		return new CalendarSubList(this, fromIndex, toIndex);
	}
	
	public int size() {
		return size;
	}
	
	public Calendar[] getData() {
		return data;
	}

	public void clear() {
		checkForComodification();
		int s = size();
		for (int i = 0; i < s; i++) {
			// Always removes at startIndex, because each removal shifts the next element of the
			// range into that slot; with startIndex 2 and size 3, base index 2 is removed three
			// times.
			baseList.removeElementAt(startIndex);
		}
		subModCount = baseList._modCount;
		size = 0;
		data = Arrays.copyOf(data, size);
		_modCount++;
	}
	
	public Calendar removeElementAt(int index) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		int numtomove = size - index - 1;
		if (numtomove > 0) {
			// Closes the gap in the snapshot before it is shortened by one, so the snapshot keeps
			// matching the base after its removal.
			System.arraycopy(data, index+1, data, index, numtomove);
		}
		size--;
		data = Arrays.copyOf(data, size);
		Calendar removed = baseList.removeElementAt(index+startIndex);
		this.subModCount = baseList._modCount;
		_modCount++;
		return removed;
	}

	public Calendar set(int index, Calendar element) {
		checkForComodification();
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		data[index] = element;
		Calendar oldval = baseList.set(index + startIndex, element);
		subModCount = baseList._modCount;
		_modCount++;
		return oldval;
	}
	
	private void checkForComodification() {
		if (baseList._modCount != subModCount) {
			throw new ConcurrentModificationException();
		}
	}

}
