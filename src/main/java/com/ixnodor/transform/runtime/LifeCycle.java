/*
 * Pairs start, called before use, with stop; both may fail with TransformException.
 */
package com.ixnodor.transform.runtime;

/**
 * A runtime element that is started before use and stopped when it is no longer needed.
 */
public interface LifeCycle {

    void start() throws TransformException;

    /** Releases what the element holds. */
    void stop() throws TransformException;
}
