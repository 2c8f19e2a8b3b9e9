/*
 * Raw Map plus a removal method taking both key and value.
 */
package com.ixnodor.transform.util;

import java.util.Map;

/**
 * Present a map
 */
public interface MultiMap extends Map {

    Object remove_2(Object key, Object value);
}
