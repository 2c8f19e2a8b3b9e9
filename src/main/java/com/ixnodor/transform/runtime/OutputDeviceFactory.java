/*
 * createDevice leaves the writing to the caller, whereas send takes the message and the DeviceInfo
 * in one call.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Creates the output devices of one kind, or sends an object through a new one.
 */
public interface OutputDeviceFactory {

    OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException;

    void send(Object message, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException;
}
