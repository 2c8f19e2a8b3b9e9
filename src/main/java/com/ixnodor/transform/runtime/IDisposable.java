/*
 * The one-method contract that IDisposableCache relies on in disposeAll.
 */
package com.ixnodor.transform.runtime;

/**
 * Holds resources that are released by dispose.
 */
public interface IDisposable {

    void dispose();
}
