/*
 * Stores int values in the first _size slots of _data, while slots past _size are spare capacity
 * that indexed reads never reach because they pass through checkRange. Inserts and removals shift
 * the tail with System.arraycopy, and each mutator bumps _modCount before changing anything. The
 * Object-typed overloads box through toObject and unbox through fromObject, so they accept only
 * Integer. The set-style operations build fresh lists using linear contains scans, so each result
 * holds a value once and costs about n times m comparisons. binarySearch gives faster lookup but
 * only on a list already sorted ascending.
 */
package com.ixnodor.transform.runtime.collection;

import com.ixnodor.transform.lang.Wrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of primitive values backed by an array that can be longer than the size.
 * _modCount counts changes so that sublist views can detect edits made outside them.
 */
public class IntList extends com.ixnodor.transform.runtime.collection.AbstractValueList implements com.ixnodor.transform.runtime.collection.ValueList, Serializable, Comparable, Cloneable {
	/**
	 * Starts with room for 8 values before the first growth.
	 */
	public IntList() {
		this(8);
	}

	public IntList(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("capacity " + initialCapacity);
		this._data = new int[initialCapacity];
		this._size = 0;
	}

	/**
	 * Uses the given array itself as storage rather than a copy, with every slot counted as live,
	 * so writes through the array or the list show in both until a growth replaces the array.
	 */
	public IntList(int[] data) {
		this._data = data;
		this._size = data.length;
	}

	/**
	 * Copies only the live values, so the new list's capacity equals its size and the first add
	 * grows it.
	 */
	public IntList(IntList list) {
		this._size = list.size();
		this._data = new int[this._size];
		System.arraycopy(list.getData(), 0, this._data, 0, this._size);
	}

	public IntList add(int element) {
		this.add(this.size(), element);
		return this;
	}

	/**
	 * Example: with size 3, index 1 shifts the 2 values at slots 1 and 2 up by one before slot 1
	 * is written.
	 */
	public void add(int index, int element) {
		this.checkRangeIncludingEndpoint(index);
		this.incrModCount();
		// The extra slot must exist before the shift, or arraycopy would write past the array end.
		this.ensureCapacity(this._size + 1);
		int numtomove = this._size - index;
		System.arraycopy(this._data, index, this._data, index + 1, numtomove);
		this._data[index] = element;
		this._size++;
	}

	public void add(int index, Object element) {
		this.add(index, this.fromObject(element));
	}

	/**
	 * The size is read once, so passing this list itself appends its original values a single time
	 * instead of looping forever.
	 */
	public IntList addAll(IntList list) {
		for (int i = 0, n = list.size(); i < n; i++) {
			this.add(list.getValue(i));
		}
		return this;
	}

	public int getValue(int index) {
		this.checkRange(index);
		return this._data[index];
	}

	public Object get(int index) {
		return this.toObject(this.getValue(index));
	}

	public Object toObject(int val) {
		return Wrapper.box(val);
	}

	public int fromObject(Object val) {
		// Anything other than a Integer throws ClassCastException, and null throws
		// NullPointerException.
		return ((Integer) val).intValue();
	}

	public int size() {
		return this._size;
	}

	public void clear() {
		this.incrModCount();
		// Only the size is reset. Old values stay in the array, but checkRange keeps them out of
		// reach.
		int size = this._size;
		this._size = 0;
	}

	public Object remove(int index) {
		return this.toObject(this.removeElementAt(index));
	}

	/**
	 * Example: with size 5, index 1 leaves 3 values to shift down, and removing the last index
	 * shifts none. The vacated top slot keeps its old value outside the live range.
	 */
	public int removeElementAt(int index) {
		this.checkRange(index);
		this.incrModCount();
		int oldval = this._data[index];

		int numtomove = this._size - index - 1;
		if (numtomove > 0)
			System.arraycopy(this._data, index + 1, this._data, index, numtomove);
		this._size--;
		return oldval;
	}

	public Object set(int index, Object element) {
		return this.toObject(this.set(index, this.fromObject(element)));
	}

	/**
	 * Returns the replaced value; size and capacity stay the same.
	 */
	public int set(int index, int element) {
		this.checkRange(index);
		this.incrModCount();
		int oldval = this._data[index];
		this._data[index] = element;
		return oldval;
	}

	public boolean contains(Object element) {
		return this.contains(this.fromObject(element));
	}

	public boolean contains(int element) {
		return this.indexOf(element) != -1;
	}

	public boolean intersects(IntList thatList) {
		int size = size();
		for (int j = 0; j < thatList.size(); j++) {
			int element = thatList.getValue(j);
			for (int i = 0; i < size; i++) {
				if (equals(getValue(i), element)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Plain value equality, shared by contains, indexOf, equals(Object) and the set operations.
	 */
	public static boolean equals(int first, int second) {
		return first == second;
	}

	public int indexOf(int element) {
		int size = size();
		for (int i = 0; i < size; i++) {
			if (equals(getValue(i), element)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans from the end, so with repeated values it returns the highest matching index.
	 */
	public int lastIndexOf(int element) {
		for (int i = size() - 1; i >= 0; i--) {
			if (equals(getValue(i), element)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sorts a copy in ascending order and leaves this list unchanged; the copy is ready for
	 * binarySearch.
	 */
	public IntList sort() {
		IntList list = new IntList(this);
		Arrays.sort(list.getData(), 0, list.size());
		return list;
	}

	/**
	 * Searches the values, which must be in ascending order, as Arrays.binarySearch does: the index
	 * of the value, or -(insertion point) - 1 when it is absent.
	 */
	public int binarySearch(int key) {
		// Passing _size limits the search to live slots, so spare capacity past the end never
		// takes part.
		return Arrays.binarySearch(this._data, 0, this._size, key);
	}

	/**
	 * Keeps the first occurrence of each value in its original order, e.g. [3, 1, 3, 2] gives [3,
	 * 1, 2].
	 */
	public IntList unique() {
		IntList toRet = new IntList();
		toRet.addIfNoExists(this);
		return toRet;
	}

	/**
	 * Values of this list come first, then the values found only in thatList, each once.
	 */
	public IntList union(IntList thatList) {
		IntList toRet = new IntList();
		toRet.addIfNoExists(this);
		toRet.addIfNoExists(thatList);
		return toRet;
	}

	/**
	 * The first pass adds every common value in this list's order, and the second pass finds each
	 * of them already present, so the result follows this list's order.
	 */
	public IntList intersection(IntList thatList) {
		IntList toRet = new IntList();
		toRet.addIfExistsBoth(this, thatList);
		toRet.addIfExistsBoth(thatList, this);
		return toRet;
	}

	/**
	 * Keeps this list's order and drops repeats, e.g. [1, 2, 2, 3] minus [3] gives [1, 2].
	 */
	public IntList subtract(IntList thatList) {
		IntList toRet = new IntList();
		IntList firstList = this;
		int size = firstList.size();
		for (int j = 0; j < size; j++) {
			int element = firstList.getValue(j);
			if (!thatList.contains(element)) {
				if (!toRet.contains(element)) {
					toRet.add(element);
				}
			}
		}
		return toRet;
	}

	public boolean containsAll(IntList thatList) {
		int thatSize = thatList.size();
		for (int i = 0; i < thatSize; i++) {
			if (!this.contains(thatList.getValue(i)))
				return false;
		}
		return true;
	}

	public boolean containsAny(IntList thatList) {
		int thatSize = thatList.size();
		for (int i = 0; i < thatSize; i++) {
			if (this.contains(thatList.getValue(i)))
				return true;
		}
		return false;
	}

	/**
	 * Compares as sets, ignoring order and repeats: [1, 1, 2] and [2, 1] pass here, while
	 * equals(Object) says they differ.
	 */
	public boolean equalsAll(IntList thatList) {
		return this.containsAll(thatList) && thatList.containsAll(this);
	}

	private void addIfExistsBoth(IntList firstList, IntList secondList) {
		int size = firstList.size();
		for (int j = 0; j < size; j++) {
			int element = firstList.getValue(j);
			if (secondList.contains(element)) {
				if (!contains(element)) {
					add(element);
				}
			}
		}
	}

	private void addIfNoExists(IntList thatList) {
		int size = thatList.size();
		for (int j = 0; j < size; j++) {
			int element = thatList.getValue(j);
			if (!contains(element)) {
				add(element);
			}
		}
	}

	/**
	 * Unlike equalsAll, this needs the same size and the same value at each index.
	 */
	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (that instanceof IntList) {
			IntList thatList = (IntList) that;
			if (size() != thatList.size())
				return false;
			int size = size();
			for (int i = 0; i < size; i++) {
				if (!equals(getValue(i), thatList.getValue(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Elements are compared first, then lengths. [a,b] against [a,b,c] returns 2 - 3 = -1. An
	 * argument that is not a IntList throws ClassCastException.
	 */
	public int compareTo(Object that) {
		if (this == that)
			return 0;
		IntList thatList = (IntList) that;
		int size1 = size();
		int size2 = thatList.size();
		int size = Math.min(size1, size2);
		for (int i = 0; i < size; i++) {
			int v1 = getValue(i);
			int v2 = thatList.getValue(i);
			if (v1 < v2) {
				return -1;
			} else if (v1 > v2) {
				return +1;
			}
		}
		// Sizes are never negative, so this subtraction cannot overflow.
		return size1 - size2;
	}

	/**
	 * This uses the same formula as java.util.List.hashCode over the int codes, so lists that are
	 * equal hash alike.
	 */
	public int hashCode() {
		int hash = 1;
		int size = size();
		// Example: [1, 2] gives 31 * (31 * 1 + 1) + 2 = 994; overflow simply wraps.
		for (int i = 0; i < size; i++)
			hash = 31 * hash + (getValue(i));
		return hash;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		int size = size();
		buf.append("[");
		for (int i = 0; i < size; i++) {
			buf.append(getValue(i));
			if (i < size - 1) {
				buf.append(", ");
			}
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Grows to about one and a half times plus one, or straight to mincap if that is larger:
	 * capacity 8 needing 9 becomes 13, and capacity 0 needing 1 becomes 1. Only the live values
	 * are copied.
	 */
	public void ensureCapacity(int mincap) {
		this.incrModCount();
		if (mincap > this._data.length) {
			int newcap = this._data.length * 3 / 2 + 1;
			int[] olddata = this._data;
			this._data = new int[newcap < mincap ? mincap : newcap];
			System.arraycopy(olddata, 0, this._data, 0, this._size);
		}
	}

	/**
	 * Gives the clone its own array, so value edits on either list leave the other alone.
	 */
	public Object clone() {
		IntList list = (IntList) super.clone();
		list._data = this._data.clone();
		return list;
	}

	/**
	 * Shrinks the array to exactly size slots, so the next add grows it again.
	 */
	public void trimToSize() {
		this.incrModCount();
		if (this._size < this._data.length) {
			int[] olddata = this._data;
			this._data = new int[this._size];
			System.arraycopy(olddata, 0, this._data, 0, this._size);
		}
	}

	/**
	 * _data is transient, so this writes its capacity and then only the first _size values.
	 * readObject reads them back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(this._data.length);
		for (int i = 0; i < this._size; i++)
			out.writeInt(this._data[i]);
	}

	/**
	 * defaultReadObject must run first because it restores _size, which bounds the loop; the array
	 * is sized to the written capacity, not to the size.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this._data = new int[in.readInt()];
		for (int i = 0; i < this._size; i++)
			this._data[i] = in.readInt();
	}

	/**
	 * Guards reads, set and remove, where the index must name a live slot.
	 */
	private final void checkRange(int index) {
		if (index >= 0 && index < this.size())
			return;
		throw new IndexOutOfBoundsException("Should be at least " + 0 + " and less than " + this.size() + ", found " + index);
	}

	/**
	 * Guards add, where an index equal to size means append.
	 */
	private final void checkRangeIncludingEndpoint(int index) {
		if (index >= 0 && index <= this.size())
			return;
		throw new IndexOutOfBoundsException("Should be at least " + 0 + " and at most " + this.size() + ", found " + index);
	}

	protected int getModCount() {
		return this._modCount;
	}

	protected void incrModCount() {
		this._modCount++;
	}

	public IntList subListImpl(int fromIndex, int toIndex) {
		return new IntSubList(this, fromIndex, toIndex);
	}

	/**
	 * Returns the backing array itself, which may be longer than size(); only the first size()
	 * slots are live, and a later growth swaps in a new array.
	 */
	public int[] getData() {
		return _data;
	}

	/**
	 * Bumped by every mutator and by ensureCapacity and trimToSize even when no array changes;
	 * subclasses read it through getModCount.
	 */
	protected int _modCount = 0;
	private transient int[] _data = null;
	/**
	 * Count of live values; defaultWriteObject stores it, since only _data is transient.
	 */
	private int _size = 0;
}
