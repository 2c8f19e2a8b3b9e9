/*
 * Pairs an isNull test with a primitive toLong reader.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a long.
 */
public interface NullableLong {

    boolean isNull();

    long toLong();
}
