package com.ixnodor.transform.util;

/**
 * A map that keeps every value put under a key: get returns the list of the key's values, in the
 * order they were put.
 */
public class MultiHashMap extends org.apache.commons.collections.MultiHashMap {

    private static final long serialVersionUID = 1L;
}
