/*
 * Defines the single test that NotPredicate, NoOpPredicate and other filters implement.
 */
package com.ixnodor.transform.util;

/**
 * A test on one object.
 */
public interface Predicate {

    boolean evaluate(Object obj);
}
