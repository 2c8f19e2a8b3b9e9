/*
 * Keeps a key-to-value map and its inverse side by side so a lookup can go in either direction.
 */
package com.ixnodor.transform.util;

import java.util.HashMap;
import java.util.Map;

public class BidirectionalMap {

    Map map1 = new HashMap();

    Map map2 = new HashMap();

    public void put(Object key, Object value) {
        map1.put(key, value);
        map2.put(value, key);
    }

    /**
     * Checks the forward map first, so an object present on both sides returns its forward value;
     * a stored null value also falls through to the reverse map.
     */
    public Object get(Object key) {
        Object value = map1.get(key);
        if (value == null) {
            value = map2.get(key);
        }
        return value;
    }

    public void remove(Object key, Object value) {
        map1.remove(key);
        map2.remove(value);
    }

    /**
     * Removes the entry from one side only, leaving its pair in the other map.
     */
    public void remove(Object locKey) {
        if (map1.containsKey(locKey)) {
            map1.remove(locKey);
        } else {
            map2.remove(locKey);
        }
    }

    public Map getForwardMap() {
        return map1;
    }

    public Map getReverseMap() {
        return map2;
    }

    public void swap() {
        Map temp = map1;
        map1 = map2;
        map2 = temp;
    }

    public void clear() {
        map1.clear();
        map2.clear();
    }
}
