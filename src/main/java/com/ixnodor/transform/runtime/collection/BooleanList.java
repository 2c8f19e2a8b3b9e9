/*
 * Stores booleans in _data, with _size counting the live prefix, and bridges them to the List
 * interface by boxing through toObject and unboxing through fromObject. Every edit bumps
 * _modCount, which getModCount hands to the views that subListImpl makes, and edits that name an
 * index first pass checkRange or checkRangeIncludingEndpoint. unique, union, intersection and
 * subtract build a new list and drop duplicates by testing contains before each add, so their cost
 * grows with the product of the sizes. Because _data is transient, serialization writes the
 * capacity and the live values by hand.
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
public class BooleanList extends com.ixnodor.transform.runtime.collection.AbstractValueList implements com.ixnodor.transform.runtime.collection.ValueList, Serializable, Comparable, Cloneable {
	/**
	 * Starts with room for 8 values, so the ninth add grows the array once, from 8 to 13.
	 */
	public BooleanList() {
		this(8);
	}

	/**
	 * A capacity of 0 is allowed; the first add then grows the array to 1, since 0 * 3 / 2 + 1 =
	 * 1.
	 */
	public BooleanList(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("capacity " + initialCapacity);
		this._data = new boolean[initialCapacity];
		this._size = 0;
	}

	/**
	 * Adopts the given array as the backing store without copying, so later set calls write into
	 * the caller's array, and its full length becomes the size.
	 */
	public BooleanList(boolean[] data) {
		this._data = data;
		this._size = data.length;
	}

	/**
	 * Copies only the live values, so the new list's capacity equals its size whatever spare room
	 * the source had.
	 */
	public BooleanList(BooleanList list) {
		this._size = list.size();
		this._data = new boolean[this._size];
		System.arraycopy(list.getData(), 0, this._data, 0, this._size);
	}

	/**
	 * Appends at index size(), which checkRangeIncludingEndpoint accepts, and returns this so
	 * calls can be chained.
	 */
	public BooleanList add(boolean element) {
		this.add(this.size(), element);
		return this;
	}

	/**
	 * With size 3 and index 1, numtomove is 2, so the values at 1 and 2 shift to 2 and 3 before
	 * the new value fills index 1; with index equal to size nothing moves. Capacity is ensured
	 * before the shift because arraycopy writes one slot past the old end.
	 */
	public void add(int index, boolean element) {
		this.checkRangeIncludingEndpoint(index);
		this.incrModCount();
		this.ensureCapacity(this._size + 1);
		int numtomove = this._size - index;
		System.arraycopy(this._data, index, this._data, index + 1, numtomove);
		this._data[index] = element;
		this._size++;
	}

	/**
	 * This is the List form; fromObject unboxes the element first, so a non-Boolean throws before
	 * anything changes.
	 */
	public void add(int index, Object element) {
		this.add(index, this.fromObject(element));
	}

	public BooleanList addAll(BooleanList list) {
		for (int i = 0, n = list.size(); i < n; i++) {
			this.add(list.getValue(i));
		}
		return this;
	}

	/**
	 * Checks against _size, not the array length, so spare slots past the size are never read.
	 */
	public boolean getValue(int index) {
		this.checkRange(index);
		return this._data[index];
	}

	public Object get(int index) {
		return this.toObject(this.getValue(index));
	}

	public Object toObject(boolean val) {
		return Wrapper.box(val);
	}

	public boolean fromObject(Object val) {
		// Anything other than a Boolean throws ClassCastException, and null throws
		// NullPointerException.
		return ((Boolean) val).booleanValue();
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

	/**
	 * Returns the removed value boxed, as the List contract wants.
	 */
	public Object remove(int index) {
		return this.toObject(this.removeElementAt(index));
	}

	public boolean removeElementAt(int index) {
		this.checkRange(index);
		this.incrModCount();
		boolean oldval = this._data[index];

		// Removing the last index gives numtomove 0 and skips the copy; the stale value left past
		// the new size is unreachable.
		int numtomove = this._size - index - 1;
		if (numtomove > 0)
			System.arraycopy(this._data, index + 1, this._data, index, numtomove);
		this._size--;
		return oldval;
	}

	public Object set(int index, Object element) {
		return this.toObject(this.set(index, this.fromObject(element)));
	}

	public boolean set(int index, boolean element) {
		this.checkRange(index);
		this.incrModCount();
		boolean oldval = this._data[index];
		this._data[index] = element;
		return oldval;
	}

	/**
	 * Unboxes the argument, so a null or a non-Boolean throws instead of returning false.
	 */
	public boolean contains(Object element) {
		return this.contains(this.fromObject(element));
	}

	public boolean contains(boolean element) {
		return this.indexOf(element) != -1;
	}

	/**
	 * Gives the same answer as containsAny, by a nested scan of both lists.
	 */
	public boolean intersects(BooleanList thatList) {
		int size = size();
		for (int j = 0; j < thatList.size(); j++) {
			boolean element = thatList.getValue(j);
			for (int i = 0; i < size; i++) {
				if (equals(getValue(i), element)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean equals(boolean first, boolean second) {
		return first == second;
	}

	public int indexOf(boolean element) {
		int size = size();
		for (int i = 0; i < size; i++) {
			if (equals(getValue(i), element)) {
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOf(boolean element) {
		for (int i = size() - 1; i >= 0; i--) {
			if (equals(getValue(i), element)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This sorts a copy, false before true, and leaves this list in its current order.
	 */
	public BooleanList sort() {
		BooleanList list = new BooleanList(this);
		boolean[] data = list.getData();
		int falses = 0;
		for (int i = 0; i < list.size(); i++) {
			if (!data[i])
				falses++;
		}
		Arrays.fill(data, 0, falses, false);
		Arrays.fill(data, falses, list.size(), true);
		return list;
	}

	/**
	 * Keeps the first occurrence of each value, in order: [true, false, true] becomes [true,
	 * false].
	 */
	public BooleanList unique() {
		BooleanList toRet = new BooleanList();
		toRet.addIfNoExists(this);
		return toRet;
	}

	public BooleanList union(BooleanList thatList) {
		BooleanList toRet = new BooleanList();
		toRet.addIfNoExists(this);
		toRet.addIfNoExists(thatList);
		return toRet;
	}

	/**
	 * The first pass keeps the values of this list that thatList also holds, once each, so the
	 * result follows this list's order.
	 */
	public BooleanList intersection(BooleanList thatList) {
		BooleanList toRet = new BooleanList();
		toRet.addIfExistsBoth(this, thatList);
		toRet.addIfExistsBoth(thatList, this);
		return toRet;
	}

	/**
	 * Keeps the values absent from thatList, each once: [true, true] minus [false] gives [true].
	 */
	public BooleanList subtract(BooleanList thatList) {
		BooleanList toRet = new BooleanList();
		BooleanList firstList = this;
		int size = firstList.size();
		for (int j = 0; j < size; j++) {
			boolean element = firstList.getValue(j);
			if (!thatList.contains(element)) {
				if (!toRet.contains(element)) {
					toRet.add(element);
				}
			}
		}
		return toRet;
	}

	public boolean containsAll(BooleanList thatList) {
		int thatSize = thatList.size();
		for (int i = 0; i < thatSize; i++) {
			if (!this.contains(thatList.getValue(i)))
				return false;
		}
		return true;
	}

	public boolean containsAny(BooleanList thatList) {
		int thatSize = thatList.size();
		for (int i = 0; i < thatSize; i++) {
			if (this.contains(thatList.getValue(i)))
				return true;
		}
		return false;
	}

	/**
	 * Compares as sets, ignoring order and repeats: [true, true, false] equalsAll [false, true] is
	 * true, though equals would be false.
	 */
	public boolean equalsAll(BooleanList thatList) {
		return this.containsAll(thatList) && thatList.containsAll(this);
	}

	private void addIfExistsBoth(BooleanList firstList, BooleanList secondList) {
		int size = firstList.size();
		for (int j = 0; j < size; j++) {
			boolean element = firstList.getValue(j);
			if (secondList.contains(element)) {
				if (!contains(element)) {
					add(element);
				}
			}
		}
	}

	private void addIfNoExists(BooleanList thatList) {
		int size = thatList.size();
		for (int j = 0; j < size; j++) {
			boolean element = thatList.getValue(j);
			if (!contains(element)) {
				add(element);
			}
		}
	}

	/**
	 * Unlike equalsAll, this needs the same size and the same value at each index; capacity does
	 * not matter.
	 */
	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (that instanceof BooleanList) {
			BooleanList thatList = (BooleanList) that;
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
	 * argument that is not a BooleanList throws ClassCastException.
	 */
	public int compareTo(Object that) {
		if (this == that)
			return 0;
		BooleanList thatList = (BooleanList) that;
		int size1 = size();
		int size2 = thatList.size();
		int size = Math.min(size1, size2);
		for (int i = 0; i < size; i++) {
			// Boolean.compare orders false before true, so [false] sorts before [true].
			int c = Boolean.compare(getValue(i), thatList.getValue(i));
			if (c != 0) {
				return c;
			}
		}
		return size1 - size2;
	}

	/**
	 * This uses the same formula as java.util.List.hashCode over the boolean codes, so lists that are
	 * equal hash alike.
	 */
	public int hashCode() {
		// A true adds 1231 and a false 1237, the codes of Boolean.hashCode; [true] hashes to 31 *
		// 1 + 1231 = 1262.
		int hash = 1;
		int size = size();
		for (int i = 0; i < size; i++)
			hash = 31 * hash + (getValue(i) ? 1231 : 1237);
		return hash;
	}

	/**
	 * Prints like the standard collections, for example [true, false].
	 */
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
	 * Grows by half plus one, or straight to mincap when that is larger: capacity 8 with mincap 9
	 * becomes 13, and capacity 8 with mincap 20 becomes 20. Only the live prefix is copied.
	 */
	public void ensureCapacity(int mincap) {
		this.incrModCount();
		if (mincap > this._data.length) {
			int newcap = this._data.length * 3 / 2 + 1;
			boolean[] olddata = this._data;
			this._data = new boolean[newcap < mincap ? mincap : newcap];
			System.arraycopy(olddata, 0, this._data, 0, this._size);
		}
	}

	/**
	 * Without the array clone, the copy and this list would write into one array.
	 */
	public Object clone() {
		BooleanList list = (BooleanList) super.clone();
		list._data = this._data.clone();
		return list;
	}

	/**
	 * Shrinks the array to exactly _size; after clear this leaves a zero-length array, which the
	 * next add grows to 1.
	 */
	public void trimToSize() {
		this.incrModCount();
		if (this._size < this._data.length) {
			boolean[] olddata = this._data;
			this._data = new boolean[this._size];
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
			out.writeBoolean(this._data[i]);
	}

	/**
	 * defaultReadObject restores _size first, and _size bounds the loop; the array takes the
	 * written capacity, not the size.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this._data = new boolean[in.readInt()];
		for (int i = 0; i < this._size; i++)
			this._data[i] = in.readBoolean();
	}

	/**
	 * Valid indexes run from 0 to size() - 1; checkRangeIncludingEndpoint below also allows size()
	 * itself, for inserting at the end.
	 */
	private final void checkRange(int index) {
		if (index >= 0 && index < this.size())
			return;
		throw new IndexOutOfBoundsException("Should be at least " + 0 + " and less than " + this.size() + ", found " + index);
	}

	private final void checkRangeIncludingEndpoint(int index) {
		if (index >= 0 && index <= this.size())
			return;
		throw new IndexOutOfBoundsException("Should be at least " + 0 + " and at most " + this.size() + ", found " + index);
	}

	/**
	 * These override the base class's versions to use _modCount, so views that call getModCount
	 * see the changes counted here.
	 */
	protected int getModCount() {
		return this._modCount;
	}

	protected void incrModCount() {
		this._modCount++;
	}

	/**
	 * subList in AbstractValueList calls this, so subList hands back a BooleanSubList over this
	 * list.
	 */
	public BooleanList subListImpl(int fromIndex, int toIndex) {
		return new BooleanSubList(this, fromIndex, toIndex);
	}

	/**
	 * Returns the backing array itself, not a copy; its length may exceed size() and only the
	 * first size() entries are live. Writes to it bypass the range checks and _modCount.
	 */
	public boolean[] getData() {
		return _data;
	}

	protected int _modCount = 0;
	private transient boolean[] _data = null;
	private int _size = 0;
}
