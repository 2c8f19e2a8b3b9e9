/*
 * Gives a live view of the range startIndex up to endIndex of a BinaryList. getValue reads through
 * to the base list at startIndex + index, while add, set, removeElementAt and clear write to the
 * base list and then update the local snapshot in data. Before each operation, subModCount is
 * compared with the base list's _modCount, and a mismatch throws ConcurrentModificationException.
 */
package com.ixnodor.transform.runtime.collection;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

class BinarySubList extends BinaryList {

    BinaryList baseList;
    int startIndex;
    int size;
    byte[][] data;
    int subModCount;
       
    BinarySubList (BinaryList baseList, int startIndex, int endIndex) {
        //Don't allow negative sizes
        if ((startIndex | endIndex ) < 0 || startIndex > endIndex || endIndex > baseList.size() || startIndex > baseList.size() )
        {
            throw new IndexOutOfBoundsException
                    ("Should be at least 0 and less than " + baseList.size() +
                    ", found 'fromIndex' " + startIndex + " and 'toIndex' " + endIndex);
        }
        this.baseList = baseList;
        this.startIndex = startIndex;
        this.size = endIndex - startIndex;
        subModCount = this.baseList._modCount;
        data = new byte[size][];
        addElements();
    }
    
    void addElements() {
        for (int i = 0; i < size; i++) {
            data[i] = baseList.getValue(startIndex + i);
        }
    }
        
    public byte[] getValue (int index) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return baseList.getValue(startIndex + index);
    }
         
    public Object get (int index) {
        checkForComodification();
        return getValue(index);
    }
         
    public void add (int index, byte[] element) {
        checkForComodification(); 
        baseList.add(startIndex + index,element);
        size++;
        // Re-reads the base count instead of adding one, because BinaryList.add raises it twice:
        // once itself and once in ensureCapacity.
        subModCount = baseList._modCount;
        // Raising this view's own count lets views built on it by subListImpl detect the change.
        _modCount++;
        data = new byte[size][];            
        addElements();
    }
    
    public BinaryList  subListImpl (int fromIndex, int toIndex) {
        return new BinarySubList(this,fromIndex,toIndex);
    } 
        
    public int size () {
        return size;
    }

    /**
     * Returns the snapshot, so the BinaryList copy constructor, and sort through it, copy this
     * view's elements rather than the whole base array.
     */
    public byte[][] getData() { return data;  }

    public void clear ()
    {
        checkForComodification();
        
        int s = size();
        for (int i = 0; i < s; i++) {
            // Always removes at startIndex because each removal shifts the next element of the
            // range into that slot; a size of 3 removes base[startIndex] three times.
            baseList.removeElementAt(startIndex);
        }
        subModCount = baseList._modCount;
        size = 0;
        data = Arrays.copyOf(data, size);
        _modCount++;
    }
    
    public byte[] removeElementAt (int index)
    {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }

        int numtomove = size - index - 1;

        if (numtomove > 0)
          System.arraycopy(data, index + 1, data, index, numtomove);

        size--;
        data = Arrays.copyOf(data, size);
        // This matches the single increment that BinaryList.removeElementAt makes on the base,
        // keeping the two counts equal.
        subModCount++;
        _modCount++;
        return baseList.removeElementAt(index + startIndex);        
    }

    public byte[] set (int index, byte[] element)
    {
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
        if (this.baseList._modCount != this.subModCount) {
            throw new ConcurrentModificationException();
        }
    }

}
