/*
 * Each add returns an IDisposable, get finds an entry by the name given to add, and disposeAll
 * ends the use of every entry.
 */
package com.ixnodor.transform.runtime;

/**
 * Keeps disposable objects, by name, until disposeAll releases them all.
 */
public interface IDisposableCache {

    /** Keeps the object under a name of its own. */
    IDisposable add(IDisposable disposable);

    IDisposable add(Object name, IDisposable disposable);

    IDisposable get(Object name);

    void disposeAll();
}
