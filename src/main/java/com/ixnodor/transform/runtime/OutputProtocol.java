/*
 * Mirrors OutputDeviceFactory: createDevice returns a device for later writes, and send delivers
 * one object in a single call.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A way of sending output (RMI, JMS, mail, context...): it creates the device the DeviceInfo
 * names, or sends an object to it at once.
 */
public interface OutputProtocol {

    OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException;

    void send(Object toSend, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException;
}
