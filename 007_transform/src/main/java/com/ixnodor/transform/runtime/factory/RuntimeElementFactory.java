package com.ixnodor.transform.runtime.factory;

import com.ixnodor.transform.lang.CallListener;

import java.rmi.RemoteException;

/**
 * Bound in a runtime's naming context for each deployed element (flow, message, mapping ...): it
 * creates the objects that a lookup of the element's name returns, and reports the calls made
 * on them to listeners.
 */
public interface RuntimeElementFactory {
    public String getName();

    /**
     * The interface that the created objects implement.
     */
    public Class getInterfaceClass();

    public Class getImplClass();

    /**
     * A new element object; with pooled set, a proxy that takes instances from a pool.
     */
    public Object create(boolean pooled) throws CreateException, RemoteException;

    /**
     * The number of element objects alive.
     */
    public int getObjectCount();

    public void addCallListener(CallListener callListener);

    public void removeCallListener(CallListener callListener);

    /**
     * Releases the element objects; the factory creates no more.
     */
    public void stop();
}
