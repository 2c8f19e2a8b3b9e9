/*
 * Takes NormalizedObject values to output: map returns the mapped form and write sends it on.
 * writeBatchStart and writeBatchEnd bracket a batch of writes.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Maps normalized objects to an external message and writes it to the output device.
 */
public interface OutputFormat {

    /** Maps the object and returns the output without writing it. */
    Object map(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    void write(NormalizedObject obj, TransformContext cxt) throws TransformException, RemoteException;

    void writeBatchStart(TransformContext cxt) throws TransformException, RemoteException;

    void writeBatchEnd(TransformContext cxt) throws TransformException, RemoteException;

    /**
     * The field correspondences of this output mapping.
     */
    MappingInfo getMappingInfo() throws RemoteException;
}
