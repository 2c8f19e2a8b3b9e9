/*
 * Combines two predicates with short-circuit AND, so p2 runs only when p1 accepts the object.
 */
package com.ixnodor.transform.util;

public class AndPredicate implements Predicate{
    Predicate p1, p2;
    
    public AndPredicate(Predicate p1, Predicate p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public boolean evaluate(Object obj) {
        return p1.evaluate(obj) && p2.evaluate(obj);
    }
}
