/*
 * Declares the operations of MessageMapping as an RMI remote interface, with RemoteException on
 * every method as RMI requires. map and map2 take two DataObjects and a context. Unlike the
 * MessageFlowRemote methods of the same names, createInputDataObject and createOutputDataObject
 * here declare TransformException.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.MessageMapping;

/**
 * The remote view of MessageMapping that MessageMappingProxy serves:
 * each method runs on a pooled MessageMapping.
 */
public interface MessageMappingRemote extends java.rmi.Remote, MessageMapping {
    /**
     * Takes two DataObjects before the context; their order matters to the implementation.
     */
    public com.ixnodor.transform.runtime.DataObject map(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public java.lang.String getDestinationMessageName()
        throws java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.DataObject createOutputDataObject()
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    public com.ixnodor.transform.runtime.DataObject createInputDataObject()
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    public java.lang.String getSourceMessageName()
        throws java.rmi.RemoteException;

    /**
     * Declares TransformException, unlike the Result variants in the message interfaces. Callers
     * must still catch it.
     */
    public com.ixnodor.transform.runtime.Result map2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public com.ixnodor.transform.runtime.MappingInfo getMappingInfo()
        throws java.rmi.RemoteException;
}
