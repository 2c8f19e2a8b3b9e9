/*
 * Defines the input side of a transformation: an InputParser turns raw input into ExternalObject
 * values, the handleInput forms map those to NormalizedObject results and return them, and the
 * processInput forms pass them on instead. Every method declares RemoteException alongside
 * TransformException, so callers must handle both. isBatchMode, together with onBatchStart and
 * onBatchEnd, lets a caller bracket a batch of inputs.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Takes the input of an external message through to the internal message: parses it (unless
 * given parsed), maps it to normalized objects and hands them on (handle) or returns them.
 */
public interface InputFormat {

    InputParser getInputParser() throws RemoteException;

    boolean isBatchMode() throws RemoteException;

    /** Input as bytes, a stream or an InputSource; returns the normalized objects. */
    NormalizedObject[] handleInput(Object input, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * Takes a single message that is already parsed, so the parse step is skipped.
     */
    NormalizedObject handleInput(ExternalObject input, TransformContext cxt) throws TransformException, RemoteException;

    NormalizedObject[] handleInput(ExternalObject[] input, TransformContext cxt) throws TransformException, RemoteException;

    /** Like handleInput, but the normalized objects are handled by the internal message. */
    void processInput(Object input, TransformContext cxt) throws TransformException, RemoteException;

    void processInput(ExternalObject input, TransformContext cxt) throws TransformException, RemoteException;

    void processInput(ExternalObject[] input, TransformContext cxt) throws TransformException, RemoteException;

    void onBatchStart(TransformContext cxt) throws TransformException, RemoteException;

    void onBatchEnd(TransformContext cxt) throws TransformException, RemoteException;
}
