package com.ixnodor.transform.runtime.collection;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;

/**
 * A list that provides a sublist view of another list. Methods in this list
 * may be used to manipulate the base list, but this does not update or release
 * the base list's internal data.
 */
class DateSubList extends DateList {
  /**
   * Parent list. Every read and write goes through it, and its _modCount is compared with
   * subModCount before each operation.
   */
  DateList baseList;
  int startIndex;
  int size;
  /**
   * Snapshot of the viewed range, copied from the parent when the view is built and again after
   * each add. getData returns this array, not the parent's storage.
   */
  Date [] data;
  int subModCount = 0;

  /**
    * This constructor maintains a reference to the unmodified parent list and
    * provides a view of the specified range of values.
    *
    * @param baseList     the parent list
    * @param startIndex   start index of the sublist, inclusive
    * @param endIndex     end index of the sublist, exclusive
    */
  DateSubList(DateList baseList, int startIndex, int endIndex) {
    // The OR of the two indices is negative exactly when either has its sign bit set, e.g. (2 |
    // -1) is -1, so one test covers both lower bounds.
    if ((startIndex | endIndex) < 0 || startIndex > endIndex ||
        endIndex > baseList.size() || startIndex > baseList.size()) {
      throw new IndexOutOfBoundsException("Should be at least 0 and less than " + baseList.size() +
        ", found 'fromIndex' " + startIndex + " and 'toIndex' " + endIndex);
    }
    this.baseList = baseList;
    this.startIndex = startIndex;
    size = endIndex - startIndex;
    // Recorded before any change made through this view. Any later parent change not mirrored here
    // makes the next check throw.
    subModCount = baseList._modCount;
    data = new Date[size];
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
  public Date getValue(int index) {
    checkForComodification();
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    // Reads go to the parent at an offset, so index 0 here is parent index startIndex.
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
  public void add(int index, Date element) {
    checkForComodification();
    baseList.add(startIndex + index, element);
    size++;
    // Read back from the parent rather than incremented, so the view stays in step however much
    // the parent's add raises its count.
    subModCount = baseList._modCount;
    _modCount++;
    // Rebuild the snapshot so getData shows the inserted value and the new size.
    data = new Date[size];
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
  public DateList subListImpl(int fromIndex, int toIndex) {
    return new DateSubList(this, fromIndex, toIndex);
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
  public Date[] getData() {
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
      // Each parent removal raises _modCount. The view reads the new count back so its own next
      // check still passes, while other views over the parent see the change.
      subModCount = baseList._modCount;
    }
    size = 0;
    data = Arrays.copyOf(data, size);
    _modCount++;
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
  public Date removeElementAt(int index) {
    checkForComodification();
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    // Example: size 4 and index 1 leave 2 snapshot values to shift left.
    int numtomove = size - index - 1;
    if (numtomove > 0) {
        System.arraycopy(data, index+1, data, index, numtomove);
    }
    size--;
    data = Arrays.copyOf(data, size);
    // Read back from the parent after its removal, so the view stays in step however much the
    // parent's removal raises its count. This view's own count is raised for views built on it.
    Date removed = baseList.removeElementAt(index + startIndex);
    subModCount = baseList._modCount;
    _modCount++;
    return removed;
  }

  public Date set(int index, Date element) {
    checkForComodification();
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    data[index] = element;
    Date oldval = baseList.set(index + startIndex, element);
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
