/*
 * Receives the start and end of an external process, with its exit code.
 */
package com.ixnodor.transform.util;

/**
 * Hears when an external process starts and when it ends.
 */
public interface ProcessListener {

    void notifyProcessStart();

    void notifyProcessEnd(int exitCode);
}
