/*
 * Supplies an insertion-ordered set; a set built from a collection takes that collection's
 * iteration order.
 */
package com.ixnodor.transform.util;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A hash set that iterates in the order in which its elements were first added.
 */
public class SequencedHashSet extends LinkedHashSet {

    private static final long serialVersionUID = 1L;

    public SequencedHashSet() {
        super();
    }

    public SequencedHashSet(Collection c) {
        super(c);
    }
}
