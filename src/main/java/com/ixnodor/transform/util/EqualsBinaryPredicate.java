package com.ixnodor.transform.util;

/**
 * Matches two objects that are equal; two nulls match.
 */
public class EqualsBinaryPredicate implements BinaryPredicate {

    public static final EqualsBinaryPredicate INSTANCE = new EqualsBinaryPredicate();

    public boolean match(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
}
