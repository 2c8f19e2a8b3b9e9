/*
 * Declares the operations of MessageFlow as an RMI remote interface, with RemoteException on every
 * method as RMI requires. run accepts a DataObject, an InputSource or an Object array. Only the
 * DataObject form returns a single DataObject; the others return Object arrays. run2 offers
 * Result-returning forms without TransformException.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.MessageFlow;

/**
 * The remote view of MessageFlow that MessageFlowProxy serves:
 * each method runs on a pooled MessageFlow.
 */
public interface MessageFlowRemote extends java.rmi.Remote, MessageFlow {
    public com.ixnodor.transform.runtime.DataObject run(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * An InputSource yields an Object array, not a DataObject, so callers must cast each element
     * themselves.
     */
    public java.lang.Object[] run(com.ixnodor.transform.runtime.InputSource a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public java.lang.Object[] run(java.lang.Object[] a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject createInputDataObject()
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject createOutputDataObject()
        throws java.rmi.RemoteException;

    /**
     * No InputSource twin exists for run2. Only the DataObject and Object-array forms return a
     * Result.
     */
    public com.ixnodor.transform.runtime.Result run2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.Result run2(java.lang.Object[] a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws java.rmi.RemoteException;

    public java.util.List getOutputPorts()
        throws java.rmi.RemoteException;

    /**
     * Declares java.lang.Exception, so a caller must catch Exception, not just TransformException
     * or RemoteException.
     */
    public java.lang.Object call(com.ixnodor.transform.runtime.Callable a0)
        throws java.rmi.RemoteException, java.lang.Exception;
}
