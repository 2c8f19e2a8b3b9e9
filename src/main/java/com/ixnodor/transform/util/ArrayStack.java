package com.ixnodor.transform.util;

/**
 * A stack kept in an array list: push adds at the end, pop takes from the end, and get(i) reads
 * the i-th entry from the bottom.
 */
public class ArrayStack extends org.apache.commons.collections.ArrayStack {

    private static final long serialVersionUID = 1L;
}
