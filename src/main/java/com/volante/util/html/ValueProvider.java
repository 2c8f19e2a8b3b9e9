package com.volante.util.html;

import java.lang.reflect.InvocationTargetException;

/**
 * Gives the value that a table column shows for a row object.
 */
public interface ValueProvider {
    /**
     * @param bean the row object
     * @param property the property the column names
     * @throws NoSuchMethodException when the object has no such property
     */
    public Object getValue(Object bean, String property)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
