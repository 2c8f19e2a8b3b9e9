/*
 * Pairs an isNull test with a primitive toFloat reader.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a float.
 */
public interface NullableFloat {

    boolean isNull();

    float toFloat();
}
