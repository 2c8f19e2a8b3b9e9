package com.ixnodor.transform.runtime.collection;

import com.ixnodor.transform.runtime.RawMessage;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

/**
 * A list that provides a sublist view of another list. Methods in this list
 * may be used to manipulate the base list, but this does not update or release
 * the base list's internal data.
 */
class RawMessageSubList extends RawMessageList {
  /**
   * Parent list. Every operation first compares its _modCount with subModCount.
   */
  RawMessageList baseList;
  int startIndex;
  int size;
  /**
   * Snapshot of the range, rebuilt after each add. getData returns it rather than parent storage.
   */
  RawMessage [] data;
  int subModCount = 0;

  /**
    * This constructor maintains a reference to the unmodified parent list and
    * provides a view of the specified range of values.
    *
    * @param baseList     the parent list
    * @param startIndex   start index of the sublist, inclusive
    * @param endIndex     end index of the sublist, exclusive
    */
  RawMessageSubList(RawMessageList baseList, int startIndex, int endIndex) {
    // The OR is negative when either index is negative, e.g. (-3 | 5) is -3, so one test checks
    // both lower bounds.
    if ((startIndex | endIndex) < 0 || startIndex > endIndex ||
        endIndex > baseList.size() || startIndex > baseList.size()) {
      throw new IndexOutOfBoundsException("Should be at least 0 and less than " + baseList.size() +
        ", found 'fromIndex' " + startIndex + " and 'toIndex' " + endIndex);
    }
    this.baseList = baseList;
    this.startIndex = startIndex;
    size = endIndex - startIndex;
    // Recorded before any change made through this view. Outside changes to the parent afterwards
    // make the next check throw.
    subModCount = baseList._modCount;
    data = new RawMessage[size];
    addElements();
  }

  void addElements() {
    for(int i=0; i<size; i++) {
      data[i] = baseList.getValue(startIndex+i);
    }
  }

  /**
   * Gets the value at the specified index.
   *
   * @param      index   the index.
   * @return     the value at the specified index of this list.
   * @exception  IndexOutOfBoundsException  if the index is out of range
   *             (<tt>index &lt; 0 || index &gt;= size()</tt>).
   */
  public RawMessage getValue(int index) {
    checkForComodification();
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    // Index 0 here is parent index startIndex.
    return baseList.getValue(startIndex + index);
  }
  
  /**
   * Gets the value at the specified index.
   *
   * @param      index   the index.
   * @return     the value at the specified index of this list.
   * @exception  IndexOutOfBoundsException  if the index is out of range
   *             (<tt>index &lt; 0 || index &gt;= size()</tt>).
   */
  public Object get(int index) {
    checkForComodification();
    return getValue(index);
  }

  /**
   * Inserts the specified value at the specified position in this list.
   * Shifts the value currently at that position (if any) and any
   * subsequent values to the right (adds one to their indices).
   *
   * @param index index at which the specified value is to be inserted.
   * @param element value to be inserted.
   * @exception IndexOutOfBoundsException index is out of range (index
   *		  &lt; 0 || index &gt; size()).
   */
  public void add(int index, RawMessage element) {
    checkForComodification();
    // On a RawMessageList parent this raises _modCount by two, through add and ensureCapacity.
    baseList.add(startIndex + index, element);
    size++;
    // That is why the count is read back rather than incremented.
    subModCount = baseList._modCount;
    _modCount++;
    // Snapshot rebuilt so getData shows the new value and size.
    data = new RawMessage[size];
    addElements();
  }
  
  /**
   * Returns a view of the portion of this list between the specified
   * <tt>fromIndex</tt>, inclusive, and <tt>toIndex</tt>, exclusive.  (If
   * <tt>fromIndex</tt> and <tt>toIndex</tt> are equal, the returned list is
   * empty.)<p>
   *
   * The returned list is backed by this list, so changes in the returned list
   * are reflected in this list.<p>
   *
   * @param fromIndex low endpoint (inclusive) of the subList.
   * @param toIndex high endpoint (exclusive) of the subList.
   * @return a view of the specified range within this list.
   * @throws    IndexOutOfBoundsException endpoint index value out of range
   *            <tt>(fromIndex &lt; 0 || toIndex &gt; size)</tt> or
   *            endpoint indices out of order <tt>(fromIndex &gt; toIndex)</tt>
   */
  public RawMessageList subListImpl(int fromIndex, int toIndex) {
    return new RawMessageSubList(this, fromIndex, toIndex);
  }

  /**
   * Returns the number of values in this list.
   *
   * @return  the number of values in this list.
   */  
  public int size() {
    return size;
  }
  
  /**
   * Returns all the list values as an array.
   *
   * @return  the values in the list.
   */
  public RawMessage[] getData() {
    return data;
  }
  
  /**
   * Removes all of the values from this list.
   */
  public void clear() {
    checkForComodification();
    int s = size();
    for (int i = 0; i < s; i++) {
      baseList.removeElementAt(startIndex);
    }
    subModCount = baseList._modCount;
    size = 0;
    _modCount++;
    data = new RawMessage[0];
  }
  
  /**
   * Removes the value at the specified position in this list.
   * Shifts any subsequent values to the left (subtracts one from their
   * indices).  Returns the value that was removed from the list.
   *
   * @param index the index of the value to removed.
   * @return the value previously at the specified position.
   * @exception IndexOutOfBoundsException index out of range (index &lt; 0 ||
   *		  index &gt;= size()).
   */
  public RawMessage removeElementAt(int index) {
    checkForComodification();
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    // Example: size 4 and index 2 leave one snapshot value to shift left.
    int numtomove = size - index - 1;
    if (numtomove > 0) {
        System.arraycopy(data, index+1, data, index, numtomove);
    }
    size--;
    data = Arrays.copyOf(data, size);
    // Matches the single increment made by RawMessageList.removeElementAt below, keeping both
    // counts equal.
    subModCount++;
    _modCount++;
    return baseList.removeElementAt(index + startIndex);
  }

  public RawMessage set(int index, RawMessage element) {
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
