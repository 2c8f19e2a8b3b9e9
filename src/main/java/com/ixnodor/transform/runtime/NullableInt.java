/*
 * Pairs an isNull test with a primitive toInt reader.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as an int.
 */
public interface NullableInt {

    boolean isNull();

    int toInt();
}
