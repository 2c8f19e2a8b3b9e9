package com.ixnodor.transform.util;

/**
 * To be used only with Comparable objects.
 */
public class LessPredicate implements Predicate {
    private Object value;

    /**
     * Creates a new instance of LessPredicate
     */
    public LessPredicate(Object value) {
        this.value = value;
    }

    /**
     * Return true if object is less than the value
     */
    @Override
    public boolean evaluate(Object obj) {
        // Throws ClassCastException for a non-Comparable object. Gives true when obj sorts before
        // the stored value.
        Comparable cobj = (Comparable) obj;
        return cobj.compareTo(value) < 0;
    }
}
