/*
 * Pairs an isNull test with a toISODate reader returning a Calendar.
 */
package com.ixnodor.transform.runtime;

import java.util.Calendar;

/**
 * A value that may be null, read as an ISO date.
 */
public interface NullableISODate {

    boolean isNull();

    Calendar toISODate();
}
