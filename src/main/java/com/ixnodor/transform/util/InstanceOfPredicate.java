package com.ixnodor.transform.util;

/**
 * Predicate to test if an object is of a particular class.
 */
public class InstanceOfPredicate implements Predicate {
    Class cls;

    /**
     * Creates a new instance of InstanceOfPredicate
     */
    public InstanceOfPredicate(Class cls) {
        this.cls = cls;
    }

    /**
     * Return true if the element is an instance for the class
     */
    @Override
    public boolean evaluate(Object obj) {
        // A null object gives false.
        return cls.isInstance(obj);
    }
}
