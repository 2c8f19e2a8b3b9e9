/*
 * Keeps the state shared by the steps of one batch run: properties by name, and output devices
 * keyed by a property name. Devices are added, written to and closed by that name, and endBatch
 * ends the run; the RemoteException clauses allow an implementation that is reached over RMI.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * The state of a batch run: named batch properties, and the output devices the batch writes to
 * until it ends.
 */
public interface BatchContext {

    Map getProperties() throws RemoteException, TransformException;

    Object getBatchProperty(String name) throws RemoteException;

    boolean hasBatchProperty(String name) throws RemoteException;

    void setBatchProperty(String name, Object property) throws RemoteException;

    void addOutputDevice(String devicePropertyName, OutputDevice device) throws RemoteException, TransformException;

    void writeToDevice(String devicePropertyName, Object data) throws RemoteException, TransformException;

    void closeDevice(String devicePropertyName) throws RemoteException, TransformException;

    void clear() throws RemoteException, TransformException;

    /** Closes the batch's devices. */
    void endBatch() throws RemoteException, TransformException;
}
