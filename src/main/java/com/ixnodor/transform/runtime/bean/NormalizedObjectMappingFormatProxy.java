/*
 * Adapts a NormalizedObjectMappingFormatLocal reference to NormalizedObjectMappingFormat; each
 * method forwards its arguments to obj and returns the result unchanged. RemoteException appears
 * in the signatures to match the interface, and exceptions from the local call propagate as
 * thrown.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

/**
 * A simple wrapper which implements a remote object from the 
 * local object reference.
 */
public class NormalizedObjectMappingFormatProxy implements NormalizedObjectMappingFormat
{
    /**
     * Used without a null check by all four methods.
     */
    NormalizedObjectMappingFormatLocal obj;

    public NormalizedObjectMappingFormatProxy(NormalizedObjectMappingFormatLocal obj) {
        this.obj = obj;
    }
    public NormalizedObject map(NormalizedObject source,TransformContext transformContext) throws TransformException, RemoteException
    {
        return obj.map(source,transformContext);
    }
    public NormalizedObject[] map(NormalizedObject[] sourceObjects,TransformContext transformContext) throws TransformException, RemoteException
    {
        return obj.map(sourceObjects,transformContext);
    }
    public String getDestinationMessageName() throws RemoteException
    {
        return obj.getDestinationMessageName();
    }
    public String getSourceMessageName() throws RemoteException
    {
        return obj.getSourceMessageName();
    }
}
