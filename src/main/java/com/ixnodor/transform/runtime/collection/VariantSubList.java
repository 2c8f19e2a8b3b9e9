/*
 * Keeps a live window on a range of a base VariantList. Each call first compares the base's
 * _modCount with the snapshot in subModCount, then forwards to the base with startIndex added.
 * Afterwards it takes the snapshot again and raises its own _modCount, so views made on this one
 * see the change. After each change data is rebuilt or trimmed, so getData matches the range.
 */
package com.ixnodor.transform.runtime.collection;

import com.ixnodor.transform.runtime.Variant;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

/**
 * A view over the range [startIndex, endIndex) of a base VariantList. Reads and inserts go through
 * to the base, and data is a copy of the range for getData.
 */
class VariantSubList extends VariantList {

    VariantList baseList;
    int startIndex, size;
    Variant data[];
    int subModCount;

    VariantSubList(VariantList baseList, int startIndex, int endIndex) {
        // The OR of the two indexes is negative when either one is, so one test covers both; e.g.
        // a startIndex of -1 gives a negative result.
        if ((startIndex | endIndex) < 0 || startIndex > endIndex || endIndex > baseList.size()
                || startIndex > baseList.size())
            throw new IndexOutOfBoundsException(
                    "Should be at least 0 and less than " + baseList.size()
                            + ", found 'fromIndex' " + startIndex + " and 'toIndex' "
                            + endIndex);

        this.baseList = baseList;
        this.startIndex = startIndex;
        size = endIndex - startIndex;
        // Snapshot of the base's count; any change made to the base outside this view makes later
        // calls throw ConcurrentModificationException.
        subModCount = baseList._modCount;
        data = new Variant[size];
        addElements();
    }

    void addElements() {
        for (int i = 0; i < size; i++)
            data[i] = baseList.getValue(startIndex + i);
    }

    public Variant getValue(int index) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return baseList.getValue(startIndex + index);
    }

    public Object get(int index) {
        checkForComodification();
        return getValue(index);
    }

    public void add(int index, Variant element) {
        checkForComodification();
        baseList.add(startIndex + index, element);
        size++;
        // The base's add raised the base's count, so the snapshot is taken again after it;
        // otherwise the next call here would throw.
        subModCount = baseList._modCount;
        _modCount++;
        data = new Variant[size];
        addElements();
    }

    public VariantList subListImpl(int fromIndex, int toIndex) {
        return new VariantSubList(this, fromIndex, toIndex);
    }

    public int size() {
        return size;
    }

    public Variant[] getData() {
        return data;
    }

    public void clear() {
        checkForComodification();
        int s = size();
        for (int i = 0; i < s; ++i) {
            // Each removal shifts the next element down to startIndex, so removing there s times
            // empties the range; e.g. with s = 3 it removes three times at the same index.
            baseList.removeElementAt(startIndex);
        }
        subModCount = baseList._modCount;
        size = 0;
        data = Arrays.copyOf(data, size);
        _modCount++;
    }

    public Variant removeElementAt(int index) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }

        // The number of elements after index that shift left; e.g. size 5 and index 1 moves 3 of
        // them, then copyOf drops the repeated last slot.
        int numtomove = (size - index) - 1;
        if (numtomove > 0) {
            System.arraycopy(data, index + 1, data, index, numtomove);
        }

        size--;
        data = Arrays.copyOf(data, size);
        Variant removed = baseList.removeElementAt(index + startIndex);
        subModCount = baseList._modCount;
        _modCount++;
        return removed;
    }

    public Variant set(int index, Variant element) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        data[index] = element;
        Variant oldval = baseList.set(index + startIndex, element);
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
