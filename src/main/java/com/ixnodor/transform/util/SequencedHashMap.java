/*
 * Adds access by position to an insertion-ordered map, giving the key or the value at a given
 * index.
 */
package com.ixnodor.transform.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map that keeps its entries in the order in which their keys were first put. Putting an
 * existing key replaces its value and keeps its place.
 */
public class SequencedHashMap extends LinkedHashMap {

    private static final long serialVersionUID = 1L;

    public SequencedHashMap() {
        super();
    }

    public SequencedHashMap(int initialSize) {
        super(initialSize);
    }

    public SequencedHashMap(Map m) {
        super(m);
    }

    /**
     * The key at the given position.
     */
    public Object get(int index) {
        return entryAt(index).getKey();
    }

    /**
     * The value at the given position.
     */
    public Object getValue(int index) {
        return entryAt(index).getValue();
    }

    /**
     * Walks the entry iterator from the start, so each call costs time in proportion to the index,
     * and looping get(i) over all entries is quadratic. For a map of 3 entries, index 3 throws
     * with the message "3 >= 3".
     */
    private Map.Entry entryAt(int index) {
        if (index < 0 || index >= size()) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size());
        }
        Iterator it = entrySet().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return (Map.Entry) it.next();
    }
}
