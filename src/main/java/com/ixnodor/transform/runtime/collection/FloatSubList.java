/*
 * Presents the index range from startIndex up to endIndex of another FloatList as a list of its
 * own. Reads go to the base list at the shifted index, and writes are forwarded there as well. A
 * private copy of the range is kept in data for getData. Each call first compares the base's
 * _modCount with subModCount, the count this view last recorded, and throws on a mismatch.
 */
package com.ixnodor.transform.runtime.collection;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

class FloatSubList extends FloatList {

    FloatList baseList;
    int startIndex;
    int size;
    float[] data;
    int subModCount;

    FloatSubList(FloatList baseList, int startIndex, int endIndex) {
        // OR-ing the two indexes gives a negative result exactly when either one is negative, so
        // one test covers both; for example, from 1 to 4 on a base of size 4 passes and gives size
        // 3.
        if ((startIndex | endIndex) < 0 || startIndex > endIndex || endIndex > baseList.size() || startIndex > baseList.size()) {
            throw new IndexOutOfBoundsException("Should be at least 0 and less than " + baseList.size() 
                                                + ", found 'fromIndex' " + startIndex + " and 'toIndex' " + endIndex);
        }
        this.baseList = baseList;
        this.startIndex = startIndex;
        this.size = endIndex - startIndex;
        this.subModCount = baseList._modCount;
        this.data = new float[size];
        addElements();
    }

    /**
     * Copies base positions startIndex through startIndex + size - 1 into data, which must already
     * hold size slots.
     */
    void addElements() {
        for (int i = 0 ; i < size ; i++) {
            this.data[i] = baseList.getValue(startIndex + i);
        }
    }

    // Reads through to the base list, offset by the start index.
    public float getValue(int index) {
        checkForComodification();
        // Checked against the view's size, not the base's; with startIndex 2, index 1 reads base
        // index 3.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return this.baseList.getValue(startIndex + index);
    }

    // Boxes the primitive value through "toObject".
    public Object get(int index) {
        checkForComodification();
        return toObject(getValue(index));
    }
    
    public void add(int index, float element) {
        checkForComodification();
        this.baseList.add(startIndex + index, element);
        size++;
        // Taking the base's count after the insert keeps this view's own write from tripping the
        // check; data is then reallocated and refilled from the base.
        subModCount = baseList._modCount;
        _modCount++;
        data = new float[size];
        addElements();
    }

    // Implementation methods defined in FloatList
    
    public FloatList subListImpl(int fromIndex, int toIndex) {
        // A nested view uses this view as its base, so its offsets add to startIndex and its check
        // follows this view's _modCount.
        return new FloatSubList(this, fromIndex, toIndex);
    }

    public int size() {
        return size;
    }

    public float[] getData() {
        return data;
    }

    public void clear() {
        checkForComodification();
        int s = size();
        for (int i = 0; i < s; i++) {
            // Each removal shifts the next element of the range into startIndex; with startIndex 2
            // and size 3, base index 2 is removed three times.
            baseList.removeElementAt(startIndex);
        }
        subModCount = baseList._modCount;
        size = 0;
        data = Arrays.copyOf(data, size);
        _modCount++;
    }

    public float removeElementAt(int index) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        // Removing index 1 from a view of size 4 slides 2 elements left, after which the copy is
        // cut to the new size.
        int numtomove = size - index - 1;
        if (numtomove > 0) {
            System.arraycopy(data, index + 1, data, index, numtomove);
        }
        size--;
        data = Arrays.copyOf(data, size);
        subModCount++;
        _modCount++;
        return baseList.removeElementAt(index + startIndex);
    }

    public float set(int index, float element) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        // The copy is patched in place, and the base's own return value is passed back.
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
