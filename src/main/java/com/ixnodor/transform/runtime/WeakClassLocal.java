/*
 * Stores one value per class in a weak map, so entries vanish once their class is collected.
 */
package com.ixnodor.transform.runtime;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A value kept per class, that does not keep the class from being unloaded.
 */
public class WeakClassLocal {

    private final Map<Class, Object> values = new WeakHashMap<Class, Object>();

    /**
     * Both methods lock the instance because WeakHashMap is not thread-safe.
     */
    public synchronized Object get(Class cls) {
        return values.get(cls);
    }

    public synchronized void put(Class cls, Object value) {
        values.put(cls, value);
    }
}
