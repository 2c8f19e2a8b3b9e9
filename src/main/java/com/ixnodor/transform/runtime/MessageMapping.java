/*
 * Moves data from a DataObject of the source message into one of the destination message.
 * createInputDataObject and createOutputDataObject supply the objects for each side, and
 * getMappingInfo reports which source fields feed which destination fields.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A mapping from the object of a source message to the object of a destination message.
 */
public interface MessageMapping {

    /** Maps source into destination and returns the destination. */
    DataObject map(DataObject source, DataObject destination, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * Unlike the Message forms ending in 2, this one still declares TransformException.
     */
    Result map2(DataObject source, DataObject destination, TransformContext cxt) throws TransformException, RemoteException;

    String getSourceMessageName() throws RemoteException;

    String getDestinationMessageName() throws RemoteException;

    DataObject createInputDataObject() throws RemoteException, TransformException;

    DataObject createOutputDataObject() throws RemoteException, TransformException;

    MappingInfo getMappingInfo() throws RemoteException;
}
