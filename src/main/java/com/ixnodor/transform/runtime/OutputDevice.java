/*
 * Pairs write, which accepts any Object, with close; both may throw RemoteException or
 * TransformException.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * Where serialized output goes: a file, a queue, a mail, a raw message...
 */
public interface OutputDevice {

    DeviceInfo getDeviceInfo() throws RemoteException;

    /** Writes the object: a String, byte[], RawMessage... */
    void write(Object data) throws RemoteException, TransformException;

    void close() throws RemoteException, TransformException;
}
