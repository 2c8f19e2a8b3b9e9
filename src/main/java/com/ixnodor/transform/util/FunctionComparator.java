/*
 * Orders objects by the values a Function maps them to, comparing those values with an optional
 * Comparator or else by their natural ordering.
 */
package com.ixnodor.transform.util;

import java.util.Comparator;

public class FunctionComparator implements Comparator
{
    Function function;
    private Comparator valueComparator;

    public FunctionComparator(Function function) {
        this(function, null);
    }

    public FunctionComparator(Function function, Comparator valueComparator) {
        this.function = function;
        this.valueComparator = valueComparator;
    }

    public int compare(Object o1, Object o2) {
        // Results must be Comparable unless a valueComparator is given; otherwise the cast
        // throws ClassCastException.
        Object value1 = function.apply(o1);
        Object value2 = function.apply(o2);
        // The same reference, including both null, counts as equal, and a null value sorts first;
        // for example, (null, x) gives -1.
        if( value1 == value2 )
            return 0;
        if( value1 == null )
            return -1;
        if( value2 == null )
            return 1;
        if ( valueComparator != null ) {
            return valueComparator.compare(value1, value2);
        }
        return ((Comparable) value1).compareTo(value2);
    }

}
