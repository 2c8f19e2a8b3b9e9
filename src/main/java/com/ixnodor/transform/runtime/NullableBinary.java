/*
 * Pairs an isNull test with a toBinary reader returning bytes.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as bytes.
 */
public interface NullableBinary {

    boolean isNull();

    byte[] toBinary();
}
