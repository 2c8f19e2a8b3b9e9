package com.ixnodor.transform.runtime.factory;

import java.rmi.RemoteException;

/**
 * Bound in a runtime's naming context for each deployed element (flow, message, mapping ...): it
 * creates the objects that a lookup of the element's name returns.
 */
public interface RuntimeElementFactory {
    /**
     * A new element object; with pooled set, a proxy that takes instances from a pool.
     */
    public Object create(boolean pooled) throws CreateException, RemoteException;

    /**
     * The interface that the created objects implement, by which lookups select elements.
     */
    public Class getInterfaceClass() throws RemoteException;
}
