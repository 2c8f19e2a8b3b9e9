/*
 * Pairs an isNull test with a primitive toChar reader.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a char.
 */
public interface NullableChar {

    boolean isNull();

    char toChar();
}
