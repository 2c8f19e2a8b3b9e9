/*
 * Offers a static join that builds separated lists for SQL text; the private constructor keeps the
 * class from being instantiated.
 */
package com.ixnodor.transform.util.sql;

import java.util.Iterator;

/**
 * String helpers for building SQL text.
 */
public final class StringHelper
{
    private StringHelper()
    {
    }

    /**
     * Joins the string forms of the iterated objects, with the separator between each two.
     * For example " and " over a, b gives "a and b".
     */
    public static String join(String separator, Iterator objects)
    {
        // The first element goes in without a separator and each later one after a separator, so
        // an empty iterator gives "" and a null element appears as "null".
        StringBuffer buf = new StringBuffer();
        if (objects.hasNext())
        {
            buf.append(objects.next());
        }
        while (objects.hasNext())
        {
            buf.append(separator).append(objects.next());
        }
        return buf.toString();
    }
}
