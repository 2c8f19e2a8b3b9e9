/*
 * Describes an internal message driven object by object within a batch: onBatchStart and
 * onBatchEnd bracket the run, processNormalizedObject returns the processed object while
 * processNormalizedObject2 returns a Result, and invokeTrigger runs a trigger with named
 * parameters.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * An internal message that takes part in a transaction: it processes and handles normalized
 * objects one by one within a batch, and runs its triggers.
 */
public interface BusinessTransaction extends InternalMessage {

    NormalizedObject processNormalizedObject(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    Result processNormalizedObject2(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    /** Processes the object and hands it on (persists it, routes it). */
    void handleNormalizedObject(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    void onBatchStart(TransformContext cxt) throws TransformException, RemoteException;

    void onBatchEnd(TransformContext cxt) throws TransformException, RemoteException;

    Object invokeTrigger(Properties params) throws TransformException, RemoteException;
}
