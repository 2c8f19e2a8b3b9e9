/*
 * Orders objects opposite to the wrapped comparator by handing it the two arguments swapped, so
 * its negative results become positive.
 */
package com.ixnodor.transform.util;

import java.util.Comparator;

/**
 * The reverse order of another comparator.
 */
public class InverseComparator implements Comparator {

    private final Comparator comparator;

    public InverseComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public int compare(Object o1, Object o2) {
        return comparator.compare(o2, o1);
    }
}
