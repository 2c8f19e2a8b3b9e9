/*
 * Declares one Error type with a fixed message and no other state.
 */
package com.ixnodor.transform.runtime.vm;

/**
 * Thrown into the running thread when a debugger stops it. It is an Error so that the
 * transformation's own exception handling does not catch it.
 */
public class StopError extends Error {
    public StopError() {
        super("Stopped by the debugger");
    }
}
