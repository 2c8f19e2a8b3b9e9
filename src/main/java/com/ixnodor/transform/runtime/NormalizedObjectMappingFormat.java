/*
 * Maps one NormalizedObject, or an array of them, into the destination internal message, and names
 * both messages through the two getters.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A mapping from the normalized objects of one internal message to those of another.
 */
public interface NormalizedObjectMappingFormat {

    NormalizedObject map(NormalizedObject source, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * The array overload maps several sources in one call.
     */
    NormalizedObject[] map(NormalizedObject[] sources, TransformContext cxt) throws TransformException, RemoteException;

    String getSourceMessageName() throws RemoteException;

    String getDestinationMessageName() throws RemoteException;
}
