/*
 * Pairs an isNull test with toText, which reads the value as a String.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a string.
 */
public interface NullableString {

    boolean isNull();

    String toText();
}
