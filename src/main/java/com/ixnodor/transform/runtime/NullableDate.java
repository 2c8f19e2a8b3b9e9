/*
 * Pairs an isNull test with a toDate reader returning java.util.Date.
 */
package com.ixnodor.transform.runtime;

import java.util.Date;

/**
 * A value that may be null, read as a date.
 */
public interface NullableDate {

    boolean isNull();

    Date toDate();
}
