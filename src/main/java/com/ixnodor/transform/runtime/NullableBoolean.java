/*
 * Pairs an isNull test with a primitive toBoolean reader.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a boolean.
 */
public interface NullableBoolean {

    boolean isNull();

    boolean toBoolean();
}
