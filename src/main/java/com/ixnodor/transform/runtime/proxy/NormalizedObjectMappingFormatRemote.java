/*
 * Declares the operations of NormalizedObjectMappingFormat as an RMI remote interface, with
 * RemoteException on every method as RMI requires. map works on one NormalizedObject or an array
 * of them under a context. The two getters give the source and destination message names.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;

/**
 * The remote view of NormalizedObjectMappingFormat that NormalizedObjectMappingFormatProxy serves:
 * each method runs on a pooled NormalizedObjectMappingFormat.
 */
public interface NormalizedObjectMappingFormatRemote extends java.rmi.Remote, NormalizedObjectMappingFormat {
    public com.ixnodor.transform.runtime.NormalizedObject map(com.ixnodor.transform.runtime.NormalizedObject a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    /**
     * The array overload returns an array.
     */
    public com.ixnodor.transform.runtime.NormalizedObject[] map(com.ixnodor.transform.runtime.NormalizedObject[] a0, com.ixnodor.transform.runtime.TransformContext a1)
        throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException;

    public java.lang.String getSourceMessageName()
        throws java.rmi.RemoteException;

    public java.lang.String getDestinationMessageName()
        throws java.rmi.RemoteException;
}
