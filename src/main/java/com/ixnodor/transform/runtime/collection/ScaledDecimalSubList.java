/*
 * Presents the half-open window [startIndex, endIndex) of another ScaledDecimalList and passes
 * reads and writes through to it, shifting each index by startIndex. A snapshot array of the
 * window is kept for getData and is rebuilt or patched after each change made through this view.
 * Each operation first compares the base list's _modCount with the recorded value, so a base
 * change made by other means raises ConcurrentModificationException; the view re-records the count
 * after its own changes.
 */
package com.ixnodor.transform.runtime.collection;

import com.ixnodor.transform.lang.ScaledDecimal;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

class ScaledDecimalSubList extends ScaledDecimalList {

    /**
     * The viewed list; when subListImpl nests views this is another sub-list, whose own _modCount
     * is the one tracked here.
     */
    ScaledDecimalList baseList;
    int startIndex, size;
    /**
     * Snapshot returned by getData; getValue reads the base list instead.
     */
    ScaledDecimal data[];
    int subModCount;

    ScaledDecimalSubList(ScaledDecimalList baseList, int startIndex, int endIndex) {
        // ORing both indexes is negative when either is, e.g. -1 | 3 = -1, so one test rejects
        // both; start == end == base size gives an empty view.
        if ((startIndex | endIndex) < 0 || startIndex > endIndex || endIndex > baseList.size()
                || startIndex > baseList.size())
            throw new IndexOutOfBoundsException(
                    "Should be at least 0 and less than " + baseList.size()
                            + ", found 'fromIndex' " + startIndex + " and 'toIndex' "
                            + endIndex);

        this.baseList = baseList;
        this.startIndex = startIndex;
        size = endIndex - startIndex;
        subModCount = baseList._modCount;
        data = new ScaledDecimal[size];
        addElements();
    }

    /**
     * Callers must first size data to the current size.
     */
    void addElements() {
        for (int i = 0; i < size; i++)
            data[i] = baseList.getValue(startIndex + i);
    }

    public ScaledDecimal getValue(int index) {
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

    /**
     * Index bounds are left to the base list's add; the snapshot is rebuilt whole because every
     * later element shifts.
     */
    public void add(int index, ScaledDecimal element) {
        checkForComodification();
        baseList.add(startIndex + index, element);
        size++;
        // Copied from the base rather than incremented, so the sync holds however many times the
        // base's add raised its count.
        subModCount = baseList._modCount;
        _modCount++;
        data = new ScaledDecimal[size];
        addElements();
    }

    /**
     * Indexes are shifted twice, and this view's _modCount guards the inner view.
     */
    public ScaledDecimalList subListImpl(int fromIndex, int toIndex) {
        return new ScaledDecimalSubList(this, fromIndex, toIndex);
    }

    public int size() {
        return size;
    }

    public ScaledDecimal[] getData() {
        return data;
    }

    public void clear() {
        checkForComodification();
        int s = size();
        for (int i = 0; i < s; ++i) {
            // Always removes at startIndex: each removal shifts the rest of the window down, e.g.
            // 3 removals from a window starting at 2 delete base positions 2, 3 and 4.
            baseList.removeElementAt(startIndex);
        }
        subModCount = baseList._modCount;
        size = 0;
        data = Arrays.copyOf(data, size);
        _modCount++;
    }

    public ScaledDecimal removeElementAt(int index) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }

        // Count of elements after index, e.g. size 5 and index 1 gives 3.
        int numtomove = (size - index) - 1;
        if (numtomove > 0) {
            System.arraycopy(data, index + 1, data, index, numtomove);
        }

        size--;
        data = Arrays.copyOf(data, size);
        ScaledDecimal removed = baseList.removeElementAt(index + startIndex);
        subModCount = baseList._modCount;
        _modCount++;
        return removed;
    }

    public ScaledDecimal set(int index, ScaledDecimal element) {
        checkForComodification();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        data[index] = element;
        ScaledDecimal oldval = baseList.set(index + startIndex, element);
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
