/*
 * Declares the operations of InputFormat as an RMI remote interface, adding RemoteException to
 * every method as RMI requires. Input can be handed over as an arbitrary Object, one
 * ExternalObject or an ExternalObject array. It goes through either handleInput, which returns
 * NormalizedObjects, or processInput, which returns nothing. onBatchStart, isBatchMode and
 * onBatchEnd are separate remote calls. Nothing in this interface ties them to the same pooled
 * instance.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.InputFormat;
import java.rmi.RemoteException;

/**
 * The remote view of InputFormat that InputFormatProxy serves:
 * each method runs on a pooled InputFormat.
 */
public interface InputFormatRemote extends java.rmi.Remote, InputFormat {
    /**
     * The Object overload returns an array, like the ExternalObject[] overload. The single
     * ExternalObject overload returns one NormalizedObject.
     */
    public com.ixnodor.transform.runtime.NormalizedObject[] handleInput(java.lang.Object arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObject handleInput(com.ixnodor.transform.runtime.ExternalObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.NormalizedObject[] handleInput(com.ixnodor.transform.runtime.ExternalObject[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * Takes only the context. Any batch state kept between this call and onBatchEnd lives on the
     * serving side, not in this interface.
     */
    public void onBatchStart(com.ixnodor.transform.runtime.TransformContext arg0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public boolean isBatchMode()
        throws java.rmi.RemoteException;

    public void onBatchEnd(com.ixnodor.transform.runtime.TransformContext arg0)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.InputParser getInputParser()
        throws java.rmi.RemoteException;

    /**
     * Same three argument shapes as handleInput, but void. Any output has to leave through the
     * context or the serving side.
     */
    public void processInput(java.lang.Object arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void processInput(com.ixnodor.transform.runtime.ExternalObject[] arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public void processInput(com.ixnodor.transform.runtime.ExternalObject arg0, com.ixnodor.transform.runtime.TransformContext arg1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;
}
