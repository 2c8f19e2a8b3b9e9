/*
 * Keeps in-memory output devices by name. createOutputDevice adds one from a DeviceInfo and
 * getOutputDevice finds it again. The count, name and device getters list them, and clear empties
 * the set.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Collects the output of a transformation in memory: one byte array device per output, by
 * device name, read back once the transformation ends.
 */
public interface OutputContext {

    ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo) throws RemoteException;

    ByteArrayOutputDevice getOutputDevice(String name) throws RemoteException, TransformException;

    int getOutputCount() throws RemoteException;

    List getOutputNames() throws RemoteException;

    List getOutputDevices() throws RemoteException;

    /** Drops every output. */
    void clear() throws RemoteException;
}
