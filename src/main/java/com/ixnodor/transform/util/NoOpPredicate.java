/*
 * Serves as a predicate that filters nothing out.
 */
package com.ixnodor.transform.util;

/**
 * Accepts every object.
 */
public class NoOpPredicate implements Predicate {

    public boolean evaluate(Object obj) {
        return true;
    }
}
