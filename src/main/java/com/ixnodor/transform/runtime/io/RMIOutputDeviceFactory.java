/*
 * Remote interface that a server calls to get output devices or to push single messages; every
 * argument and result crosses RMI, either by serialization or as a remote reference.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Makes the output devices of a transformation in the client's process, so a server writes its
 * outputs back to the client over RMI.
 */
public interface RMIOutputDeviceFactory extends Remote {
    /**
     * The returned device travels back to the caller, so under RMI rules it must be serializable
     * or itself remote.
     */
    public OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException;

    /**
     * Writes one message to the device that the info describes.
     */
    public void send(Object message, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException;
}
