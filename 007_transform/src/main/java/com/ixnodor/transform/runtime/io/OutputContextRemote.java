package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformException;

import java.io.UnsupportedEncodingException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A context that collects the outputs of a transformation in memory, one byte array device per
 * output, for a client that may be in another process. Devices are addressed by their index.
 */
public interface OutputContextRemote extends Remote {
    public ByteArrayOutputDevice createOutputDevice(DeviceInfo deviceInfo) throws RemoteException;

    public ByteArrayOutputDevice getOutputDevice(String name) throws RemoteException, TransformException;

    public int getOutputCount() throws RemoteException;

    public List getOutputNames() throws RemoteException;

    public List getOutputDevices() throws RemoteException;

    public void clear() throws RemoteException;

    public void writeTo(int index, Object source) throws RemoteException, TransformException;

    public void close(int index) throws RemoteException, TransformException;

    public DeviceInfo getDeviceInfo(int index) throws RemoteException;

    public byte[] getAsBytes(int index) throws RemoteException;

    public String getAsString(int index) throws RemoteException;

    public String getAsString(int index, String charset) throws RemoteException, UnsupportedEncodingException;
}
