/*
 * Writes a batch to an output device in three phases: startBatch once, writeMessage for each
 * external object, then endBatch; every call is given the device and the context.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Writes a batch of messages to a device: the batch's start, each message, and its end.
 */
public interface BatchWriter {

    void startBatch(OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException;

    void writeMessage(ExternalObject obj, OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException;

    void endBatch(OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException;

    void setExceptionHandler(ExceptionHandler exceptionHandler);
}
