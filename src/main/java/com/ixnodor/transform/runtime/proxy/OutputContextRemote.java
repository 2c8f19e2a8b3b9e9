/*
 * Declares output-context operations on a java.rmi.Remote interface, so each one lists
 * RemoteException, as RMI requires of every remote method.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;

/**
 * The remote view of OutputContext that OutputContextProxy serves:
 * each method runs on a pooled OutputContext.
 */
public interface OutputContextRemote extends java.rmi.Remote, OutputContext {
    public void clear()
        throws java.rmi.RemoteException;

    public ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo)
        throws java.rmi.RemoteException;

    public int getOutputCount()
        throws java.rmi.RemoteException;

    /**
     * This is the only method here that also throws TransformException, so remote callers must
     * handle it as well as RemoteException.
     */
    public ByteArrayOutputDevice getOutputDevice(String name)
        throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException;

    /**
     * Returns a raw List, so callers cast its elements themselves.
     */
    public java.util.List getOutputDevices()
        throws java.rmi.RemoteException;

    public java.util.List getOutputNames()
        throws java.rmi.RemoteException;
}
