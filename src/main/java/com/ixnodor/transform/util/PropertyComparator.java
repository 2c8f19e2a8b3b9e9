/*
 * Passes a PropertyFunction built from the property name, together with the value comparator, to
 * FunctionComparator, where the ordering happens.
 */
package com.ixnodor.transform.util;

import java.util.Comparator;

/**
 * Orders beans by the value of one of their properties, compared with the given comparator.
 */
public class PropertyComparator extends FunctionComparator {

    public PropertyComparator(String propertyName, Comparator valueComparator) {
        super(new PropertyFunction(propertyName), valueComparator);
    }
}
