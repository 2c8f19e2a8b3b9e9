/*
 * Stores Date references in a growable array, of which only the first _size slots are live, and
 * offers list, set and comparison operations over them. Equality, search and ordering use
 * Date.equals, Date.hashCode and Date.compareTo, so two distinct Date objects for the same instant
 * count as the same element. Each mutation checks the index and counts a modification, which
 * sub-lists created through subListImpl use to detect outside changes. Set-style results are new
 * lists built with linear contains checks, and serialization writes the capacity followed by each
 * live Date.
 */
package com.ixnodor.transform.runtime.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class DateList extends com.ixnodor.transform.runtime.collection.AbstractValueList implements com.ixnodor.transform.runtime.collection.ValueList, Serializable, Comparable, Cloneable {
	public DateList() {
		this(8);
	}

	public DateList(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("capacity " + initialCapacity);
		this._data = new Date[initialCapacity];
		this._size = 0;
	}

	public DateList(Date[] data) {
		// The caller's array becomes the backing store without copying, and its full length is
		// taken as the size.
		this._data = data;
		this._size = data.length;
	}

	public DateList(DateList list) {
		this._size = list.size();
		this._data = new Date[this._size];
		// Copies references only; both lists then point to the same Date objects, so mutating a
		// Date through one is visible in the other.
		System.arraycopy(list.getData(), 0, this._data, 0, this._size);
	}

	public DateList add(Date element) {
		this.add(this.size(), element);
		return this;
	}

	public void add(int index, Date element) {
		// Index may equal size, which appends; add(Date) relies on this.
		this.checkRangeIncludingEndpoint(index);
		this.incrModCount();
		this.ensureCapacity(this._size + 1);
		int numtomove = this._size - index;
		// Opens a slot at index by shifting the tail right; when appending, zero elements move.
		System.arraycopy(this._data, index, this._data, index + 1, numtomove);
		this._data[index] = element;
		this._size++;
	}

	public void add(int index, Object element) {
		this.add(index, this.fromObject(element));
	}

	public DateList addAll(DateList list) {
		for (int i = 0, n = list.size(); i < n; i++) {
			this.add(list.getValue(i));
		}
		return this;
	}

	public Date getValue(int index) {
		this.checkRange(index);
		return this._data[index];
	}

	public Object get(int index) {
		// No boxing is needed because Date is already an object, so get returns the stored
		// reference as is.
		return this.getValue(index);
	}

	public Object toObject(Date val) {
		return val;
	}

	public Date fromObject(Object val) {
		return (Date) val;
	}

	public int size() {
		return this._size;
	}

	public void clear() {
		this.incrModCount();
		int size = this._size;
		this._size = 0;
		// Slots are nulled so that the cleared Date objects are no longer referenced by the array.
		for (int i = 0; i < size; i++) {
			this._data[i] = null;
		}
	}

	public Object remove(int index) {
		return this.toObject(this.removeElementAt(index));
	}

	public Date removeElementAt(int index) {
		this.checkRange(index);
		this.incrModCount();
		Date oldval = this._data[index];

		int numtomove = this._size - index - 1;
		if (numtomove > 0)
			System.arraycopy(this._data, index + 1, this._data, index, numtomove);
		this._size--;
		return oldval;
	}

	public Object set(int index, Object element) {
		return this.toObject(this.set(index, this.fromObject(element)));
	}

	public Date set(int index, Date element) {
		this.checkRange(index);
		this.incrModCount();
		Date oldval = this._data[index];
		this._data[index] = element;
		return oldval;
	}

	public boolean contains(Object element) {
		// The cast means a non-Date argument throws ClassCastException rather than returning
		// false.
		return this.indexOf((Date) element) != -1;
	}

	public boolean contains(Date element) {
		return this.indexOf(element) != -1;
	}

	public boolean intersects(DateList thatList) {
		int size = size();
		for (int j = 0; j < thatList.size(); j++) {
			Date element = thatList.getValue(j);
			for (int i = 0; i < size; i++) {
				if (equals(getValue(i), element)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean equals(Date first, Date second) {
		// Calls equals on the first argument, so a null stored entry throws NullPointerException,
		// while a null search value never matches.
		return first.equals(second);
	}

	public int indexOf(Date element) {
		int size = size();
		for (int i = 0; i < size; i++) {
			if (equals(getValue(i), element)) {
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOf(Date element) {
		for (int i = size() - 1; i >= 0; i--) {
			if (equals(getValue(i), element)) {
				return i;
			}
		}
		return -1;
	}

	public DateList sort() {
		DateList list = new DateList(this);
		// Sorts a copy in chronological order by Date.compareTo; this list keeps its own order.
		Arrays.sort(list.getData(), 0, list.size());
		return list;
	}

	public DateList unique() {
		DateList toRet = new DateList();
		// Keeps the first occurrence of each instant in original order; later Dates equal to an
		// earlier one are dropped.
		toRet.addIfNoExists(this);
		return toRet;
	}

	public DateList union(DateList thatList) {
		DateList toRet = new DateList();
		toRet.addIfNoExists(this);
		toRet.addIfNoExists(thatList);
		return toRet;
	}

	public DateList intersection(DateList thatList) {
		DateList toRet = new DateList();
		toRet.addIfExistsBoth(this, thatList);
		// The first pass already adds every shared Date in this list's order, so this pass finds
		// them present and adds nothing new.
		toRet.addIfExistsBoth(thatList, this);
		return toRet;
	}

	public DateList subtract(DateList thatList) {
		DateList toRet = new DateList();
		DateList firstList = this;
		int size = firstList.size();
		for (int j = 0; j < size; j++) {
			Date element = firstList.getValue(j);
			// Each check scans thatList linearly, so subtract costs about the product of the two
			// sizes.
			if (!thatList.contains(element)) {
				if (!toRet.contains(element)) {
					toRet.add(element);
				}
			}
		}
		return toRet;
	}

	public boolean containsAll(DateList thatList) {
		int thatSize = thatList.size();
		for (int i = 0; i < thatSize; i++) {
			if (!this.contains(thatList.getValue(i)))
				return false;
		}
		return true;
	}

	public boolean containsAny(DateList thatList) {
		int thatSize = thatList.size();
		for (int i = 0; i < thatSize; i++) {
			if (this.contains(thatList.getValue(i)))
				return true;
		}
		return false;
	}

	public boolean equalsAll(DateList thatList) {
		// Set comparison that ignores order and repeats; a list of [d1, d1] and a list of [d1] are
		// equal here.
		return this.containsAll(thatList) && thatList.containsAll(this);
	}

	private void addIfExistsBoth(DateList firstList, DateList secondList) {
		int size = firstList.size();
		for (int j = 0; j < size; j++) {
			Date element = firstList.getValue(j);
			if (secondList.contains(element)) {
				if (!contains(element)) {
					add(element);
				}
			}
		}
	}

	private void addIfNoExists(DateList thatList) {
		int size = thatList.size();
		for (int j = 0; j < size; j++) {
			Date element = thatList.getValue(j);
			if (!contains(element)) {
				add(element);
			}
		}
	}

	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (that instanceof DateList) {
			DateList thatList = (DateList) that;
			if (size() != thatList.size())
				return false;
			int size = size();
			for (int i = 0; i < size; i++) {
				// Element-wise comparison by Date.equals, so lists of separate but equal Date
				// objects compare equal.
				if (!equals(getValue(i), thatList.getValue(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	public int compareTo(Object that) {
		if (this == that)
			return 0;
		DateList thatList = (DateList) that;
		int size1 = size();
		int size2 = thatList.size();
		int size = Math.min(size1, size2);
		for (int i = 0; i < size; i++) {
			Date v1 = getValue(i);
			Date v2 = thatList.getValue(i);
			// The first differing pair decides by time; if one list is a prefix of the other, the
			// size difference decides, so the shorter list sorts first.
			int toRet = v1.compareTo(v2);
			if (toRet != 0) {
				return toRet;
			}
		}
		return size1 - size2;
	}

	public int hashCode() {
		int hash = 1;
		int size = size();
		for (int i = 0; i < size; i++)
			hash = 31 * hash + (getValue(i).hashCode());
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

	public void ensureCapacity(int mincap) {
		this.incrModCount();
		if (mincap > this._data.length) {
			// Grows by half plus one, so capacity 8 becomes 13, or to mincap if that is larger.
			int newcap = this._data.length * 3 / 2 + 1;
			Date[] olddata = this._data;
			this._data = new Date[newcap < mincap ? mincap : newcap];
			System.arraycopy(olddata, 0, this._data, 0, this._size);
		}
	}

	public Object clone() {
		DateList list = (DateList) super.clone();
		// Array clone is shallow: the copy gets its own slots but shares the Date objects.
		list._data = this._data.clone();
		return list;
	}

	public void trimToSize() {
		this.incrModCount();
		if (this._size < this._data.length) {
			Date[] olddata = this._data;
			this._data = new Date[this._size];
			System.arraycopy(olddata, 0, this._data, 0, this._size);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Writes the capacity first so readObject can size the array, then each live Date through
		// writeObject.
		out.writeInt(this._data.length);
		for (int i = 0; i < this._size; i++)
			out.writeObject(this._data[i]);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// _size is restored by defaultReadObject because it is not transient, so it bounds the
		// read loop.
		this._data = new Date[in.readInt()];
		for (int i = 0; i < this._size; i++)
			this._data[i] = (Date) in.readObject();
	}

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

	protected int getModCount() {
		return this._modCount;
	}

	protected void incrModCount() {
		this._modCount++;
	}

	public DateList subListImpl(int fromIndex, int toIndex) {
		return new DateSubList(this, fromIndex, toIndex);
	}

	public Date[] getData() {
		return _data;
	}

	protected int _modCount = 0;
	private transient Date[] _data = null;
	private int _size = 0;
}
