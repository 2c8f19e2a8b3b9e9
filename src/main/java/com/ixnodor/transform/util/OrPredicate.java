/*
 * Combines two predicates with short-circuit OR; p2 runs only when p1 rejects the object.
 */
package com.ixnodor.transform.util;

public class OrPredicate implements Predicate {

    Predicate p1;
    Predicate p2;

    public OrPredicate(Predicate p1, Predicate p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public boolean evaluate(Object obj) {
        return p1.evaluate(obj) || p2.evaluate(obj);
    }
}
