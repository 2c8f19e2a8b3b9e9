package com.ixnodor.transform.runtime.collection;

import com.ixnodor.transform.runtime.Variant;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable array list of Variant. Only the first _size slots of _data hold elements; the rest is
 * spare capacity.
 */
public class VariantList extends AbstractValueList
    implements ValueList, Serializable, Comparable, Cloneable {
  public VariantList() {
    this(8);
  }

  public VariantList(int initialCapacity) {
    if(initialCapacity < 0) {
      throw new IllegalArgumentException("capacity " + initialCapacity);
    }
    _data = new Variant[initialCapacity];
    _size = 0;
  }

  /**
   * The given array becomes the backing storage without a copy, so changes through either one are
   * seen by both.
   */
  public VariantList(Variant[] data) {
    _data = data;
    _size = data.length;
  }
  /**
   * Copies only the first size() elements, so the new capacity equals the size. For a sublist,
   * getData returns its copied range.
   */
  public VariantList(VariantList list) {
    _size = list.size();
    _data = new Variant[_size];
    System.arraycopy(list.getData(), 0, _data, 0, _size);
  }

  public VariantList add(Variant element) {
    add(size(), element);
    return this;
  }

  public void add(int index, Variant element) {
    checkRangeIncludingEndpoint(index);
    incrModCount();

    // Grow before shifting so slot _size exists. Together with incrModCount above, each add raises
    // _modCount by two.
    ensureCapacity(_size+1);
    int numtomove = _size - index;
    // Inserting at the end moves nothing. For example, size 4 and index 1 move 3 elements up one
    // slot.
    System.arraycopy(_data, index, _data, index + 1, numtomove);
    _data[index] = element;
    ++_size;
  }

  public void add(int index, Object element) {
    add(index, fromObject(element));
  }

  /**
   * Add all the elements of the given list.
   * @param list
   * @return this list after adding all elements
   */
  public VariantList addAll(VariantList list) {
    for(int i=0, n=list.size(); i<n; i++) {
      add(list.getValue(i));
    }
    return this;
  }

  public Variant getValue(int index) {
    checkRange(index);
    return _data[index];
  }

  public Object get(int index) {
    return getValue(index);
  }

  public Object toObject(Variant val) {
    return val;
  }
  public Variant fromObject(Object val) {
    return (Variant) val;
  }

  public int size() {
    return _size;
  }

  public void clear() {
    incrModCount();
    // Only the size is reset. Old references stay in the array until overwritten.
    _size = 0;
  }

  public Object remove(int index) {
    return toObject(removeElementAt(index));
  }

  public Variant removeElementAt(int index) {
    checkRange(index);
    incrModCount();
    Variant oldval = _data[index];

    // For example, size 5 and index 1 move the 3 later elements down one slot.
    int numtomove = (_size - index) - 1;
    if(numtomove > 0) {
      System.arraycopy(_data, index+1, _data, index, numtomove);
    }
    _size--;
    return oldval;
  }

  public Object set(int index, Object element) {
    return toObject(set(index, fromObject(element)));
  }

  public Variant set(int index, Variant element) {
    checkRange(index);
    incrModCount();

    Variant oldval = _data[index];
    _data[index] = element;
    return oldval;
  }

  public boolean contains(Object element) {
    // A non-Variant argument throws ClassCastException.
    return indexOf((Variant)element) != -1;
  }
  /**
   * Determine if the given Variant exists in this list.
   * @param element
   * @return true if the given Variant exists and false otherwise.
   */
  public boolean contains(Variant element) {
    return indexOf(element) != -1;
  }
  /**
   * Determine if the given list intersects with this list. <br>
   * Variant comparison is performed using method {@link #equals(Variant, Variant)}.
   * @param thatList
   * @return true if any of the elements of the given list exists in this list and false otherwise
   */
  public boolean intersects(VariantList thatList) {
    int size = size();
    for(int j=0; j < thatList.size(); ++j) {
      Variant element = thatList.getValue(j);
      for(int i=0; i < size; ++i) {
        if(equals(getValue(i), element)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean equals(Variant first, Variant second) {
    // A null first argument (a null list element) throws NullPointerException.
    return first.equals(second);
  }
  /**
   * Find the index of the given Variant in this list. <br>
   * Variant comparison is performed using method {@link #equals(Variant, Variant)}
   * @param element
   * @return index of the element that matches; otherwise -1
   */
  public int indexOf(Variant element) {
    int size = size();
    for(int i=0; i < size; ++i) {
      if(equals(getValue(i), element)) {
        return i;
      }
    }
    return -1;
  }

  public int lastIndexOf(Variant element) {
    for(int i= size()-1; i >= 0; i--) {
      if(equals(getValue(i), element)) {
        return i;
      }
    }
    return -1;
  }
  /**
   * Sort the elements and return a new sorted list.
   * @return sorted list
   */
  public VariantList sort() {
    VariantList list = new VariantList(this);
    // Sorts a copy, so this list is unchanged. Only the first size() slots are sorted, by the
    // elements' natural ordering.
    Arrays.sort(list.getData(), 0, list.size());
    return list;
  }
  /**
   * Create new list with unique elements.
   * @return new list with unique elements.
   */
  public VariantList unique() {
    VariantList toRet = new VariantList();
    toRet.addIfNoExists(this);
    return toRet;
  }

  /**
   * Create new list with unique union of elements.
   * @param thatList
   * @return new list with unique union of elements.
   */
  public VariantList union(VariantList thatList) {
    VariantList toRet = new VariantList();
    toRet.addIfNoExists(this);
    toRet.addIfNoExists(thatList);
    return toRet;
  }

  /**
   * Create new list with intersecting elements.
   * @param thatList
   * @return new list with intersecting elements.
   */
  public VariantList intersection(VariantList thatList) {
    VariantList toRet = new VariantList();
    // The result has no duplicates and follows the order of first appearance in this list.
    toRet.addIfExistsBoth(this, thatList);
    toRet.addIfExistsBoth(thatList, this);
    return toRet;
  }

  /**
   * Create a new list with elements which are in this list and not in the
   * given list.
   * Variant comparison is performed using method {@link #equals(Variant, Variant)}
   * @param thatList
   * @return new list containing elements in this list and not in the given list.
   */
  public VariantList subtract(VariantList thatList) {
    //must be unique among themselves :-)
    VariantList toRet = new VariantList();
    VariantList firstList = this;
    int size = firstList.size();
    for(int j=0; j < size; ++j) {
      Variant element = firstList.getValue(j);
      // Only the first occurrence of each kept element is added. This is quadratic in the list
      // sizes.
      if(!thatList.contains(element) && !toRet.contains(element)) {
        toRet.add(element);
      }
    }
    return toRet;
  }
  public boolean containsAll(VariantList thatList) {
    int thatSize = thatList.size();
    for(int i=0; i < thatSize; i++) {
      if(!contains(thatList.getValue(i))) {
        return false;
      }
    }
    return true;
  }

  public boolean containsAny(VariantList thatList) {
    int thatSize = thatList.size();
    for(int i=0; i < thatSize; i++) {
      if(contains(thatList.getValue(i))) {
        return true;
      }
    }
    return false;
  }
  public boolean equalsAll(VariantList thatList) {
    // Ignores order and duplicates. For example, [a, a, b] and [b, a] give true.
    return containsAll(thatList) && thatList.containsAll(this);
  }

  private void addIfExistsBoth(VariantList firstList, VariantList secondList) {
    int size = firstList.size();
    for(int j=0; j < size; ++j) {
      Variant element = firstList.getValue(j);
      if(secondList.contains(element) && !contains(element)) {
        add(element);
      }
    }
  }
  private void addIfNoExists(VariantList thatList) {
    int size = thatList.size();
    for(int j=0; j < size; ++j) {
      Variant element = thatList.getValue(j);
      if(!contains(element)) {
        add(element);
      }
    }
  }
  /**
   * Determine if the given object is equal to this list. <br>
   * Note that the elements of the inner list will be compared. <br>
   * Comparison of the elements is performed using method {@link #equals(Variant, Variant)}
   * @param that
   * @return true if the given object is a same as this list; otherwise false
   */
  public boolean equals(Object that) {
    if(this == that) {
      return true;
    }
    if(that instanceof VariantList) {
      VariantList thatList = (VariantList) that;
      if(size() != thatList.size()) {
        return false;
      }
      int size = size();
      for(int i=0; i < size; ++i) {
        if(!equals(getValue(i), thatList.getValue(i))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Compares the elements of the two lists. <br>
   * The elements are compared one by one; the first higher value element decides the higher list.
   * When the elements are same upto the length of the smaller list; then the size decides.
   * @param that the list with which to compare this list
   * @return 0 if the lists are same. a negative integer, zero, or a positive integer as this object
   * is less than, equal to, or greater than the specified object.
   */
  public int compareTo(Object that) {
    if(this == that) {
      return 0;
    }
    // A non-VariantList argument throws ClassCastException. The first differing element decides,
    // by Variant.compareTo.
    VariantList thatList = (VariantList) that;
    int size1 = size();
    int size2 = thatList.size();
    int size = Math.min(size1, size2);
    for(int i=0; i < size; ++i) {
      Variant v1 = getValue(i);
      Variant v2 = thatList.getValue(i);
      int toRet = v1.compareTo(v2);
      if(toRet != 0) {
        return toRet;
      }
    }
    // For example, [a, b] against [a] gives 1. Both sizes are non-negative, so the difference
    // cannot overflow.
    return size1-size2;
  }

  /**
   * Calculate hash code for this list from its elements.
   * @return hashcode
   */
  public int hashCode() {
    int hash = 1;
    int size = size();
    for(int i=0; i < size; ++i) {
      // Same formula as java.util.List.hashCode, so an empty list hashes to 1. A null element
      // throws NullPointerException.
      hash = 31 * hash + getValue(i).hashCode();
    }
    return hash;
  }
  public String toString() {
    StringBuffer buf = new StringBuffer();
    int size = size();
    buf.append("[");
    for(int i=0; i < size; i++) {
      buf.append(getValue(i));
      if(i < size-1) {
        buf.append(", ");
      }
    }
    buf.append("]");
    return buf.toString();
  }

  /**
   * Ensure the capacity so that it can hold atleat the given capacity
   * @param mincap
   */
  public void ensureCapacity(int mincap) {
    // Raises _modCount even when no growth is needed.
    incrModCount();
    if( mincap > _data.length ) {
      // Grows by about half. For example, length 8 becomes 13 and length 0 becomes 1. If that is
      // still too small, mincap is used.
      int newcap = _data.length * 3/2 + 1;
      Variant[] olddata = _data;
      _data = new Variant[newcap < mincap? mincap:newcap];
      System.arraycopy(olddata, 0, _data, 0, _size);
    }
  }
  public Object clone() {
    VariantList list = (VariantList) super.clone();
    list._data = _data.clone();
    return list;
  }

  /**
   * Reduce the capacity so that it can exactly hold the elements
   */
  public void trimToSize() {
    incrModCount();
    if(_size < _data.length) {
      Variant[] olddata = _data;
      _data = new Variant[_size];
      System.arraycopy(olddata, 0, _data, 0, _size);
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // _data is transient, so the capacity and then the first _size elements are written here.
    // readObject must read them back in the same order.
    out.writeInt(_data.length);
    for(int i=0; i < _size; i++) {
      out.writeObject(_data[i]);
    }
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // _size was already restored by defaultReadObject, so it bounds the loop. The array is sized
    // to the written capacity.
    _data = new Variant[in.readInt()];
    for(int i=0; i < _size; i++) {
      _data[i] = (Variant) in.readObject();
    }
  }

  private final void checkRange(int index) {
    // Valid element indexes are 0 to size()-1. An empty list rejects every index.
    if(!(index >= 0 && index < size())) {
      throw new IndexOutOfBoundsException("Should be at least 0 and less than "
                                          + size() + ", found " + index);
    }
  }
  private final void checkRangeIncludingEndpoint(int index) {
    // Insert positions also allow size(), meaning append.
    if(!(index >= 0 && index <= size())) {
      throw new IndexOutOfBoundsException("Should be at least 0 and at most "
                                          + size() + ", found " + index);
    }
  }

  protected int getModCount() {
    return _modCount;
  }
  protected void incrModCount() {
    _modCount++;
  }

  public VariantList subListImpl(int fromIndex, int toIndex) {
    return new VariantSubList(this, fromIndex, toIndex);
  }
  public Variant[] getData() {
    return _data;
  }

  protected int _modCount = 0;
  /**
   * Transient because writeObject and readObject handle the array themselves.
   */
  private transient Variant _data[] = null;
  private int _size = 0;
}
