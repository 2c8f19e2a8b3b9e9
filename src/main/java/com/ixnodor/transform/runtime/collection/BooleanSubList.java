/*
 * Gives a live view of the range startIndex up to endIndex of a BooleanList. getValue reads
 * through to the base list at startIndex + index, while add, set, removeElementAt and clear write
 * to the base list and then update a local boolean snapshot returned by getData. Before each
 * operation, the base list's _modCount is compared with subModCount, and a mismatch raises
 * ConcurrentModificationException. Each write also raises this view's own _modCount, so views made
 * on this one by subListImpl notice it.
 */
package com.ixnodor.transform.runtime.collection;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

class BooleanSubList extends BooleanList {

    BooleanList baseList;
    int startIndex;
    int size;
    boolean[] data;
    int subModCount;
            
    BooleanSubList (BooleanList baseList, int startIndex, int endIndex) {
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
        data = new boolean[size];
        addElements();
    }
    
    void addElements() {
        for (int i = 0; i < size; i++) {
            data[i] = baseList.getValue(startIndex + i);
        }
    }
        
    public boolean  getValue (int index) {
        checkForComodification(); 
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return baseList.getValue(startIndex + index);
    }
         
    public Object get (int index) {
        checkForComodification();
        return this.toObject(getValue(index));
    }
         
    public void add (int index, boolean element) {
        checkForComodification(); 
        baseList.add(startIndex +  index,element);
        size++;
        // Takes the base count afresh rather than adding one, whatever number of increments the
        // base add made.
        subModCount = baseList._modCount;
        _modCount++;
        // The snapshot is rebuilt from the base because the insert shifted every later element of
        // the range.
        data = new boolean[size];            
        addElements();
    }

    public BooleanList  subListImpl (int fromIndex, int toIndex) {
        return new BooleanSubList(this,fromIndex,toIndex);
    } 
        
    public int size () {
        return size;
    }

    public boolean[] getData() { return data;  }

    public void clear ()
    {
        checkForComodification();
        
        int s = size();
        for (int i = 0; i < s; i++) {
            // Removing at startIndex s times empties the range, since each removal moves the next
            // element into that slot.
            baseList.removeElementAt(startIndex);
        }
        subModCount = baseList._modCount;
        size = 0;        
        data = Arrays.copyOf(data, size);
        _modCount++;
    }
       
    public boolean removeElementAt (int index)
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
        // Adds one to stay in step with the base count; this relies on the base removeElementAt
        // below raising it by exactly one, otherwise the next access throws.
        subModCount++;
        _modCount++;
        return baseList.removeElementAt(index + startIndex);        
    }

    public boolean set (int index, boolean element)
    {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        data[index] = element;
        // Same pairing as in removeElementAt: the base set call is expected to raise its count by
        // one.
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
