/*
 * Pairs an isNull test with a toBigDecimal reader for the value.
 */
package com.ixnodor.transform.runtime;

import java.math.BigDecimal;

/**
 * A value that may be null, read as a BigDecimal.
 */
public interface NullableBigDecimal {

    boolean isNull();

    BigDecimal toBigDecimal();
}
