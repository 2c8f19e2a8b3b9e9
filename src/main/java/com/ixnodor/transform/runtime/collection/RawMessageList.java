package com.ixnodor.transform.runtime.collection;

import com.ixnodor.transform.runtime.RawMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * An ordered collection (also known as a <i>sequence</i>).
 *
 */
public class RawMessageList extends AbstractValueList implements ValueList, Serializable, Comparable, Cloneable {

  ///////////////////////////////////////////////////////
  ///////////////// Data Fields /////////////////////////
  ///////////////////////////////////////////////////////

  protected int _modCount = 0;
  /**
   * Transient because writeObject and readObject store the array by hand. Capacity can exceed
   * _size, and only slots below _size hold list values.
   */
  private transient RawMessage [] _data = null;
  private int _size = 0;

  ///////////////////////////////////////////////////////
  ///////////////// Constructors ////////////////////////
  ///////////////////////////////////////////////////////

  /**
   * Constructs an empty list with an initial capacity of eight.
   */
  public RawMessageList() {
    this(8);  // default capacity is 8
  }
    
  /**
   * Construts an empty list with the specified initial capacity.
   *
   * @param   initialCapacity   the initial capacity of the list.
   * @exception IllegalArgumentException if the specified initial capacity
   *		 is negative
   */
  public RawMessageList(int initialCapacity) {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("capacity " + initialCapacity);
    }
    // Zero is accepted. The first add then grows the array to length one.
    _data = new RawMessage [initialCapacity];
    _size = 0;
  }
  
  /**
   * Constructs a list backed by the specified array of data.
   *
   * @param   data   the array to be backed for the content of this list.
   */
  public RawMessageList(RawMessage [] data) {
    // The given array becomes the storage without copying, so writes through either side are seen
    // by both until a growth replaces it. A null array throws NullPointerException here.
    _data = data;
    _size = data.length;
  }
  
  /**
   * Constructs a list containing the values of the specified
   * list, in the order they are returned by the list's iterator.
   *
   * @param list the list whose elements are to be placed in this list.
   */
  public RawMessageList(RawMessageList list) {
    // Capacity equals size after this copy, so the first add always reallocates.
    _size = list.size();
    _data = new RawMessage [_size];
    // Only the first _size slots are copied, so spare capacity in the source is not carried over.
    System.arraycopy(list.getData(), 0, _data, 0, _size);
  }
  

  ///////////////////////////////////////////////////////
  ///////////////// List Methods ///////////////////////
  ///////////////////////////////////////////////////////

  /**
   * Appends the specified value to the end of this list.
   *
   * @param val value to be appended to this list.
   */
  public RawMessageList add(RawMessage val) {
    // Appending is insertion at index size(), which checkRangeIncludingEndpoint accepts.
    add(size(), val);
    return this;
  }

  /**
   * Inserts the specified value at the specified position in this list.
   * Shifts the value currently at that position (if any) and any
   * subsequent values to the right (adds one to their indices).
   *
   * @param index index at which the specified value is to be inserted.
   * @param val value to be inserted.
   * @exception IndexOutOfBoundsException index is out of range (index
   *		  &lt; 0 || index &gt; size()).
   */
  public void add(int index, RawMessage val) {
    checkRangeIncludingEndpoint(index);
    // ensureCapacity below increments as well, so one add raises _modCount by two. Views read the
    // count back instead of adding one.
    incrModCount();
    ensureCapacity(_size + 1);
    // Zero when appending, in which case arraycopy moves nothing.
    int numtomove = _size - index;
    // Shift right before storing. arraycopy handles the overlapping ranges as if through a
    // temporary copy.
    System.arraycopy(_data, index, _data, index + 1, numtomove);
    _data[index] = val;
    _size++;
  }

  /**
   * Inserts the specified value at the specified position in this list.
   * Shifts the value currently at that position (if any) and any
   * subsequent values to the right (adds one to their indices).
   *
   * @param index index at which the specified value is to be inserted.
   * @param val value to be inserted.
   */
  public void add(int index, Object val) {
    add(index, fromObject(val));
  }
  
  /**
   * Appends the values in the specified list to the end of this list,
   * in the order that they are returned by the specified list's
   * iterator.
   *
   * @param list list whose values are to be added to this list.
   * @return this list with the values added
   */
  public RawMessageList addAll(RawMessageList list) {
    for(int i=0, n=list.size(); i<n; i++) {
      add(list.getValue(i));
    } 
    return this;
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
    checkRange(index);
    return _data[index];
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
    return getValue(index);
  }
    
  /**
   * Converts the value to Object type.
   *
   * @param val  the value to convert.
   * @return     object reference corresponding to the value.
   */
  public Object toObject(RawMessage val) {
    return val;
  }
    
  /**
   * Converts the given value to value type.
   *
   * @param val  the value to convert.
   * @return     value corresponding to the object reference.
   */
  public RawMessage fromObject(Object val) {
    // A non-RawMessage argument throws ClassCastException. null passes through as null.
    return (RawMessage)val;
  }

  /**
   * Returns the number of values in this list.
   *
   * @return  the number of values in this list.
   */  
  public int size() {
    return _size;
  }


  /**
   * Removes all of the values from this list.
   */
  public void clear() {
    incrModCount();    
    int size = _size;
    // Capacity is kept. Only the used slots are cleared below.
    _size = 0;
    for (int i = 0; i < size; i++) {
      _data[i] = null; // clear to let GC do its work
    }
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
  public Object remove(int index) {
    return toObject(removeElementAt(index));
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
    checkRange(index);
    incrModCount();    
    RawMessage oldval = _data[index];
    
    // Example: size 5 and index 1 leave 3 values to shift left. Removing the last index moves
    // none.
    int numtomove = _size - index - 1;
    if (numtomove > 0) {
      System.arraycopy(_data, index+1, _data, index, numtomove);
    }
    _size--;       
    return oldval;
  }


  /**
   * Replaces the value at the specified index with the specified value.
   *
   * @param val value to be stored at the specified position.
   * @param index the index at which the value is to be stored.
   * @return the value previously at the specified index of this list.
   * @exception IndexOutOfBoundsException index is out of range (index &lt;
   *		  0 || index &gt;= size()).
   */
  public Object set(int index, Object val) {
    return toObject(set(index, fromObject(val)));
  }
  
  /**
   * Replaces the value at the specified index with the specified value.
   *
   * @param val value to be stored at the specified position.
   * @param index the index at which the value is to be stored.
   * @return the value previously at the specified index of this list.
   * @exception IndexOutOfBoundsException index is out of range (index &lt;
   *		  0 || index &gt;= size()).
   */
  public RawMessage set(int index, RawMessage val) {
    checkRange(index);
    // A replacement counts as a modification, so open views fail their next check even though the
    // size is unchanged.
    incrModCount();    
    RawMessage oldval = _data[index];
    _data[index] = val;
    return oldval;
  }


  /**
   * Implementation of <code>contains</code> method in <code>Collection</code>.
   */
  public boolean contains(Object val) {
    // An argument that is not a RawMessage throws ClassCastException rather than returning false.
    return indexOf((RawMessage)val) != -1;
  }
    
  /**
   * Returns <tt>true</tt> if this list contains the specified value.
   *
   * @param val value whose presence in this List is to be tested.
   * @return <tt>true</tt> if the list contains the specified value.
   */
  public boolean contains(RawMessage val) {
    return indexOf(val) != -1;
  }
  
  /**
   * Returns <tt>true</tt> if at least one member of this list 
   * is equal to at least one member of the specified list.
   *
   * @param thatList list whose value is to be tested.
   * @return <tt>true</tt> at least one member of this list is equal to 
   *         at least one member of the specified list.
   */
  public boolean intersects(RawMessageList thatList) {
    // Returns false if either list is empty. Cost is the product of the two sizes.
    int size = size();
    for(int j=0;j<thatList.size(); j++) {
      RawMessage element = thatList.getValue(j);
      for(int i=0;i<size;i++) {
        if (equals(getValue(i), element)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns <tt>true</tt> if the two given values are equal. 
   *
   * @param first first value to test equality.
   * @param second second value to test equality.
   * @return <tt>true</tt> if the specified values are equal.
   */
  public static boolean equals(RawMessage first,
    RawMessage second)
  {
    // Delegates to RawMessage.equals. A null first value throws NullPointerException, so a null
    // stored in the list makes indexOf, contains and equals throw when it is reached.
    return first.equals(second);
  }

  /**
   * Returns the index in this list of the first occurrence of the specified 
   * value, or -1 if this list does not contain this value.
   *
   * @param val value to search for.
   * @return the index in this list of the first occurrence of the specified 
   * value, or -1 if this list does not contain this value.
   */
  public int indexOf(RawMessage val) {
    int size = size();
    for(int i=0;i<size;i++) {
      if (equals(getValue(i), val)) {
        return i;
      }
    }
    return -1;
  }
    
  /**
   * Returns the index in this list of the last occurrence of the specified 
   * value, or -1 if this list does not contain this value.
   *
   * @param val value to search for.
   * @return the index in this list of the last occurrence of the specified 
   *         value, or -1 if this list does not contain this value.
   */
  public int lastIndexOf(RawMessage val) {
    // Scans from the end, so the first match is the last occurrence.
    for(int i=size()-1;i>=0;i--) {
      if (equals(getValue(i), val)) {
        return i;
      }
    }
    return -1;
  }


  /**
   * Returns a sorted list of the values in this list.
   *
   * @return a sorted list of the values in this list.
   */
  public RawMessageList sort() {
    RawMessageList list = new RawMessageList(this);
    // Only the copy is sorted; this list is unchanged. The values must be mutually comparable by
    // natural order, or Arrays.sort throws ClassCastException.
    Arrays.sort(list.getData(), 0, list.size());
    return list;
  }
    
  /**
   * Returns a list of unique values in this list.
   *
   * The order of values follow the order of the individual lists.
   *
   * @return a list of unique values in this list.
   */
  public RawMessageList unique() {
    // Keeps the first occurrence of each value, e.g. [a, b, a, c] gives [a, b, c]. Each value is
    // checked linearly, so the cost is quadratic.
    RawMessageList toRet = new RawMessageList();
    // add to the result only if there is no dup
    toRet.addIfNoExists(this);
    return toRet;
  }

  /**
   * Returns a list with the combined values of this list and the
   * given list with unique values.
   *
   * The order of values follow the order of the individual lists.
   *
   * @return a list with the combined values of this list and the
   * given list with unique values.
   */
  public RawMessageList union(RawMessageList thatList) {
    RawMessageList toRet = new RawMessageList();
    // combine lists
    toRet.addIfNoExists(this);
    // Values from thatList follow all of this list's values, with duplicates dropped across both.
    toRet.addIfNoExists(thatList);
    return toRet;
  }
    
  /**
   * Returns the values shared between this list and <code>thatList</code>
   * (can be thought of the AND operation).
   *
   * The order of values follow the order of the first list. 
   *
   * @return the values shared between this list and <code>thatList</code>.
   */
  public RawMessageList intersection(RawMessageList thatList) {
    // Result follows this list's order and holds each common value once.
    RawMessageList toRet = new RawMessageList();
    // add common value with the first list in this list
    toRet.addIfExistsBoth(this, thatList);
    toRet.addIfExistsBoth(thatList, this);
    return toRet;
  }

  /**
   * Returns the values in this set but not in <code>thatList</code> (can be thought of
   * the SUBTRACT operation).
   *
   * The order of values follow the order of the individual lists.
   *
   * @return the values in this set but not in <code>thatList</code>.
   */
  public RawMessageList subtract(RawMessageList thatList) {
    RawMessageList toRet = new RawMessageList();
    RawMessageList firstList = this;
    int size = firstList.size();
    for(int j=0;j<size; j++) {
      RawMessage element = firstList.getValue(j);
      // The second test keeps a value repeated in this list to a single entry in the result.
      if (!thatList.contains(element) && !toRet.contains(element)) {
        toRet.add(element);
      }
    }
    return toRet;
  }

  /**
   * Returns true if this list contains all the values of <code>thatList</code>.
   *
   * @return true if this list contains all the values of <code>thatList</code>.
   */
  public boolean containsAll(RawMessageList thatList) {
    int thatSize = thatList.size();
    for(int i=0; i<thatSize; i++) {
      // An empty thatList gives true.
      if (!this.contains(thatList.getValue(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if this list contains any of the values of <code>thatList</code>.
   *
   * @return true if this list contains any of the values of <code>thatList</code>.
   */
  public boolean containsAny(RawMessageList thatList) {
    int thatSize = thatList.size();
    for(int i=0; i<thatSize; i++) {
      // An empty thatList gives false.
      if (this.contains(thatList.getValue(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if this list contains all the values of <code>thatList</code>
   * and <code>thatList</code> contains all the values of this list.
   *
   * @return true if this list contains all the values of <code>thatList</code>.
   */
  public boolean equalsAll(RawMessageList thatList) {
    // Ignores order and repeat counts. [a, a, b] and [b, a] match here, although equals returns
    // false for them.
    return this.containsAll(thatList) && thatList.containsAll(this);
  }

    
  ///////////////////////////////////////////////////////
  ///////////////// Utility Methods /////////////////////
  ///////////////////////////////////////////////////////

  /**
   * Add the value if it appears in both lists.  Only be called when
   * implementing the <code>intersection</code> method.
   */
  private void addIfExistsBoth(RawMessageList firstList, RawMessageList secondList)
  {
    int size = firstList.size();
    for(int j=0; j<size; j++) {
      RawMessage element = firstList.getValue(j);
      if (secondList.contains(element) && !contains(element)) {
        add(element);
      }
    }
  }

  /**
   * Add the value if it does not exists in the lists.  Only be called when
   * implementing the <code>union</code> method.
   */
  private void addIfNoExists(RawMessageList thatList) {
    int size = thatList.size();
    for(int j=0; j<size; j++) {
      RawMessage element = thatList.getValue(j);
      if (!contains(element)) {
        add(element);
      }
    }
  }

  ///////////////////////////////////////////////////////
  ///////////////// Standard methods for Object //////////
  ///////////////////////////////////////////////////////

  /**
   * Returns <tt>true</tt> if the specified object is equal to this list.
   * The values are considered equal if the two lists list the same
   * values in the same order.
   *
   * @param that object to be compared for equality.
   * @return <tt>true</tt> if the specified list is equal to this list.
   */
  public boolean equals(Object that) {
    if (this == that) { return true; }
    // Sublist views extend this class, so a view holding the same values in the same order also
    // compares equal.
    if (!(that instanceof RawMessageList)) { return false; }    
    RawMessageList thatList = (RawMessageList)that;
    // Checking sizes first lets the loop index both lists without range failures.
    if (this.size() != thatList.size()) { return false; }
    // check every field
    int size = this.size();
    for(int i=0; i<size; i++) {
      if (!equals(this.getValue(i), thatList.getValue(i))) {
        return false;
      }
    }
    return true;
  }
    
  /**
   * Compare this list with the specified list.  Elements are not
   * ordered among themselves, so only the sizes decide the result.
   *
   * @param that object to be compared for order.
   * @return  the difference between the size of this list and the
   *          size of the specified list.
   */
  public int compareTo(Object that) {
    if (this == that) { return 0; }
    // A non-list argument throws ClassCastException, and null throws NullPointerException at
    // size().
    RawMessageList thatList = (RawMessageList)that;
    int size1 = size();
    int size2 = thatList.size();
    int size = Math.min(size1, size2);
    for (int i=0; i<size; i++) {
      RawMessage v1 = getValue(i);
      RawMessage v2 = thatList.getValue(i);
      int toRet = 0;
      if (toRet != 0) { return toRet; }
    }
    // Sizes are never negative, so the difference cannot overflow.
    return size1-size2;
  }

  /**
   * Compute the hash code.
   */
  public int hashCode() {
    int hash = 1;
    int size = size();
    for(int i=0; i<size; i++) {
      // Same 31-based mixing as java.util.List, so lists equal by equals get equal hashes. A null
      // value throws.
      hash = 31 * hash + getValue(i).hashCode();
    }
    return hash;
  }

  /**
   * Return a description of the list in the form
   * [val1, val2, val3, val3].
   *
   * @return a description of the list.
   */    
  public String toString() {
    StringBuffer buf = new StringBuffer();
    int size = size();
    buf.append("[");
    for(int i=0;i<size;i++) {
      buf.append(getValue(i));
      if (i<size-1) { buf.append(", "); }
    }
    buf.append("]");
    return buf.toString();
  }

  ///////////////////////////////////////////////////////
  ///////////////// From ArrayList ///////////////////////
  ///////////////////////////////////////////////////////  

  /** 
   * Increases the capacity of this list, if 
   * necessary, to ensure  that it can hold at least the number of elements 
   * specified by the minimum capacity argument. 
   *
   * @param   mincap   the desired minimum _capacity.
   */
  public void ensureCapacity(int mincap) {
    // Raised even when no growth happens.
    incrModCount();
    if (mincap > _data.length) {
      // Grow by half plus one, e.g. capacity 8 becomes 13 and 0 becomes 1. If that is still below
      // mincap, mincap is used.
      int newcap = ((_data.length * 3) / 2) + 1;
      RawMessage [] olddata = _data;
      _data = new RawMessage [newcap < mincap ? mincap : newcap];
      // Only the _size live values are copied into the new array.
      System.arraycopy(olddata, 0, _data, 0, _size);
    }
  }
    
  public Object clone() {
    RawMessageList list = (RawMessageList) super.clone();
    list._data = _data.clone();
    return list;
  }

  public void trimToSize() {
    incrModCount();
    if (_size < _data.length) {
      RawMessage [] olddata = _data;
      // Trimming an empty list leaves a zero-length array.
      _data = new RawMessage [_size];
      System.arraycopy(olddata, 0, _data, 0, _size);
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // Writes _size and _modCount before the array, because readObject needs _size to bound its
    // loop.
    out.defaultWriteObject();
    // Write out array length
    out.writeInt(_data.length);
    
    // Write out all elements in the proper order.
    for (int i=0; i<_size; i++) {
      // Only live values are written. The reader must take the capacity int and then exactly _size
      // objects, in this order.
      out.writeObject(_data[i]);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Restores _size, which bounds the read loop below.
    in.defaultReadObject();
    
    // Read in array length and allocate array
    _data = new RawMessage [in.readInt()];

    // Read in all elements in the proper order.
    for (int i=0; i<_size; i++) {
      _data[i] = (RawMessage)in.readObject();
    }
  }

  /**
   * index == size() is rejected here. Insertion uses checkRangeIncludingEndpoint, which allows it.
   */
  private final void checkRange(int index) {
    if (index < 0 || index >= size()) {
      throw new IndexOutOfBoundsException("Should be at least 0 and less than " +
        size() + ", found " + index);
    }
  }

  private final void checkRangeIncludingEndpoint(int index) {
    if (index < 0 || index > size()) {
      throw new IndexOutOfBoundsException("Should be at least 0 and at most " +
        size() + ", found " + index);
    }
  }

  /**
   * Returns the current modification count for this collection.
   * (used by views to check for modifications).
   */
  protected int getModCount() { return _modCount; }
    
  /**
   * Increments the modification count.
   */
  protected void incrModCount() {
    _modCount++;
  }

  ///////////////////////////////////////////////////////
  ///////////////// From AbstractValueList //////////////
  ///////////////////////////////////////////////////////

/**
 * Override this method to get better performance for views.
 */
  public RawMessageList subListImpl(int fromIndex, int toIndex) {
    // The view snapshots the range when built and sends reads and writes to this list.
    return new RawMessageSubList(this, fromIndex, toIndex);
  }

  /**
   * Returns all the list values as an array.
   *
   * @return  the values in the list.
   */
  public RawMessage[] getData() { return _data; }  
}
