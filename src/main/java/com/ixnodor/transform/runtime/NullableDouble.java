package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a double.
 */
public interface NullableDouble {

    boolean isNull();

    double toDouble();
}
