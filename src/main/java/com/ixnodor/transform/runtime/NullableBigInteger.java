/*
 * Pairs an isNull test with a toBigInteger reader for the value.
 */
package com.ixnodor.transform.runtime;

import java.math.BigInteger;

/**
 * A value that may be null, read as a BigInteger.
 */
public interface NullableBigInteger {

    boolean isNull();

    BigInteger toBigInteger();
}
