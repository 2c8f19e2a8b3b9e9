/*
 * writePhased receives the object, an event type string and the target OutputDevice on each call.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Writes a message in phases: each call writes the part of the object that is ready to the
 * device.
 */
public interface PhasedWriter {

    void writePhased(DataObject dataObject, String eventType, OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException;

    void setExceptionHandler(ExceptionHandler exceptionHandler);
}
