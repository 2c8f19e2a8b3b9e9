/*
 * Collects several values per key by storing an ArrayList under each key.
 */
package com.ixnodor.transform.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map that keeps every value put under a key: get returns the list of the key's values, in the
 * order they were put.
 */
public class MultiHashMap extends HashMap {

    private static final long serialVersionUID = 1L;

    /**
     * Adds the value to the key's list and returns it.
     */
    public Object put(Object key, Object value) {
        List values = (List) super.get(key);
        if (values == null) {
            values = new ArrayList();
            super.put(key, values);
        }
        values.add(value);
        // Returns the value just added; nothing is ever replaced, so there is no previous value to
        // return.
        return value;
    }
}
