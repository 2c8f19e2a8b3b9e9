/*
 * Pairs isNull with toScaledDecimal, whose type comes from the transform lang package.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.ScaledDecimal;

/**
 * A value that may be null, read as a ScaledDecimal.
 */
public interface NullableScaledDecimal {

    boolean isNull();

    ScaledDecimal toScaledDecimal();
}
