package com.ixnodor.transform.util;

/**
 * A test on a pair of objects.
 */
public interface BinaryPredicate {

    boolean match(Object obj1, Object obj2);
}
