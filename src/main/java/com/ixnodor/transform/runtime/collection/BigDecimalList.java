package com.ixnodor.transform.runtime.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Growable array list of BigDecimal values. Only the first _size slots of _data hold elements;
 * slots past _size are spare capacity.
 */
public class BigDecimalList extends AbstractValueList
    implements ValueList, Serializable, Comparable, Cloneable {


  public BigDecimalList() {
    this(8);
  }

  public BigDecimalList(int initialCapacity) {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("capacity " + initialCapacity);
    }
    _data = new BigDecimal[initialCapacity];
    _size = 0;
  }

  
  /**
   * Constructs an array list backed by the specified array.  The array is <i>not</i>
   * copied, and most of its list operations will operate directly on the
   * specified array.  However, appending operations will cause new arrays
   * to be allocated, leaving the original array unchanged.
   *
   * @param data the array backing the list.
   */
  public BigDecimalList(BigDecimal[] data) {
    // The caller's array is shared, not copied, so set() writes through to it until a growth
    // reallocates it. Capacity equals data.length, so the first add reallocates. A null array
    // throws NullPointerException here.
    _data = data;
    _size = data.length;
  }

  public BigDecimalList(BigDecimalList list) {
    _size = list.size();
    _data = new BigDecimal[_size];
    System.arraycopy(list.getData(), 0, _data, 0, _size);
  }

  public BigDecimalList add(BigDecimal element) {
    add(size(), element);
    return this;
  }



  public void add(int index, BigDecimal element) {
    // The index is checked before any state changes, so a rejected index leaves the list and its
    // modification count untouched. Passing size() appends.
    checkRangeIncludingEndpoint(index);
    incrModCount();
    ensureCapacity(_size + 1);
    //  Shift the tail up by one to make room at index.
    int numtomove = (_size - index);
    System.arraycopy(_data, index, _data, index + 1, numtomove);
    _data[index] = element;
    _size++;
  }

  @Override
  public void add(int index, Object element) {
    add(index, fromObject(element));
  }

  public BigDecimalList addAll(BigDecimalList list) {
    for (int i = 0, n = list.size(); i < n; i++) {
      add(list.getValue(i));
    }
    return this;
  }

  public BigDecimal getValue(int index) {
    checkRange(index);
    return _data[index];
  }

  @Override
  public Object get(int index) {
    return getValue(index);
  }

  public Object toObject(BigDecimal val) {
    return val;
  }

  /**
   * Any non-BigDecimal value throws ClassCastException; null passes through and is stored.
   */
  public BigDecimal fromObject(Object val) {
    return (BigDecimal) val;
  }

  @Override
  public int size() {
    return _size;
  }

  @Override
  public void clear() {
    incrModCount();
    // The loop header saves the old size and resets _size to 0 at once; nulling the old slots
    // drops their references.
    for (int size = _size, i = _size = 0; i < size; i++) {
      _data[i] = null;
    }
  }



  @Override
  public Object remove(int index) {
    return toObject(removeElementAt(index));
  }

  public BigDecimal removeElementAt(int index) {
    checkRange(index);
    //  Use checkRange because only a valid index (i.e. in range) can be removed.
    incrModCount();
    BigDecimal oldval = _data[index];
    int numtomove = (_size - index - 1);
    if (numtomove > 0) {
      System.arraycopy(_data, index + 1, _data, index, numtomove);
    }
    _size--;
    return oldval;
  }

  @Override
  public Object set(int index, Object element) {
    return toObject(set(index, fromObject(element)));
  }

  public BigDecimal set(int index, BigDecimal element) {
    checkRange(index);
    incrModCount();
    BigDecimal oldval = _data[index];
    _data[index] = element;
    return oldval;
  }

  @Override
  public boolean contains(Object element) {
    return indexOf((BigDecimal)element) != -1;
  }
  
  public boolean contains(BigDecimal element) {
    return indexOf(element) != -1;
  }
  
  public boolean intersects(BigDecimalList thatList) {
    int size = this.size();
    for (int j = 0; j < thatList.size(); j++) {
      BigDecimal element = thatList.getValue(j);
      for (int i = 0; i < size; i++) {
        if (equals(getValue(i), element)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * BigDecimal.equals compares scale as well as value, so 2.0 and 2.00 differ here while compareTo
   * and sort treat them as equal. A null first argument throws NullPointerException. contains,
   * indexOf and every set operation below rely on this equality.
   */
  public static boolean equals(BigDecimal first, BigDecimal second) {
    return first.equals(second);
  }

  public int indexOf(BigDecimal element) {
    for (int size = size(), i = 0; i < size; i++) {
      if (equals(getValue(i), element)) {
        return i;
      }
    }
    return -1;
  }

  public int lastIndexOf(BigDecimal element) {
    for (int size = size(), i = size - 1; i >= 0; i--) {
      if (equals(getValue(i), element)) {
        return i;
      }
    }
    return -1;
  }

  public BigDecimalList sort() {
    BigDecimalList list = new BigDecimalList(this);
    // Sorts a copy by natural order and leaves this list unchanged; values equal under compareTo,
    // such as 2.0 and 2.00, keep their relative order.
    Arrays.sort(list.getData(), 0, list.size());
    return list;
  }
  
  /**
   * Keeps the first occurrence of each value in order: [1, 2, 1, 3] gives [1, 2, 3]. Each contains
   * is a linear scan, so cost grows with the square of the size.
   */
  public BigDecimalList unique() {
    BigDecimalList toRet = new BigDecimalList();
    toRet.addIfNoExists(this);

    return toRet;
  }

  public BigDecimalList union(BigDecimalList thatList) {
    BigDecimalList toRet = new BigDecimalList();
    BigDecimalList firstList = this;

    toRet.addIfNoExists(firstList);
    toRet.addIfNoExists(thatList);

    return toRet;
  }

  /**
   * The result holds each value found in both lists once, ordered by first appearance in this
   * list.
   */
  public BigDecimalList intersection(BigDecimalList thatList) {
    BigDecimalList toRet = new BigDecimalList();
    BigDecimalList firstList = this;
    BigDecimalList secondList = thatList;

    toRet.addIfExistsBoth(firstList, secondList);
    toRet.addIfExistsBoth(secondList, firstList);

    return toRet;
  }

  /**
   * Keeps this list's order, drops values present in thatList and holds no duplicates.
   */
  public BigDecimalList subtract(BigDecimalList thatList) {
    BigDecimalList toRet = new BigDecimalList();
    BigDecimalList firstList = this;

    int size = firstList.size();
    for (int j = 0; j < size; j++) {
      BigDecimal element = firstList.getValue(j);
      if (!thatList.contains(element) && !toRet.contains(element)) {
        toRet.add(element);
      }
    }
    return toRet;
  }

  public boolean containsAll(BigDecimalList thatList) {
    int thatSize = thatList.size();

    for (int i = 0; i < thatSize; i++) {
      if (!this.contains(thatList.getValue(i))) {
        return false;
      }
    }
    return true;
  }

  public boolean containsAny(BigDecimalList thatList) {
    int thatSize = thatList.size();

    for (int i = 0; i < thatSize; i++) {
      if (this.contains(thatList.getValue(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares as sets, ignoring order and repeats: [1, 1, 2] equalsAll [2, 1] is true, while equals
   * is false.
   */
  public boolean equalsAll(BigDecimalList thatList) {
    return this.containsAll(thatList) && thatList.containsAll(this);
  }

  
  private void addIfExistsBoth(BigDecimalList firstList, BigDecimalList secondList) {
    //  Adds each element of firstList that is also in secondList, skipping ones already in this.
    int size = firstList.size();
    for (int j = 0; j < size; j++) {
      BigDecimal element = firstList.getValue(j);
      if (secondList.contains(element)) {
        if (!this.contains(element)) {
          this.add(element);
        }
      }
    }
  }

  
  private void addIfNoExists(BigDecimalList thatList) {
    int size = thatList.size();
    for (int j = 0; j < size; j++) {
      BigDecimal element = thatList.getValue(j);
      if (!this.contains(element)) {
        this.add(element);
      }
    }
  }


  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    } else if (that instanceof BigDecimalList) {
      BigDecimalList thatList = (BigDecimalList) that;
      //  Compare the data value by value.
      if (this.size() != thatList.size()) {
        return false;
      }
      for (int size = this.size(), i = 0; i < size; i++) {
        if (!equals(this.getValue(i), thatList.getValue(i))) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int compareTo(Object that) {
    if (this == that) {
      return 0;
    }
    BigDecimalList thatList = (BigDecimalList) that;
    int size1 = size();
    int size2 = thatList.size();
    int size = Math.min(size1, size2);
    for (int i = 0; i < size; i++) {
      BigDecimal v1 = getValue(i);
      BigDecimal v2 = thatList.getValue(i);
      int toRet = v1.compareTo(v2);
      if (toRet != 0) {
        return toRet;
      }
    }
    // Lexicographic order; when one list is a prefix of the other, the shorter sorts first, e.g.
    // [1, 2] before [1, 2, 0]. Both sizes are non-negative, so the difference cannot overflow.
    return (size1 - size2);
  }

  @Override
  public int hashCode() {
    // Same 31-based formula as java.util.List.hashCode, consistent with equals because both go
    // through BigDecimal, which separates scale. A null element throws NullPointerException.
    int hash = 1;
    for (int size = this.size(), i = 0; i < size; i++) {
      hash = 31 * hash + getValue(i).hashCode();
    }
    return hash;
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    int size = this.size();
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
   * Ensures that the list has at least as much capacity as specified.
   * If the capacity already reaches the specified minimum, nothing happens;
   * otherwise, the backing array grows to about one and a half times its
   * length, or to the specified minimum capacity if that is larger.
   *
   * @param mincap the minimum capacity.
   */
  public void ensureCapacity(int mincap) {
    incrModCount();
    if (mincap > _data.length) {
      // Growth example: length 8 becomes 13 and length 0 becomes 1; if mincap is larger, e.g. 20
      // from 8, mincap is used.
      int newcap = ((_data.length * 3) / 2) + 1;
      BigDecimal olddata[] = _data;
      _data = new BigDecimal[newcap < mincap ? mincap : newcap];
      System.arraycopy(olddata, 0, _data, 0, _size);
    }
  }

  public Object clone() {
    BigDecimalList list = (BigDecimalList) super.clone();
    list._data = _data.clone();
    return list;
  }

  /**
   * Trims the capacity to the current size, so that the backing array is
   * exactly at capacity.  This makes the array occupy as little space as
   * possible, but the price is that expanding the array by adding an element
   * will take more time, as the code must reallocate the array.
   */
  public void trimToSize() {
    incrModCount();
    if (_size < _data.length) {
      BigDecimal olddata[] = _data;
      _data = new BigDecimal[_size];
      System.arraycopy(olddata, 0, _data, 0, _size);
    }
  }

  private void writeObject(ObjectOutputStream out)
      throws IOException {
    out.defaultWriteObject();
    // _data is transient, so the default step writes only _size and _modCount. The capacity
    // follows, then just the first _size elements; readObject must read them in this order.
    out.writeInt(_data.length);
    for (int i = 0; i < _size; i++) {
      out.writeObject(_data[i]);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    // defaultReadObject has already restored _size, which bounds the loop; the array is rebuilt at
    // the written capacity.
    _data = new BigDecimal[in.readInt()];
    for (int i = 0; i < _size; i++) {
      _data[i] = (BigDecimal) in.readObject();
    }
  }

  /**
   * Checks that the index is within the bounds of the list.  The index must
   * refer to a valid entry in the list.
   */
  private final void checkRange(int index) {
    if (index < 0 || index >= size()) {
      throw new IndexOutOfBoundsException(
          "Should be at least 0 and less than " + size() + ", found " + index);
    }
  }

  /**
   * Checks that the index is within the bounds of the list, permitting the
   * endpoints.  The index must refer to a valid position in the list, so
   * that a new element can be inserted at the end of the array.
   */
  private final void checkRangeIncludingEndpoint(int index) {
    if (index < 0 || index > size()) {
      throw new IndexOutOfBoundsException(
          "Should be at least 0 and at most " + size() + ", found " + index);
    }
  }

  /**
   * Returns the current modification count of this object.
   */
  protected int getModCount() {
    return _modCount;
  }

  /**
   * Increments the modification count of this object.
   */
  protected void incrModCount() {
    _modCount++;
  }

  public BigDecimalList subListImpl(int fromIndex, int toIndex) {
    return new BigDecimalSubList(this, fromIndex, toIndex);
  }

  /**
   * Returns the live backing array, including spare slots past size(); writes to it change the
   * list.
   */
  public BigDecimal[] getData() {
    return _data;
  }

  /**
   * The number of modifications to the list.
   */
  protected int _modCount = 0;
  /**
   * The array that backs this list.
   */
  private transient BigDecimal[] _data = null;
  /**
   * The cached size of the list.
   */
  private int _size = 0;

}
