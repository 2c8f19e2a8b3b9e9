/*
 * Inverts another predicate's result.
 */
package com.ixnodor.transform.util;

/**
 * True where the wrapped predicate is false.
 */
public class NotPredicate implements Predicate {

    private final Predicate predicate;

    /**
     * A null predicate is stored as given, and evaluate then throws NullPointerException.
     */
    public NotPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    public boolean evaluate(Object obj) {
        return !predicate.evaluate(obj);
    }
}
