/*
 * Supplies one clock reading in nanoseconds; the difference between two readings is the elapsed
 * time.
 */
package com.ixnodor.transform.util;

/**
 * A clock for measuring elapsed time, in nanoseconds.
 */
public interface TimeProvider {

    long getTime();
}
