package com.ixnodor.transform.runtime.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A sequence of byte arrays
 *
 */
public class BinaryList extends AbstractValueList
implements ValueList, Serializable, Comparable, Cloneable {

    /**
     * Constructs an empty list with an initial capacity of eight.
     */
    public BinaryList ()
    {
        this (8);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the backing array.
     */
    public BinaryList (int initialCapacity)
    {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("capacity " + initialCapacity);

        _data = new byte[initialCapacity][];
        _size = 0;
    }
    /**
     * Constructs a list initialized from the given array.
     */
    public BinaryList (byte[] array[])
    {
        // The given array becomes the backing store without copying, so writes through the list or
        // the array are seen by both. Since its length equals the size, the first append moves the
        // elements into a new, larger array.
        _data = array;
        _size = array.length;
    }
    /**
     * Constructs a list initialized from the given list.
     */
    public BinaryList(BinaryList list)
    {
        // Only the outer array is copied; the byte arrays themselves are shared with the source.
        // Just the first size() slots are taken, so the new capacity equals the source size.
        _size = list.size();
        _data = new byte[_size][];
        System.arraycopy(list.getData(), 0, _data, 0, _size);
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param element the element to be appended to this list.     
     * @return returns this list.
     */
    public BinaryList add (byte[] element)
    {
    	add(this.size(),element);
    	return this;
    }
    /**
     * Appends the specified element to the specified index of this list.
     *
     * @param element the element to be appended to this list.     
     * @param index list index
     */
    public void add (int index, byte[] element)
    {
        // index may equal size(), which appends; anything outside [0, size()] throws
        // IndexOutOfBoundsException before the list changes.
        checkRangeIncludingEndpoint(index);
        incrModCount();
        
        ensureCapacity(_size + 1);

        // The tail shifts right by one to open the slot. For example, size 3 and index 1 moves
        // elements 1..2 to 2..3; at index == size nothing moves.
        int numtomove = _size - index;
        System.arraycopy(_data, index, _data, index + 1, numtomove);

        _data[index] = element;
        ++_size;
    }
    /**
     * Appends the specified object, conform the typed interface,  to the specified 
     * index of this list.
     *
     * @param element the element to be appended to this list.     
     * @param index list index
     */    
    public void add (int index, Object element)
    {
    	add(index, this.fromObject(element));
    }
    /**
     * Appends the specified elements to the end of this list.
     *
     * @param list the element to be appended to this list.
     * @return returns this list.
     */
    public BinaryList addAll (BinaryList list)
    {
        byte[] val;
        int i, n = list.size();
        // Elements are appended in order and the byte arrays are shared, not copied.
        for (i=0; i < n; i++) {
            val = list.getValue(i);
            this.add(val);
        }
        return this;
    }
    public byte[]  getValue (int index)
    {
        checkRange(index);

        return _data[index];
    }
    /**
     * Returns a typed object based on the byte array, <br>
     * this method shall be used for interface conformity in "get" methods.
     *
     * @param index the index of the element.
     */
    public Object get (int index)
    {
        return this.getValue(index);
        
    }
    
    /**
     * Returns an object based on the byte array, <br>
     * this method shall be used for interface conformity.     
     */
    public Object toObject(byte[] val)
    {
    	return val;
    }
    /**
     * Returns the byte array based on the object, <br>
     * this method shall be used for interface conformity.     
     */
    public byte[]  fromObject(Object val)
    {
    	// A value that is not a byte array throws ClassCastException; null passes through.
    	return (byte[])val;
    }    
    public int size ()
    {
        return _size;
    }

    public void clear ()
    {
        incrModCount();
        // Slots are nulled so the removed arrays can be collected; the backing array keeps its
        // capacity.
        int size = _size;
        _size = 0;
        for (int i = 0; i < size; i++)
          _data[i] = null;
    }

    /**
     * Remove an element to this list.
     *
     * <p>
     *
     * @return the wrapped element.
     */
    public Object remove (int index)
    {
        return this.toObject(this.removeElementAt(index));
    }
    
    /**
     * Removes the specified element to this list.
     *
     * <p>
     *
     * @param index the element to be removed from this list.
     * @return the wrapped element.
     *
     * @throws IndexOutOfBoundsException if the <i>index</i> is negative
     *         or not less than the size of this list.
     */
    public byte[]  removeElementAt (int index)
    {
        checkRange(index);
        incrModCount();

        byte[] oldval = _data[index];
        // This is the number of elements after index that slide left by one. For example, size 5
        // and index 1 moves 3; removing the last element moves none.
        int numtomove = _size - index - 1;

        if (numtomove > 0)
          System.arraycopy(_data, index + 1, _data, index, numtomove);

        --_size;
        return oldval;
        
    }
    /**
     * Sets the element at the specified index.
     *
     * <p>
     *
     * @param index the index at which the element is to be set.
     *
     * @param element the element to be set.
     *
     * @return the previous element at this index.
     *
     * @exception IndexOutOfBoundsException if <var>index</var> is not in
     *		the range <code>[0; size()-1]</code>.
     */
    public Object set (int index, Object element)
    {
        return this.toObject(this.set(index, this.fromObject(element)));
    }

    public byte[] set (int index,  byte[] element)
    {
        checkRange(index);
        incrModCount();
        byte[] oldval = _data[index];
        _data[index] = element;
        return oldval;
    }    
    /**
     * Returns true if and only if the list contains the specified element.
     */
    public boolean contains (Object element)
    {
       // An argument that is not a byte array throws ClassCastException instead of returning
       // false.
       return this.indexOf((byte[])element) != -1;
    }
    /**
     * Returns true if and only if the list contains the specified element.
     */
    public boolean contains (byte[] element)
    {
    	return this.indexOf(element) != -1;
    }

    public boolean intersects (BinaryList thatList)
    {
    	byte[] val1,val2;
        int size = size();
        for (int j = 0; j < thatList.size(); j++) {
        	val2 = thatList.getValue(j);
            for (int i = 0; i < size; i++) {
               val1 = this.getValue(i);
                if (this.equals(val1,val2)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean equals (byte[] first,byte[] second)
    {
        // Comparison is by content: two distinct arrays holding the same bytes are equal, and null
        // equals only null.
        return Arrays.equals(first, second);
    }
    /**
     * Returns the index in this list of the first occurrence of the specified element, or -1
     * if this List does not contain this element.
     * @param element the element to search for.
     */
    public int indexOf(byte[]  element)
    {
        byte[] val;
        int size = size();
    	for (int i = 0; i < size; i++) {
    		val = this.getValue(i);
    		if(this.equals(val,element)) 
    			return i;
        }
    	return -1;
    }
    
    /**
     * Returns the index in this list of the last occurrence of the specified element, 
     * or -1 if this List does not contain this element.
     * @param element the element to search for.
     */
    public int lastIndexOf(byte[]  element){
    	byte[] val;
    	//Note the decrement. that is essential.
    	for (int i = size() - 1; i >= 0; --i) {
    		val = this.getValue(i);
    		if(this.equals(val,element)) 
    			return i;
    	}
    	return -1;
    }

    public BinaryList sort ()
    {
        BinaryList list = new BinaryList(this);
        Arrays.sort(list.getData(), 0, list.size(), new Comparator() {
            public int compare(Object a, Object b) {
                return compareBytes((byte[])a, (byte[])b);
            }
        });
        return list;
    }

    /**
     * Return a list of unique elements. The list itself is not modified.
     */
    public BinaryList unique ()
    {
        // Keeps the first occurrence of each value, in original order. Duplicates are found by
        // content, so each add scans the whole result.
        BinaryList toRet = new BinaryList();
        
        toRet.addIfNoExists(this);
        return toRet;
    }
    
    public BinaryList union (BinaryList thatList)
    {
        BinaryList toRet = new BinaryList();
        toRet.addIfNoExists(this);
        toRet.addIfNoExists(thatList);
        return toRet;
    }

    public BinaryList intersection (BinaryList thatList)
    {
        BinaryList toRet = new BinaryList();
        // Each value common to both lists appears once, in the order it first appears in this
        // list.
        toRet.addIfExistsBoth(this,thatList);
        toRet.addIfExistsBoth(thatList,this);
        
        return toRet;
    }
    
    /**
     * Return a list of unique elements that are in this list but not in the passed list. 
     * The list itself is not modified.
     */
    public BinaryList subtract (BinaryList thatList)
    {
        BinaryList toRet = new BinaryList();
        byte[] element;
        BinaryList firstList =this;
        int size = firstList.size();        
            for (int j = 0; j < size; j++) {
                element = firstList.getValue(j);
                // Order follows this list and each value appears at most once, e.g. [a, b, a, c]
                // minus [c] gives [a, b].
                if (!thatList.contains(element) && !toRet.contains(element)) {
                    toRet.add(element);
                }
            }
        return toRet;        
    }
    
    public boolean containsAll (BinaryList thatList)
    {
    	int thatSize = thatList.size();
        for (int i = 0; i < thatSize; i++) {
            if (!this.contains(thatList.getValue(i))) {
                return false;
            } 
        }
        return true;
    }
    public boolean containsAny (BinaryList thatList)
    {
    	int thatSize = thatList.size();
        for (int i = 0; i < thatSize; i++) {
            if (this.contains(thatList.getValue(i))) {
                return true;
            } 
        }
        return false;
    }
    
    public boolean equalsAll (BinaryList thatList)
    {
        // This compares as sets, ignoring order and repeat counts, so [a, a, b] equalsAll [b, a]
        // is true.
        return containsAll(thatList) && thatList.containsAll(this);
    }        

    /**
     * Add only if exists in both the lists.
     * @param secondList 
     */
    private void addIfExistsBoth(BinaryList firstList,BinaryList secondList)
    {
           byte[] element;
           int size = firstList.size();
            for (int j = 0; j < size; j++) {
                element = firstList.getValue(j);
                if (secondList.contains(element) && !this.contains(element)) {
                    this.add(element);
                }
            }        
    }
    
    /**
     * Adds the elements of the given list that are not yet in this list.
     * @param thatList
     */
    private void addIfNoExists(BinaryList thatList)
    {
           byte[] element;
           int size = thatList.size();
            for (int j = 0; j < size; j++) {
                element = thatList.getValue(j);
                if (!this.contains(element)) {
                    this.add(element);
                }
            }        
    }

    public boolean equals (Object that)
    {
        if (this == that) {
            return true;
        }
        else if (that instanceof BinaryList) {
        	BinaryList thatList = (BinaryList)that;
            // Unlike equalsAll, this is positional: both lists need the same size and equal
            // content at every index.
            if (this.size() != thatList.size()) {
                return false;
            }

            int size = size();
            for (int i = 0; i < size; i++) {
                if (!this.equals(this.getValue(i),thatList.getValue(i))) {
                    return false;
                }
             }

            return true;
        }
        else {
            return false;
        }
    }

    public int compareTo (Object that)
    {
        if (this == that) {
            return 0;
        }

        // An argument that is not a BinaryList throws ClassCastException.
        BinaryList thatList = (BinaryList)that;
        int size1 = this.size();
        int size2 = thatList.size();
        int size = Math.min(size1, size2);
        for (int i = 0; i < size; i++) {
            int c = compareBytes(this.getValue(i), thatList.getValue(i));
            if (c != 0) {
                return c;
            }
        }
        // When all shared positions are equal, the result is the difference in sizes, e.g. 3
        // elements against 5 gives -2.
        return size1 - size2;
    }

    private static int compareBytes(byte[] a, byte[] b)
    {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) return a[i] - b[i];
        }
        return a.length - b.length;
    }

    public int hashCode ()
    {
    	// Uses the java.util.List hash scheme with each element hashed by content, so lists that
    	// are equal hash alike. An empty list hashes to 1.
    	int calc = 1;
        int size = size();
         for (int i = 0; i < size; i++) {
            calc = 31*calc + Arrays.hashCode(this.getValue(i));
         }
         return calc;
    }

    public String toString ()
    {
        StringBuffer buf = new StringBuffer();
        int size = this.size();
        buf.append("[");
        for (int i = 0; i < size; i++) {
            buf.append(this.getValue(i));
            if (i < (size - 1)) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return buf.toString();
    }  
    
    /**
     * Increases the capacity of this <tt>BinaryList</tt> instance, if
     * necessary, to ensure  that it can hold at least the number of
     * elements specified by the minimum capacity argument.
     *
     * @param   mincap   the desired minimum capacity.
    */
    public void ensureCapacity(int mincap)
    {
        // The count rises on every call, even when no growth is needed, so open sublists treat it
        // as a modification.
        incrModCount();
        if (mincap > _data.length) {
          // Capacity grows by half plus one, e.g. 8 to 13 and 0 to 1; if that is still below
          // mincap, mincap is used.
          int newcap = (_data.length * 3)/2 + 1;
          byte[] olddata[] = _data;
          _data = new byte[newcap < mincap ? mincap : newcap][];
          System.arraycopy(olddata, 0, _data, 0, _size);
        }
    }

    public Object clone()
    {
        BinaryList list = (BinaryList) super.clone();
        list._data = _data.clone();
        return list;
    }

    /**
     * Trims the capacity of this <tt>BinaryList</tt> instance to be the
     * list's current size.  An application can use this operation to minimize
     * the storage of an ArrayList instance.
     */
    public void trimToSize()
    {
        incrModCount();
        if (_size < _data.length) {
          byte[] olddata[] = _data;
          _data = new byte[_size][];
          System.arraycopy(olddata, 0, _data, 0, _size);
        }
    }
    
    private void writeObject (ObjectOutputStream out) throws IOException
    {
        // _size and _modCount go out here. _data is transient, so its capacity and then only the
        // live elements are written by hand.
        out.defaultWriteObject();
        out.writeInt(_data.length);
        for (int i = 0; i < _size; i++) {
            out.writeObject(_data[i]);
        }
    }
    
    private void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Reading must follow the write order: capacity first, then exactly _size elements. Slots
        // beyond _size stay null.
        _data=new byte[in.readInt()][];
        for (int i = 0; i < _size; i++) {
            _data[i] = (byte[]) in.readObject();
        }
    }
    
    private final void checkRange(int index)
    {
        // Reads, sets and removes need an index in [0, size()).
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException
              ("Should be at least 0 and less than " + size() +
               ", found " + index);
        }
    }

    private final void checkRangeIncludingEndpoint (int index)
    {
        // Insert positions also include size() itself, the append position.
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException
              ("Should be at least 0 and at most " + size() +
               ", found " + index);
        }
    }
    
    /**
     * gets the modification count
     */
    protected int getModCount() 
    {   
        return _modCount; 
    }
    
    /**
     * increments the modification count
     */
    protected void incrModCount() 
    { 
        _modCount++; 
    }

    public BinaryList  subListImpl (int fromIndex, int toIndex) {
        // The sublist reads through to this list and throws ConcurrentModificationException once
        // this list changes other than through it.
        return new BinarySubList(this,fromIndex,toIndex);
    }
    public byte[][] getData() { return _data;  }
    /*
     * Modification count, used by sub lists to detect concurrent modification
     */
    protected int _modCount = 0;
    
    /**
     * The array used to store {@code element}s added to this list.
     *
     */
    private transient byte[][] _data = null;

    /**
     * This is the count of live elements; slots from _size up to _data.length are spare capacity.
     */
    private int _size = 0;
    

}
