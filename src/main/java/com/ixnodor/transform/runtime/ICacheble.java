/*
 * Combines disposal with a setter that hands the object its IDisposableCache.
 */
package com.ixnodor.transform.runtime;

/**
 * An object that keeps results in the cache it is given, and is disposed with it.
 */
public interface ICacheble extends IDisposable {

    void setCacheContext(IDisposableCache cache);
}
